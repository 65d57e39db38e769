package com.braberex.quizzes.api;

import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuestionInternal;

/**
 * Factory used by the servlet, the preprocessor and the test programs. Every call goes to the
 * QuizzesImpl singleton, so both share one configuration.
 */
public class QuizzesBuilder {

	/**
	 * The builder keeps no state of its own; every call goes to QuizzesImpl.getInstance().
	 */
	private static QuizzesBuilder singleton = null;

	protected QuizzesBuilder() {
	}

	public static QuizzesBuilder getInstance() {
		if (singleton == null)
			singleton = new QuizzesBuilder();
		return singleton;
	}

	private QuizzesImpl quizzes() {
		return QuizzesImpl.getInstance();
	}

	public Configuration getConfiguration() {
		return quizzes().getConfiguration();
	}

	public QuizzesService getQuizzesService() {
		return quizzes().getQuizzesService();
	}

	public Question readQuestion(String xml) {
		return quizzes().readQuestion(xml);
	}

	public QuestionInstance newQuestionInstance(Question question) {
		return quizzes().newQuestionInstance(question);
	}

	/**
	 * The question is set on the instance, then the request is built as QuizzesImpl does.
	 */
	public QuestionRequest newVariablesRequest(String text, Question question, QuestionInstance questionInstance) {
		// The question is attached before the request is built, since the request is built from
		// the instance. If either argument is null, the instance keeps its current question. The
		// casts need objects from QuizzesImpl; other implementations throw ClassCastException.
		if (questionInstance != null && question != null)
			((QuestionInstanceImpl) questionInstance).question = (QuestionInternal) question;
		return quizzes().newVariablesRequest(text, questionInstance);
	}

	public QuestionRequest newFeedbackRequest(String text, Question question, QuestionInstance questionInstance) {
		// Same attachment as in newVariablesRequest.
		if (questionInstance != null && question != null)
			((QuestionInstanceImpl) questionInstance).question = (QuestionInternal) question;
		return quizzes().newFeedbackRequest(text, questionInstance);
	}

	/**
	 * Here the question is passed along and is not set on the instance.
	 */
	public QuestionRequest newEvalMultipleAnswersRequest(String[] correctAnswers, String[] userAnswers, Question question, QuestionInstance questionInstance) {
		return quizzes().newEvalMultipleAnswersRequest(correctAnswers, userAnswers, question, questionInstance);
	}
}
