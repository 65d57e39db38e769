package com.braberex.quizzes.api.ui;

/**
 * Shows the grade and the checks of a graded answer.
 */
public interface AnswerFeedback {
	/**
	 * Ties the feedback to an answer field; removeEmbedded undoes the tie.
	 */
	void setEmbedded(AnswerField answerField);

	void removeEmbedded(AnswerField answerField);

	void showCorrectAnswerFeedback(boolean show);

	void showAssertionsFeedback(boolean show);

	void showFieldDecorationFeedback(boolean show);

	void setAnswerWeight(double weight);

	Object getElement();
}
