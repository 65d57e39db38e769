package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.Question;

/**
 * What the implementation needs of any Question: the parsed QuestionImpl behind it.
 */
public interface QuestionInternal extends Question {

	/**
	 * This lets any Question be cast to reach its parsed question, as QuestionInstanceImpl does.
	 */
	QuestionImpl getImpl();

	/**
	 * Adds an assertion between correct answer and student answer indexes; parameters go in
	 * name, value pairs (may be null).
	 */
	void addAssertion(String name, int correctAnswer, int answer, String[] parameters);
}
