package com.braberex.quizzes.api.assertion;

/**
 * The syntax a slot's answers are read with.
 */
public interface Syntax {

	SyntaxName getName();

	/**
	 * Parameters are keyed by API name; their wire names are in QuizzesEnumUtils.
	 */
	String getParameter(SyntaxParameterName name);

	void setParameter(SyntaxParameterName name, String value);

	String removeParameter(SyntaxParameterName name);
}
