package com.braberex.quizzes.api.assertion;

/**
 * Names of the API; their wire names are in QuizzesEnumUtils.
 */
public enum SyntaxName {
	/**
	 * A constant added here also needs its wire name in QuizzesEnumUtils.
	 */
	GRAPHIC,
	MATH,
	STRING
}
