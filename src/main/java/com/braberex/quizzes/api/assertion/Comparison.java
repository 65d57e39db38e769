package com.braberex.quizzes.api.assertion;

/**
 * How a student answer is compared with an author answer.
 */
public interface Comparison {

	ComparisonName getName();

	/**
	 * Parameters are keyed by API name; their wire names are in QuizzesEnumUtils.
	 */
	String getParameter(ComparisonParameterName name);

	void setParameter(ComparisonParameterName name, String value);

	String removeParameter(ComparisonParameterName name);
}
