package com.braberex.util.ui.component;

/**
 * Container of an image.
 * 
 */
public class ImageContainer extends Component {
	/**
	 * The class image container.
	 */
	public static final String CLASS_IMAGE_CONTAINER = "imageContainer";

	private String source;
	private String tooltip;

	public ImageContainer() {
		addClass(CLASS_IMAGE_CONTAINER);
		// Both stay null until set. Each setter always calls changeState, even when the value is
		// the same.
		source = null;
		tooltip = null;
	}

	/**
	 * A facility to create an image with a source.
	 */
	public static ImageContainer newWithSource(String source) {
		ImageContainer c = new ImageContainer();
		c.setSource(source);
		return c;
	}

	/**
	 * A facility to create an image with a source and a set tooltip.
	 */
	public static ImageContainer newWithSourceAndTooltip(String source,
			String tooltip) {
		ImageContainer c = new ImageContainer();
		c.setSource(source);
		c.setTooltip(tooltip);
		return c;
	}

	public String getSource() {
		return source;
	}

	/**
	 * Sets the source from where the image must be taken.
	 * 
	 * @param source
	 *            The image URL.
	 */
	public void setSource(String source) {
		this.source = source;
		changeState();
	}

	public String getTooltip() {
		return tooltip;
	}

	/**
	 * Sets the tooltip in the image.
	 * 
	 * @param tooltip
	 *            The text to add.
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		changeState();
	}

}
