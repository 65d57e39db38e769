package com.braberex.util.geometry;

/**
 * Returns nothing, and callers must handle any Exception an implementation throws.
 */
public interface GraphHandRecognizer {

    /**
     * Recognizes the strokes of a handwriting.
     *
     * @param handwriting
     *            The handwriting to recognize
     * @param additional_information
     *            Additional information for the recognizer.
     */
    public void recognize(GeometryHandwriting handwriting,
            Object additional_information) throws Exception;

}
