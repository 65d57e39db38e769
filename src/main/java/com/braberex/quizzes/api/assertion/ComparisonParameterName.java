package com.braberex.quizzes.api.assertion;

/**
 * Names of the API; their wire names are in QuizzesEnumUtils.
 */
public enum ComparisonParameterName {
	/**
	 * A constant added here also needs its wire name in QuizzesEnumUtils.
	 */
	ELEMENTS_TO_GRADE,
	FUNCTION_NAME,
	MATCH_CASES,
	MATCH_SPACES,
	NOT_EVALUATE,
	ORDER_MATTERS,
	RELATIVE_TOLERANCE,
	REPETITION_MATTERS,
	TOLERANCE,
	TOLERANCE_DIGITS
}
