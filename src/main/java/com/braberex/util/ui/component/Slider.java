/*
 * Numeric slider that keeps a double value within min and max and mirrors it into a
 * NumberTextField and the CSS variables --slider-value, --slider-min and --slider-max. Text typed
 * in the field comes back through stateChanged, which clamps it and snaps it to the step before
 * passing it to setValue. Arrow keys also go through setValue, which returns without firing
 * changeAction when the parsed input equals the current value.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Std;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ChangeEvent;
import com.braberex.util.ui.interaction.ChangeListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;

public class Slider extends Component implements Field, ChangeListener, KeyListener {

	public static final String CLASS_SLIDER = "slider";
	
	private static final int DEFAULT_STEPS = 100;
	
	private double value;
	private double min;
	private double max;
	private int steps;
	/**
	 * Width of one step, (max - min) / steps; a range of 0..100 with the default 100 steps gives
	 * 1.0.
	 */
	private double step;
	private String text; //String of label
	private Label label;
	private NumberTextField textField;
	private Action changeAction;
	/**
	 * These flags make the first setRange call apply both bounds, even when a bound equals the
	 * field's default 0.0.
	 */
	private boolean minSet;
	private boolean maxSet;
	
	public Slider(String text, boolean readOnly) {
		this.addClass(CLASS_SLIDER);
		minSet = false;
		maxSet = false;
		this.text = text;
		if (this.text != null && !this.text.equals("")) {
			label = Label.newWithText(this.text);
		}
		textField = new NumberTextField();
		textField.setPlaceholder("0");
		textField.setReadOnly(readOnly);
		textField.getStyle().setWidth(92);
		textField.addChangeListener(this);
		steps = DEFAULT_STEPS;
		setValue("0");
		setRange(0,100);
		addKeyListener(this);
	}
	
	public static Slider newWithValue(String text, boolean readOnly, double value, Action changeAction, ActionListener actionListener) {
		Slider b = new Slider(text, readOnly);
		b.setValue("" + value);
		b.setChangeAction(changeAction);
		b.addActionListener(actionListener);
		return b;
	}
	
	/**
	 * The range is set before the value, so the value is clamped against the given bounds and not
	 * against the default 0..100.
	 */
	public static Slider newWithValueAndRange(String text, boolean readOnly, double value, double min, double max, Action changeAction, ActionListener actionListener) {
		Slider b = new Slider(text, readOnly);
		b.setRange(min, max);
		b.setValue("" + value);
		b.setChangeAction(changeAction);
		b.addActionListener(actionListener);
		return b;
		
	}
	
	@Override
	public String getValue() {
		return "" + value;
	}

	public double getMin() {
		return min;
	}
	
	public double getMax() {
		return max;
	}
	
	public double getStep() {
		return step;
	}
	
	public String getText() {
		return text;
	}
	
	public Label getLabel() {
		return label;
	}
	
	@Override
	public void setValue(String value) {
		if (value == null) value = "0";
		double newValue = Std.parseFloat(value);
		if (newValue == this.value) return;
		if (newValue > max) this.value = max;
		else if (newValue < min) this.value = min;
		else {
			// Rounding scale: 10 to the power of the step's text length, minus 2 when the step
			// lies between 0 and 1. Step 1.0 has text "1.0" and gives 1000; step 0.5 gives 10.
			int numToMult = Std.int$(Math.pow(10, (""+step).length()-((step>0 && step < 1)?2:0)));
			// This works out to round(newValue * numToMult) / numToMult, so 42.12345 with step 1.0
			// becomes 42.123; it does not snap to whole steps the way stateChanged does.
			this.value = Math.round(this.value*numToMult + (newValue - this.value)*numToMult)/(double) numToMult;
		};
		textField.setValue(""+this.value);
		getStyle().setCSSVariable("--slider-value",""+this.value);
		changeState();
		if (changeAction != null) performAction(changeAction);
	}
	
	@Override
	public Component setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		changeState();
		return this;
	}
	
	public TextField getTextField() {
		return textField;
	}
	
	public Slider setMin(double min) {
		return setRange(min, this.max);
	}
	
	public Slider setMax(double max) {
		return setRange(this.min, max);
	}


	public Slider setRange(double min, double max) {
		// Each bound is pushed to the text field and the CSS only when it changed or was never
		// set, but the step is recomputed either way.
		if (!minSet || this.min != min) {
			this.min = min;
			textField.setMinimum(this.min);
			getStyle().setCSSVariable("--slider-min",""+min);
			minSet = true;
		}
		if (!maxSet || this.max != max) {
			this.max = max;
			textField.setMaximum(this.max);
			getStyle().setCSSVariable("--slider-max",""+max);
			maxSet = true;
		}
		updateStep();
		return this;
	}
	
	public Slider setSteps(int steps) {
		this.steps = steps;
		updateStep();
		return this;
	}
	
	private void updateStep() {
		// With steps set to 0, the double division gives infinity or NaN instead of throwing.
		step = (max - min) / steps;
		textField.setStep(step);
	}
	
	public Slider setText(String text) {
		this.text = text;
		if (label != null) {
			label.setText(this.text);
		} else {
			label = Label.newWithText(this.text);
		}
		return this;
	}
	
	public Slider setChangeAction(Action changeAction) {
		this.changeAction = changeAction;
		return this;
	}

	@Override
	public Component getComponent() {
		return this;
	}


	@Override
	public void stateChanged(ChangeEvent e) {
		double newValue;
		if (!textField.getValue().equals("")) newValue = Std.parseFloat(textField.getValue());
		else newValue = -1;
		if (newValue == value) return;
		else if (newValue > max) newValue = max;
		else if (newValue < min) newValue = min;
		else {
			// Snaps to the nearest multiple of step counted from 0; for example, 42.6 with step
			// 1.0 gives 43.0.
			newValue = Math.round(newValue/step)*step;
		}
		// If snapping lands on the current value, only the field's text is reset; for example,
		// typing 42.4 over 42 shows "42.0" again without firing changeAction.
		if (newValue == value) textField.setValue(""+value);
		else setValue(""+newValue);
	}

	@Override
	public void keyPress(KeyEvent e) {
		if (e.getKeyCode() == 37) { // left arrow
			// Arrow keys move by one hundredth of the range whatever steps is, which is 1.0 for
			// 0..100; setValue clamps at the ends.
			setValue(""+(value - (max-min)/100));
		} else if (e.getKeyCode() == 39) { // right arrow
			setValue(""+(value + (max-min)/100));
		}
	}

	@Override
	public void keyRelease(KeyEvent e) {
		
	}

	@Override
	public void keyType(KeyEvent e) {
		
	}
	
}
