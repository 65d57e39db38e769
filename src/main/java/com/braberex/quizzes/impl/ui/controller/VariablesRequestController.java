/*
 * Sends a quizzes service response to the studio controller's variables handler when the base
 * listener runs it.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.api.QuestionResponse;

public class VariablesRequestController extends QuizzesServiceRequestController {

	public VariablesRequestController(QuizzesStudioController controller) {
		super(controller);
	}

	public void executeRequest(QuestionResponse response) {
		controller.onVariablesResponse(response);
	}

}
