package com.braberex.quizzes.api.ui;

/**
 * What EmbeddedAnswersEditor.filterHTML puts in place of each embedded answer field: the correct
 * answer of its slot or the student's answer to it.
 */
public enum EmbeddedAnswersEditorMode {
	/**
	 * With CORRECT_ANSWERS, EmbeddedAnswerFilter writes only the first author answer of each slot.
	 */
	CORRECT_ANSWERS,
	STUDENT_ANSWERS
}
