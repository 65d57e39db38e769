/*
 * Circular progress indicator that holds a percentage and an indeterminate flag, with the flag
 * mirrored as a CSS class. Both setters return early when the value is unchanged, and otherwise
 * call changeState.
 */
package com.braberex.util.ui.component;

public class ProgressCircle  extends Component  {
	public static final String CLASS_PROGRESS_CIRCLE = "progressCircle";
	public static final String CLASS_PROGRESS_CIRCLE_INDETERMINATE = "progressCircleIndeterminate";

	private int progress;
	private boolean indeterminate;

	public ProgressCircle() {
		super();
		addClass(CLASS_PROGRESS_CIRCLE);
		progress = 0;
		indeterminate = false;
	}

	public static ProgressCircle newIndeterminate() {
		ProgressCircle pi = new ProgressCircle();
		pi.setIndeterminate(true);
		return pi;
	}

	public void setProgress(int value) {
		if (getProgress() == value) {
			return;
		}
		// Values outside 0 to 100 are dropped without notice. For example, 150 leaves the previous
		// progress in place and does not call changeState.
		if (value < 0 || value > 100) {
			return;
		}
		this.progress = value;
		changeState();
	}

	public int getProgress() {
		return progress;
	}

	public void setIndeterminate(boolean value) {
		if (isIndeterminate() == value) {
			return;
		}
		this.indeterminate = value;
		if (isIndeterminate()) {
			addClass(CLASS_PROGRESS_CIRCLE_INDETERMINATE);
			changeState();
		}
		else {
			removeClass(CLASS_PROGRESS_CIRCLE_INDETERMINATE);
			changeState();
		}
	}

	public boolean isIndeterminate() {
		return indeterminate;
	}
    
}
