package com.braberex.quizzes.api.ui;

/**
 * How the student types an answer: a plain text field, a math editor in a popup, a math editor
 * inside the page or a graph inside the page.
 */
public enum AnswerFieldType {
	/**
	 * TEXT_FIELD is the only type with neither a math editor nor a graph.
	 */
	TEXT_FIELD,
	POPUP_MATH_EDITOR,
	INLINE_MATH_EDITOR,
	INLINE_GRAPH_EDITOR
}
