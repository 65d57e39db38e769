package com.braberex.quizzes.test;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionResponse;

/**
 * Receives the responses of asynchronous service requests, tagged with the id given to the
 * TestIdServiceListener that carried them.
 */
public interface Tester {
	/**
	 * Called on the thread that received the asynchronous reply, not on the caller's thread.
	 */
	void onServiceResponse(String id, QuestionResponse response, Question question, QuestionInstance instance);
}
