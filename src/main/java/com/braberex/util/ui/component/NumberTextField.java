package com.braberex.util.ui.component;

public class NumberTextField extends TextField {

	public static final String CLASS_NUMBER_TEXT_FIELD = "numberTextField";

	private double minimum;
	private double maximum;
	private double step;
	/**
	 * Each limit only applies once its setter has been called; until then the 0 defaults are
	 * placeholders.
	 */
	private boolean useMinimum;
	private boolean useMaximum;

	public NumberTextField() {
		addClass(CLASS_NUMBER_TEXT_FIELD);
		minimum = 0;
		maximum = 0;
		useMaximum = false;
		useMinimum = false;
		// A tiny default step, 1e-9, so nearly any decimal value is accepted.
		step = 0.000000001;
	}

	public static NumberTextField newWithLabel(String label) {
		NumberTextField tf = new NumberTextField();
		tf.setLabel(label);
		return tf;
	}

	public static NumberTextField newWithPlaceholder(String placeholder) {
		NumberTextField tf = new NumberTextField();
		tf.setPlaceholder(placeholder);
		return tf;
	}

	/**
	 * @see TextField#newWithLabelAndPlaceholder(String, String)
	 */
	public static NumberTextField newWithLabelAndPlaceholder(String label,
			String placeholder) {
		NumberTextField tf = new NumberTextField();
		tf.setPlaceholder(placeholder);
		tf.setLabel(label);
		return tf;
	}

	/**
	 * @see #setMinimum(double) setMinimum
	 * @see #setMaximum(double) setMaximum
	 * @see #setStep(double) setStep
	 */
	public static NumberTextField newWithConstraints(double minimum,
			double maximum, double step) {
		NumberTextField tf = new NumberTextField();
		tf.setMinimum(minimum);
		tf.setMaximum(maximum);
		tf.setStep(step);
		return tf;
	}

	/**
	 * Gets the minimum numeric value in string format.
	 */
	public String getMinimum() {
		return minimum + "";
	}

	/**
	 * Sets the minimum numeric value.
	 */
	public void setMinimum(double minimum) {
		this.minimum = minimum;
		// Setting any minimum, 0 included, turns the limit on. There is no way to turn it off
		// again.
		useMinimum = true;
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
	public void setMaximum(double maximum) {
		this.maximum = maximum;
		// Setting any maximum turns the limit on, with no way to turn it off again.
		useMaximum = true;
	}

	public boolean usesMinimum() {
		return useMinimum;
	}

	public boolean usesMaximum() {
		return useMaximum;
	}

	/**
	 * Gets the step value.
	 */
	public String getStep() {
		return step + "";
	}

	/**
	 * Sets the step value.
	 */
	public void setStep(double step) {
		this.step = step;
	}

}
