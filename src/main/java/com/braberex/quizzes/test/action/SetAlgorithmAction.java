/*
 * Test action that loads an algorithm, given as XML through setValue, into a CalcMe input
 * component chosen by id, or into the focused component when no component has that id.
 */
package com.braberex.quizzes.test.action;

import com.braberex.quizzes.impl.ui.component.CalcMeInputComponent;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;
import com.braberex.util.ui.component.Component;

public class SetAlgorithmAction implements ComponentTestAction {

	private String algorithm;

	private String id;

	public void setId(String value) {
		this.id = value;
	}
	
	public void setValue(String value) {
		this.algorithm = value;
	}
	
	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		Component comp = suite.getApp().getComponentById(id);
		// The lookup by id returning null is the only case that falls back to focus.
		if (comp == null) {
			comp = suite.getFocus();
		}
		if (comp != null) {
			if (comp instanceof CalcMeInputComponent) {
				CalcMeInputComponent input = (CalcMeInputComponent)comp;
				input.getCalcMe().setXml(this.algorithm);
			} else {
				// Both error messages name the requested id, even when it was the focused
				// component that was checked.
				throw new Exception("Component with id='" + id + "' is not a CalcMeInputComponent.");				
			}
		} else {
			throw new Exception("Component with id='" + id + "' not found.");			
		}
	}

}
