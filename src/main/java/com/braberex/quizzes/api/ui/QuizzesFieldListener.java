package com.braberex.quizzes.api.ui;

/**
 * Told when the content of a quiz field (authoring field or answer field) starts to change and
 * when it has changed. The argument is the field.
 */
public interface QuizzesFieldListener {
	/**
	 * Comes before contentChanged for the same change.
	 */
	void contentChangeStarted(Object field);

	void contentChanged(Object field);
}
