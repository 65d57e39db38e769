/*
 * Test action that passes a configuration JSON string, given through setValue, to the app under
 * test, which must be an AuthoringField or the cast throws.
 */
package com.braberex.quizzes.test.action;

import com.braberex.quizzes.api.ui.AuthoringField;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;

public class SetConfigAction implements ComponentTestAction {

	private String configJson;

	public void setValue(String value) {
		this.configJson = value;
	}
	
	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		AuthoringField field = (AuthoringField)suite.getApp();
		field.setConfiguration(configJson);
	}

}
