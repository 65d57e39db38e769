package com.braberex.quizzes.api;

/**
 * Client of the quizzes service.
 */
public interface QuizzesService {

	/**
	 * Sends the request and waits for the response.
	 */
	public QuestionResponse execute(QuestionRequest request);

	/**
	 * Sends the request and returns at once; the response reaches the listener.
	 */
	public void executeAsync(QuestionRequest request, QuizzesServiceListener listener);
}
