/*
 * Test action that loads a geometry file, given through setValue, into the display of the focused
 * graph input component. Any other focus, including null, is silently ignored.
 */
package com.braberex.quizzes.test.action;

import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;
import com.braberex.util.ui.component.Component;

public class SetGeometryFile implements ComponentTestAction {

	private String gf;

	public void setValue(String gf) {
		this.gf = gf;
	}
	
	public void doAction(ComponentTestSuite suite) throws Exception {
		Component focus = suite.getFocus();
		if (focus instanceof GraphInputComponent)
		{
			((GraphInputComponent) focus).getGraph().getGraphModel().getDisplay().loadGeometryFile(gf);
		}
	}

}
