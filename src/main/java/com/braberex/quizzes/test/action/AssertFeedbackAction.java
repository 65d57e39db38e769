/*
 * Test action that checks that the app under test, an answer feedback component, shows exactly the
 * text given to setValue.
 */
package com.braberex.quizzes.test.action;

import com.braberex.quizzes.impl.ui.AnswerFeedbackImpl;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;

public class AssertFeedbackAction implements ComponentTestAction {

	private String feedbackText;

	public void setValue(String value) {
		this.feedbackText = value;
	}
	
	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		// The suite must be a QuizzesStudioTestSuite whose app is an AnswerFeedbackImpl, or the
		// casts throw.
		AnswerFeedbackImpl feedback = (AnswerFeedbackImpl)((QuizzesStudioTestSuite)suite).getApp();
		suite.getAssertions().testAssert(this.feedbackText.equals(feedback.getFeedbackText()), "Failed test!");
	}

}
