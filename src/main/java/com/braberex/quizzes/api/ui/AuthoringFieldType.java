package com.braberex.quizzes.api.ui;

/**
 * How an authoring field shows the studio.
 */
public enum AuthoringFieldType {
	/**
	 * QuizzesComponentBuilder gives new authoring fields INLINE_MATH_EDITOR unless setFieldType
	 * changes it.
	 */
	STUDIO,
	INLINE_STUDIO,
	INLINE_MATH_EDITOR,
	EMBEDDED_ANSWERS_EDITOR
}
