/*
 * Declares what an interactive drawing display offers its host: an option dictionary, painting
 * into a ClientGraphicsContext2D at a given size, and animation frames. It also covers pointer and
 * stroke input, named actions with parameters, and undo and redo reported to DisplayListener
 * objects. Freezing, cursor choice, and saving or loading geometry as a string complete the set.
 * Every pointer, stroke, action and undo or redo method declares Exception, so callers must handle
 * failures around each user event.
 */
package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.std.Hash;

public interface Display {
    // Options.
    public Hash<Object> getOptionDictionary();

    public void setOptionDictionary(Hash<Object> options) throws Exception;

    public void setOption(String k, Object v) throws Exception;

    // Content.
    public boolean isEmpty();

    public void update(ClientGraphicsContext2D gc, int width, int height, int[] thequeue);

    public void animateFrame(int milliseconds);

    public void invalidate();

    // User input.
    public void pointerDown() throws Exception;

    public void pointerUp() throws Exception;

    public void pointerMove(double x, double y) throws Exception;

    /**
     * Each inner array is one stroke, made of double[] points.
     */
    public void strokesDrawn(Array<Array<double[]>> strokes) throws Exception;

    public void pointerDrag() throws Exception;

    public void pointerEnter() throws Exception;

    public void pointerLeave() throws Exception;

    // Actions.
    public void setActionParameter(String k, Object v) throws Exception;

    public void setActionParameters(Hash<Object> values) throws Exception;

    public void useCurrentActionParameters() throws Exception;

    public void startAction(String action) throws Exception;

    public void cancelAction() throws Exception;

    // Undo / redo.
    public void addDisplayListener(DisplayListener listener);

    public void removeDisplayListeners();

    public void undoAction() throws Exception;

    public void redoAction() throws Exception;

    public String getId();

    public void setId(String id);

    public boolean canRedo();

    public boolean canUndo();

    // Geometry.
    public void freeze();

    public void unfreeze() throws Exception;

    // Graphical user interface.
    public void setCursor(String cursor);

    // Save / load.
    public String getGeometryFile() throws Exception;

    public void loadGeometryFile(String content) throws Exception;

    // Destruction.
    public void dispose();
}
