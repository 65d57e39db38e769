/*
 * Declares what callers use to reach the configuration and the service, to build questions and
 * student instances, and to build service requests. The static getInstance forwards to
 * QuizzesImpl, so this abstract type refers to its own implementation class.
 */
package com.braberex.quizzes.api;

import com.braberex.quizzes.impl.QuizzesImpl;

/**
 * Entry point of the quizzes API. The only implementation is QuizzesImpl; getInstance() hands out
 * its singleton.
 */
public abstract class Quizzes {

	/**
	 * Protected, so only subclasses create instances and outside callers go through getInstance.
	 */
	protected Quizzes() {
	}

	public static Quizzes getInstance() {
		return QuizzesImpl.getInstance();
	}

	public abstract Configuration getConfiguration();

	public abstract QuizzesService getQuizzesService();

	public abstract String getResourceUrl(String name);

	public abstract Question newQuestion();

	public abstract QuestionInstance newQuestionInstance(Question question);

	public abstract Question readQuestion(String xml);

	public abstract QuestionRequest newGradeRequest(QuestionInstance questionInstance);

	public abstract QuestionRequest newVariablesRequestWithQuestionData(String text, QuestionInstance questionInstance);

	public abstract QuestionRequest newFeaturedSyntaxAssertionsRequest(Question question);

	public abstract QuestionRequest newFeaturedAssertionsRequest(Question question);
}
