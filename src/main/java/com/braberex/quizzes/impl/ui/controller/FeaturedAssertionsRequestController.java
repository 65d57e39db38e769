/*
 * Passes a quizzes service response to the studio controller's featured assertions handler,
 * together with the request type fixed at construction.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.api.QuestionResponse;

public class FeaturedAssertionsRequestController extends QuizzesServiceRequestController{

	/**
	 * Passed through unchanged to the handler.
	 */
	private int requestType;
	
	public FeaturedAssertionsRequestController(QuizzesStudioController controller, int requestType) {
		super(controller);
		this.requestType = requestType;
	}

	@Override
	public void executeRequest(QuestionResponse response) {
		controller.onFeaturedAssertionsResponse(response, requestType);	
	}

}
