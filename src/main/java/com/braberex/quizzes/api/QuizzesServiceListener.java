package com.braberex.quizzes.api;

/**
 * Receives the response of an asynchronous service call.
 */
public interface QuizzesServiceListener {

	/**
	 * Receives the response to the request given to executeAsync along with this listener.
	 */
	public void onResponse(QuestionResponse response);
}
