package com.braberex.quizzes.api.assertion;

/**
 * Names of the API; their wire names are in QuizzesEnumUtils.
 */
public enum SyntaxParameterName {
	/**
	 * A constant added here also needs its wire name in QuizzesEnumUtils.
	 */
	CONSTANTS,
	DECIMAL_SEPARATORS,
	DIGIT_GROUP_SEPARATORS,
	FUNCTIONS,
	GROUP_OPERATORS,
	INTERVALS,
	ITEM_SEPARATORS,
	LIST_OPERATORS,
	MIXED_FRACTIONS,
	NO_BRACKETS_LIST,
	RATIO,
	SCIENTIFIC_NOTATION,
	UNITS,
	UNIT_PREFIXES
}
