package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Std;

public class Interval extends FlowPanel implements Field {
	public static final String CLASS_INTERVAL = "interval";

	protected NumberTextField left;
	protected NumberTextField right;
	protected Label label;

	public Interval() {
		// The children are laid out as left field, separator label and right field, in that order.
		super(DIRECTION_LEFT_TO_RIGHT);
		addClass(CLASS_INTERVAL);
		left = new NumberTextField();
		right = new NumberTextField();
		label = new Label();
		// Horizontal gap of 5 on each side of the separator.
		label.getStyle().setMargin(0, 5, 0, 5);
		addComponent(left);
		addComponent(label);
		addComponent(right);
	}

	/**
	 * @see Label#newWithText(String) Label.newWithText
	 */
	public static Interval newWithText(String text) {
		Interval interval = new Interval();
		interval.getLabel().setText(text);
		return interval;
	}

	public Component setId(String id) {
		// Child ids are derived from the panel id; for example, the id "size" gives "sizeLeft" and
		// "sizeRight".
		left.setId(id + "Left");
		right.setId(id + "Right");
		return super.setId(id);
	}

	/**
	 * The input text field for the left extreme of the interval. Not to be
	 * confused with the actual minimum of the interval
	 */
	public NumberTextField getMin() {
		return left;
	}

	/**
	 * The input text field for the right extreme of the interval. Not to be
	 * confused with the actual maximum of the interval
	 */
	public NumberTextField getMax() {
		return right;
	}

	/**
	 * The separator label.
	 */
	public Label getLabel() {
		return label;
	}

	@Override
	public String getValue() {
		// Both ends are joined with a comma, for example "1,5"; setValue splits on the same comma.
		return left.getValue() + "," + right.getValue();
	}

	@Override
	public void setValue(String value) {
		// Expects at least one comma; the first two parts fill the left and right fields.
		Array<String> values = Std.split(value, ",");
		left.setValue(values.$(0));
		right.setValue(values.$(1));
	}

	@Override
	public Component getComponent() {
		// The interval is its own component when it is added to a Form.
		return this;
	}

}
