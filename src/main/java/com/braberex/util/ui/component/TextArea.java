/*
 * Text input component with the textArea CSS class, plus factories that set a label, a placeholder
 * or both.
 */
package com.braberex.util.ui.component;

public class TextArea extends TextComponent {

	public static final String CLASS_TEXT_AREA = "textArea";
	
	public TextArea() {
		this.addClass(CLASS_TEXT_AREA);
	}

	public static TextArea newWithLabel(String label) {
		TextArea c = new TextArea();
		c.setLabel(label);
		return c;
	}

	public static TextArea newWithPlaceholder(String placeholder) {
		TextArea c = new TextArea();
		c.setPlaceholder(placeholder);
		return c;
	}

	/**
	 * The label must be non-null, because setLabel reads its length.
	 */
	public static TextArea newWithLabelAndPlaceholder(String label, String placeholder) {
		TextArea c = new TextArea();
		c.setPlaceholder(placeholder);
		c.setLabel(label);
		return c;
	}
	
}
