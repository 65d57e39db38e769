package com.braberex.quizzes.api.ui;

/**
 * Edits answer fields embedded in the HTML text of a question.
 */
public interface EmbeddedAnswersEditor {
	void setEditableElement(Object editableElement);

	void analyzeHTML();

	Object newEmbeddedAuthoringElement();

	/**
	 * mode decides what replaces each embedded field: the correct answer or the student's answer.
	 */
	String filterHTML(String content, EmbeddedAnswersEditorMode mode);
}
