package com.braberex.quizzes.api;

/**
 * A request to the quizzes service.
 */
public interface QuestionRequest {

	/**
	 * True when the request asks the service for nothing.
	 */
	public boolean isEmpty();
}
