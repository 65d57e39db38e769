/*
 * Translates between API enum constants and the string names stored in question XML, using flat
 * tables that alternate a constant and its name. toString scans the constants by identity and
 * returns the name that follows. fromString scans the names and returns the constant before the
 * first equal one. Where several names share a constant, writing always uses its first row, so
 * older names are only accepted when reading. Parameter and property tables are converted in the
 * to-string direction only.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.ComparisonParameterName;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.api.assertion.ValidationParameterName;
import com.braberex.quizzes.api.ui.AnswerFieldType;

/**
 * Converts the API enums to the names stored in the question XML and back. An unknown name
 * gives null.
 */
public class QuizzesEnumUtils {

	/**
	 * Layout shared by every table: even index holds the constant, odd index its XML name. An odd
	 * length would make the loops read table[i + 1] past the end and throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Object[] COMPARISONS = {
		ComparisonName.ANY_ANSWER, "equivalent_all",
		ComparisonName.EQUIVALENT_EQUATIONS, "equivalent_equations",
		ComparisonName.GRADING_FUNCTION, "equivalent_function",
		ComparisonName.GRAPHICALLY_EQUAL, "equivalent_graphic",
		ComparisonName.LITERALLY_EQUAL, "equivalent_literal",
		ComparisonName.MATHEMATICALLY_EQUAL, "equivalent_symbolic",
	};

	/**
	 * This table and VALIDATION_PARAMETERS both use "identifiers" for ELEMENTS_TO_GRADE. The two
	 * constants belong to different enum types, so each needs its own row.
	 */
	private static final Object[] COMPARISON_PARAMETERS = {
		ComparisonParameterName.ELEMENTS_TO_GRADE, "identifiers",
		ComparisonParameterName.FUNCTION_NAME, "name",
		ComparisonParameterName.MATCH_CASES, "casesensitive",
		ComparisonParameterName.MATCH_SPACES, "spacesensitive",
		ComparisonParameterName.NOT_EVALUATE, "notevaluate",
		ComparisonParameterName.ORDER_MATTERS, "ordermatters",
		ComparisonParameterName.RELATIVE_TOLERANCE, "relative_tolerance",
		ComparisonParameterName.REPETITION_MATTERS, "repetitionmatters",
		ComparisonParameterName.TOLERANCE, "tolerance",
		ComparisonParameterName.TOLERANCE_DIGITS, "tolerance_digits",
	};

	// "syntax_expression" is an older name of the math syntax.
	private static final Object[] SYNTAXES = {
		SyntaxName.GRAPHIC, "syntax_graphic",
		SyntaxName.MATH, "syntax_math",
		SyntaxName.STRING, "syntax_string",
		SyntaxName.MATH, "syntax_expression",
	};

	private static final Object[] SYNTAX_PARAMETERS = {
		SyntaxParameterName.CONSTANTS, "constants",
		SyntaxParameterName.DECIMAL_SEPARATORS, "decimalseparators",
		SyntaxParameterName.DIGIT_GROUP_SEPARATORS, "digitgroupseparators",
		SyntaxParameterName.FUNCTIONS, "functions",
		SyntaxParameterName.GROUP_OPERATORS, "groupoperators",
		SyntaxParameterName.INTERVALS, "intervals",
		SyntaxParameterName.ITEM_SEPARATORS, "itemseparators",
		SyntaxParameterName.LIST_OPERATORS, "listoperators",
		SyntaxParameterName.MIXED_FRACTIONS, "mixedfractions",
		SyntaxParameterName.NO_BRACKETS_LIST, "nobracketslist",
		SyntaxParameterName.RATIO, "ratios",
		SyntaxParameterName.SCIENTIFIC_NOTATION, "scientificnotation",
		SyntaxParameterName.UNITS, "units",
		SyntaxParameterName.UNIT_PREFIXES, "unitprefixes",
	};

	// "check_unit" and "check_unit_literal" are older names of the units check.
	private static final Object[] VALIDATIONS = {
		ValidationName.CHECK_COLOR, "check_color",
		ValidationName.CHECK_COMMON_DENOMINATOR, "check_common_denominator",
		ValidationName.CHECK_DECIMAL_NOTATION, "check_decimal_notation",
		ValidationName.CHECK_EQUIVALENT_UNITS, "check_equivalent_units",
		ValidationName.CHECK_EXPANDED, "check_expanded",
		ValidationName.CHECK_FACTORIZED, "check_factorized",
		ValidationName.CHECK_LINE_STYLE, "check_linestyle",
		ValidationName.CHECK_MINIMAL_RADICANDS, "check_minimal_radicands",
		ValidationName.CHECK_NO_COMMON_FACTOR, "check_no_common_factor",
		ValidationName.CHECK_NO_SUPERFLUOUS, "check_no_superfluous",
		ValidationName.CHECK_PRECISION, "check_precision",
		ValidationName.CHECK_RATIONALIZED, "check_rationalized",
		ValidationName.CHECK_SCIENTIFIC_NOTATION, "check_scientific_notation",
		ValidationName.CHECK_SIMPLIFIED, "check_simplified",
		ValidationName.CHECK_SYMBOLIC, "check_symbolic",
		ValidationName.CHECK_EQUIVALENT_UNITS, "check_unit",
		ValidationName.CHECK_EQUIVALENT_UNITS, "check_unit_literal",
	};

	/**
	 * Converted in the to-string direction only; validationParameterName2String is the sole
	 * reader.
	 */
	private static final Object[] VALIDATION_PARAMETERS = {
		ValidationParameterName.ALLOW_PREFIXES, "allowprefixes",
		ValidationParameterName.ELEMENTS_TO_GRADE, "identifiers",
		ValidationParameterName.MAX, "max",
		ValidationParameterName.MIN, "min",
		ValidationParameterName.RELATIVE, "relative",
	};

	// The last two are question options rather than local data (see QuestionImpl).
	private static final Object[] PROPERTIES = {
		PropertyName.ANSWER_FIELD_TYPE, "inputField",
		PropertyName.AUXILIARY_CAS_HIDE_FILE_MENU, "auxiliaryCasHideFileMenu",
		PropertyName.CAS_SESSION, "casSession",
		PropertyName.COMPOUND_ANSWER, "inputCompound",
		PropertyName.COMPOUND_ANSWER_GRADE, "gradeCompound",
		PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION, "gradeCompoundDistribution",
		PropertyName.GRAPH_TOOLBAR, "graphToolbar",
		PropertyName.SHOW_AUXILIARY_TEXT_INPUT, "auxiliaryTextInput",
		PropertyName.SHOW_CAS, "cas",
		PropertyName.STUDENT_ANSWER_PARAMETER, "answer_parameter",
		PropertyName.STUDENT_ANSWER_PARAMETER_NAME, "answer_parameter_name",
	};

	/**
	 * A stored field type not in these four rows gives null from string2answerFieldType, so
	 * callers must handle null.
	 */
	private static final Object[] ANSWER_FIELD_TYPES = {
		AnswerFieldType.TEXT_FIELD, "textField",
		AnswerFieldType.POPUP_MATH_EDITOR, "popupEditor",
		AnswerFieldType.INLINE_MATH_EDITOR, "inlineEditor",
		AnswerFieldType.INLINE_GRAPH_EDITOR, "inlineGraph",
	};

	/**
	 * Identity comparison is enough because each enum constant is a single object; a null value
	 * matches no row and gives null. Example: toString(SYNTAXES, SyntaxName.MATH) stops at index 2
	 * and returns "syntax_math", never reaching "syntax_expression" at index 6.
	 */
	private static String toString(Object[] table, Object value) {
		for (int i = 0; i < table.length; i += 2)
			if (table[i] == value)
				return (String) table[i + 1];
		return null;
	}

	/**
	 * equals is called on the table entry, so a null name matches nothing and returns null instead
	 * of throwing. Example: fromString(VALIDATIONS, "check_unit") stops at the row for
	 * "check_unit" and returns CHECK_EQUIVALENT_UNITS.
	 */
	private static Object fromString(Object[] table, String name) {
		for (int i = 0; i < table.length; i += 2)
			if (table[i + 1].equals(name))
				return table[i];
		return null;
	}

	public static String comparisonName2String(ComparisonName name) {
		return toString(COMPARISONS, name);
	}

	public static ComparisonName string2ComparisonName(String name) {
		return (ComparisonName) fromString(COMPARISONS, name);
	}

	/**
	 * Comparison parameters have no reverse lookup in this class.
	 */
	public static String comparisonParameterName2String(ComparisonParameterName name) {
		return toString(COMPARISON_PARAMETERS, name);
	}

	public static String syntaxName2String(SyntaxName name) {
		return toString(SYNTAXES, name);
	}

	/**
	 * Both "syntax_math" and the older "syntax_expression" read back as SyntaxName.MATH.
	 */
	public static SyntaxName string2SyntaxName(String name) {
		return (SyntaxName) fromString(SYNTAXES, name);
	}

	public static String syntaxParameterName2String(SyntaxParameterName name) {
		return toString(SYNTAX_PARAMETERS, name);
	}

	/**
	 * CHECK_EQUIVALENT_UNITS is always written as "check_equivalent_units", because that row comes
	 * before "check_unit" and "check_unit_literal".
	 */
	public static String validationName2String(ValidationName name) {
		return toString(VALIDATIONS, name);
	}

	/**
	 * Any of the three units names reads back as CHECK_EQUIVALENT_UNITS, so a write after a read
	 * turns an older name into "check_equivalent_units".
	 */
	public static ValidationName string2ValidationName(String name) {
		return (ValidationName) fromString(VALIDATIONS, name);
	}

	public static String validationParameterName2String(ValidationParameterName name) {
		return toString(VALIDATION_PARAMETERS, name);
	}

	/**
	 * QuestionInstanceImpl.getProperty uses this as its local data key; a PropertyName missing
	 * from PROPERTIES gives a null key.
	 */
	public static String propertyName2String(PropertyName name) {
		return toString(PROPERTIES, name);
	}

	public static String answerFieldType2String(AnswerFieldType type) {
		return toString(ANSWER_FIELD_TYPES, type);
	}

	/**
	 * The lowercase "a" in this method's name differs from the other string2 methods; callers must
	 * use it as written.
	 */
	public static AnswerFieldType string2answerFieldType(String name) {
		return (AnswerFieldType) fromString(ANSWER_FIELD_TYPES, name);
	}
}
