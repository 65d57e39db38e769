/*
 * Adds a validation status and input listeners to a component. setStatus keeps the status field in
 * step with three style classes, one per non-indeterminate status, which getStatus then reports.
 * Registered listeners are called through componentSet, which subclasses invoke once the component
 * has been set.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.util.ui.interaction.InputComponentListener;

import java.util.Iterator;

public class InputComponent extends Component {
	public static final String CLASS_INPUT_COMPONENT = "inputComponent";
	private static final String CLASS_INPUT_COMPONENT_CORRECT = "inputComponentCorrect";
	private static final String CLASS_INPUT_COMPONENT_ERROR = "inputComponentError";
	private static final String CLASS_INPUT_COMPONENT_WARNING = "inputComponentWarning";

	public static final int STATUS_INDETERMINATE = 0;
	public static final int STATUS_CORRECT = 1;
	public static final int STATUS_WARNING = 2;
	public static final int STATUS_ERROR = 3;

	private Array<InputComponentListener> inputComponentListeners;

	/**
	 * Protected so subclasses can read it directly; in this class only setStatus changes it after
	 * construction.
	 */
	protected int status = STATUS_INDETERMINATE;

	public InputComponent() {
		addClass(CLASS_INPUT_COMPONENT);
		inputComponentListeners = new Array<InputComponentListener>();
	}

	/**
	 * Adds a input component listener.
	 * 
	 * @param inputComponentListener
	 *            The listener.
	 */
	public void addInputComponentListener(
			InputComponentListener inputComponentListener) {
		inputComponentListeners.push(inputComponentListener);
	}

	/**
	 * Notifies the listeners that the component has been set.
	 */
	protected void componentSet() {
		// Each listener receives this component itself, so one listener can serve several inputs
		// and tell them apart.
		Iterator<InputComponentListener> it = inputComponentListeners
				.iterator();
		while (it.hasNext()) {
			InputComponentListener icl = it.next();
			icl.onSetComponent(this);
		}
	}

	/**
	 * Sets the status for the component using the status constants.
	 * 
	 * @param status
	 *            The status to be applied: <code>STATUS_INDETERMINATE</code>,
	 *            <code>STATUS_CORRECT</code>, <code>STATUS_WARNING</code>,
	 *            <code>STATUS_ERROR</code>.
	 */
	public void setStatus(int status) {
		this.status = status;
		// Each recognised status adds its own class and removes the other two; for example,
		// setStatus(STATUS_WARNING) after STATUS_ERROR swaps inputComponentError for
		// inputComponentWarning.
		if (status == STATUS_INDETERMINATE) {
			removeClass(CLASS_INPUT_COMPONENT_CORRECT);
			removeClass(CLASS_INPUT_COMPONENT_WARNING);
			removeClass(CLASS_INPUT_COMPONENT_ERROR);
		} else if (status == STATUS_CORRECT) {
			addClass(CLASS_INPUT_COMPONENT_CORRECT);
			removeClass(CLASS_INPUT_COMPONENT_WARNING);
			removeClass(CLASS_INPUT_COMPONENT_ERROR);
		} else if (status == STATUS_WARNING) {
			removeClass(CLASS_INPUT_COMPONENT_CORRECT);
			addClass(CLASS_INPUT_COMPONENT_WARNING);
			removeClass(CLASS_INPUT_COMPONENT_ERROR);
		} else if (status == STATUS_ERROR) {
			removeClass(CLASS_INPUT_COMPONENT_CORRECT);
			removeClass(CLASS_INPUT_COMPONENT_WARNING);
			addClass(CLASS_INPUT_COMPONENT_ERROR);
		} else {
			// A value outside 0 to 3, such as 7, is stored as STATUS_INDETERMINATE, but the status
			// classes are left as they were.
			this.status = STATUS_INDETERMINATE;
		}
	}

	/**
	 * Returns the status.
	 */
	public int getStatus() {
		return status;
	}
}
