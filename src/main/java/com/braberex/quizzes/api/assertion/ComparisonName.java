package com.braberex.quizzes.api.assertion;

/**
 * Names of the API; their wire names are in QuizzesEnumUtils.
 */
public enum ComparisonName {
	/**
	 * A constant added here also needs its wire name in QuizzesEnumUtils.
	 */
	ANY_ANSWER,
	EQUIVALENT_EQUATIONS,
	GRADING_FUNCTION,
	GRAPHICALLY_EQUAL,
	LITERALLY_EQUAL,
	MATHEMATICALLY_EQUAL
}
