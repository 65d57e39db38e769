/*
 * Forwards a quizzes service response to the studio controller's evaluation handler when the base
 * listener runs it.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.api.QuestionResponse;

public class EvaluationRequestController extends QuizzesServiceRequestController {

	public EvaluationRequestController(QuizzesStudioController controller) {
		super(controller);
	}

	public void executeRequest(QuestionResponse response) {
		controller.onEvaluationResponse(response);
	}

}
