/*
 * Test action that serializes the suite's current question and compares it as XML with the
 * expected document given to setValue, labelling the two sides Expected and Computed.
 */
package com.braberex.quizzes.test.action;

import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;

public class AssertQuestionAction implements ComponentTestAction {

	private String questionXml;

	public void setValue(String value) {
		this.questionXml = value;
	}
	
	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		String current = ((QuizzesStudioTestSuite)suite).getQuestion().serialize();
		suite.getAssertions().testAssertXML(this.questionXml, current,
				"Expected", "Computed", "Failed test!");
	}

}
