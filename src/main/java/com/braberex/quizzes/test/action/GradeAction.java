package com.braberex.quizzes.test.action;

import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;

/**
 * Grades the suite's question instance with the quiz service (quizzes.service.url) and keeps the
 * result in the instance, as a page does before it shows the feedback.
 */
public class GradeAction implements ComponentTestAction {

	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		QuestionInstance instance = ((QuizzesStudioTestSuite) suite).getQuestionInstance();
		Quizzes quizzes = Quizzes.getInstance();
		// Uses the blocking call: a failed grading throws an Error out of the action, and the
		// instance is updated only from a successful reply.
		instance.update(quizzes.getQuizzesService().execute(quizzes.newGradeRequest(instance)));
	}

}
