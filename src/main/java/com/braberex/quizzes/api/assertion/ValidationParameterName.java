package com.braberex.quizzes.api.assertion;

/**
 * Names of the API; their wire names are in QuizzesEnumUtils.
 */
public enum ValidationParameterName {
	/**
	 * A constant added here also needs its wire name in QuizzesEnumUtils.
	 */
	ALLOW_PREFIXES,
	ELEMENTS_TO_GRADE,
	MAX,
	MIN,
	RELATIVE
}
