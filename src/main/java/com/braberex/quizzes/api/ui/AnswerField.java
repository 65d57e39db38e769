package com.braberex.quizzes.api.ui;

/**
 * The field where the student types the answer of a slot.
 */
public interface AnswerField {
	String getValue();

	void setValue(String value);

	/**
	 * Listeners get this field as the argument of their callbacks.
	 */
	void addQuizzesFieldListener(QuizzesFieldListener listener);

	void setReadOnly(boolean readOnly);

	Object getElement();
}
