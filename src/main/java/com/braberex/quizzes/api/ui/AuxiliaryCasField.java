package com.braberex.quizzes.api.ui;

/**
 * The calculator the student may use beside the answer field.
 */
public interface AuxiliaryCasField {
	String getValue();

	void setValue(String value);

	void addQuizzesFieldListener(QuizzesFieldListener listener);

	void setReadOnly(boolean readOnly);

	/**
	 * As with the other widgets, the element is built on the first call.
	 */
	Object getElement();
}
