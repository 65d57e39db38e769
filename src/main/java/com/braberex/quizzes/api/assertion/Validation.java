package com.braberex.quizzes.api.assertion;

/**
 * An extra check of the form of a student answer.
 */
public interface Validation {

	ValidationName getName();

	/**
	 * Parameters are keyed by API name; their wire names are in QuizzesEnumUtils.
	 */
	String getParameter(ValidationParameterName name);

	void setParameter(ValidationParameterName name, String value);

	String removeParameter(ValidationParameterName name);
}
