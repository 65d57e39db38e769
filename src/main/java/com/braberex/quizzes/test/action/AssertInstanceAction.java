package com.braberex.quizzes.test.action;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;

/**
 * Compares, as XML, what the suite's question instance keeps: the answer to the suite's slot, or
 * with a property attribute (a PropertyName constant, e.g. CAS_SESSION) that property.
 */
public class AssertInstanceAction implements ComponentTestAction {

	private String expected;
	private String property;

	public void setValue(String value) {
		this.expected = value;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		// The suite must be a QuizzesStudioTestSuite, or the cast fails.
		QuizzesStudioTestSuite quizzesSuite = (QuizzesStudioTestSuite) suite;
		QuestionInstanceImpl instance = (QuestionInstanceImpl) quizzesSuite.getQuestionInstance();
		// The property attribute must be the exact name of a PropertyName constant; without it the
		// slot's answer is compared instead.
		String current = property != null ? instance.getProperty(PropertyName.valueOf(property))
				: instance.getSlotAnswer(quizzesSuite.getSlot());
		// setValue, not a setter named for the expected text, supplies this value.
		suite.getAssertions().testAssertXML(this.expected, current,
				"Expected", "Computed", "Failed test!");
	}

}
