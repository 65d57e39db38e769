package com.braberex.util.ui.component;

public class NumberDropdownTextField extends DropdownTextField {
	public static final String CLASS_NUMBER_DROPDOWN_TEXT_FIELD = "numberDropdownTextField";

	private int minimum;
	private int maximum;
	private double step;

	public NumberDropdownTextField() {
		addClass(CLASS_NUMBER_DROPDOWN_TEXT_FIELD);
		// Defaults are a range of 0 to 100 with a step of 0.1. These setters do not call
		// changeState.
		minimum = 0;
		maximum = 100;
		step = 0.1;
	}

	public static NumberDropdownTextField newWithLabel(String label) {
		NumberDropdownTextField tf = new NumberDropdownTextField();
		tf.setLabel(label);
		return tf;
	}

	public static NumberDropdownTextField newWithPlaceholder(String placeholder) {
		NumberDropdownTextField tf = new NumberDropdownTextField();
		tf.setPlaceholder(placeholder);
		return tf;
	}

	public static NumberDropdownTextField newWithLabelAndPlaceholder(
			String label, String placeholder) {
		NumberDropdownTextField tf = new NumberDropdownTextField();
		tf.setPlaceholder(placeholder);
		tf.setLabel(label);
		return tf;
	}

	/**
	 * Gets the minimum numeric value in string format.
	 */
	public String getMinimum() {
		// The limits are returned as strings, for example "100".
		return minimum + "";
	}

	/**
	 * Sets the minimum numeric value.
	 */
	public void setMinimum(int minimum) {
		this.minimum = minimum;
	}

	/**
	 * Gets the maximum numeric value in string format.
	 */
	public String getMaximum() {
		return maximum + "";
	}

	/**
	 * Sets the maximum numeric value.
	 */
	public void setMaximum(int maximum) {
		this.maximum = maximum;
	}

	/**
	 * Gets the step value.
	 */
	public String getStep() {
		// Uses the double's string form, for example "0.1".
		return step + "";
	}

	/**
	 * Sets the step value.
	 */
	public void setStep(double step) {
		this.step = step;
	}

}
