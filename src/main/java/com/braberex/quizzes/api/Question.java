package com.braberex.quizzes.api;

/**
 * A question: its slots (answer fields) with their author answers, the algorithm (CAS session)
 * and the options. Index-based members work on the list of correct answers.
 */
public interface Question {

	Slot addNewSlot();

	Slot[] getSlots();

	String getAlgorithm();

	void setAlgorithm(String algorithm);

	String getProperty(PropertyName name);

	void setProperty(PropertyName name, String value);

	void setOption(String name, String value);

	/**
	 * Bound for the index of getCorrectAnswer and setCorrectAnswer.
	 */
	int getCorrectAnswersLength();

	/**
	 * index refers to the list of correct answers, not to the slots.
	 */
	String getCorrectAnswer(int index);

	void setCorrectAnswer(int index, String value);

	String serialize();
}
