package com.braberex.util.ui.component;

/**
 * A small representational component which can hold a text.
 * 
 */
public class Label extends Component {
	/**
	 * Basic class label.
	 */
	public static final String CLASS_LABEL = "label";
	/**
	 * This label is smaller than a normal label.
	 */
	public static final String CLASS_LABEL_TINY = "labelTiny";
	/**
	 * This label is bold.
	 */
	public static final String CLASS_LABEL_IMPORTANT = "labelImportant";
	/**
	 * Header label formatting.
	 */
	public static final String CLASS_LABEL_HEADER = "labelHeader";

	private String text;

	public Label() {
		addClass(CLASS_LABEL);
		text = null;
	}

	/**
	 * A quick-access method to create a plain <code>label</code> with a text
	 * inside.
	 */
	public static Label newWithText(String text) {
		Label l = new Label();
		l.setText(text);
		return l;
	}

	/**
	 * A quick-access method to create a <code>labelImportant</code> with a text
	 * inside.
	 */
	public static Label newImportantWithText(String text) {
		Label l = newWithText(text);
		l.addClass(CLASS_LABEL_IMPORTANT);
		return l;
	}

	/**
	 * A quick-access method to create a <code>labelTiny</code> with a text
	 * inside.
	 */
	public static Label newTinyWithText(String text) {
		Label l = newWithText(text);
		l.addClass(CLASS_LABEL_TINY);
		return l;
	}

	/**
	 * A quick-access method to create a <code>labelHeader</code> with a text
	 * inside.
	 */
	public static Label newHeaderWithText(String text) {
		Label l = newWithText(text);
		l.addClass(CLASS_LABEL_HEADER);
		return l;
	}

	/**
	 * Returns the text contained inside the label.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Sets the text to be contained in the label.
	 */
	public void setText(String text) {
		this.text = text;
		changeState();
	}

}
