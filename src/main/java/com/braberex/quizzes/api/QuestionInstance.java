package com.braberex.quizzes.api;

/**
 * A student's attempt at a question: answers, random seed, local data, and the variables and
 * grades that service responses gave.
 */
public interface QuestionInstance {

	/**
	 * Takes the variables and grades of a service response into this instance.
	 */
	void update(QuestionResponse response);

	/**
	 * Three forms for HTML, MathML and plain text; use the one that matches the input.
	 */
	String expandVariables(String html);

	String expandVariablesMathML(String mathml);

	String expandVariablesText(String text);

	String getSlotAnswer(Slot slot);

	void setSlotAnswer(Slot slot, String value);

	void setStudentAnswer(int index, String value);

	int getStudentAnswersLength();

	void setRandomSeed(int seed);

	String getProperty(PropertyName name);

	double getGrade(Slot slot, AuthorAnswer authorAnswer);

	/**
	 * index picks one part of a compound answer.
	 */
	double getCompoundGrade(Slot slot, AuthorAnswer authorAnswer, int index);

	double getAnswerGrade(int correctAnswer, int studentAnswer, Question question);

	double getCompoundAnswerGrade(int correctAnswer, int studentAnswer, int index, Question question);
}
