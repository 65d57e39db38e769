package com.braberex.quizzes.api.ui;

/**
 * Receives the native component of an answer field once it is loaded: the formula editor
 * (com.braberex.editor.EditorInterface) or the graph (com.braberex.graph.GraphInterface).
 */
public interface AnswerFieldComponentListener {
	/**
	 * The component is an Object; cast it to the editor or graph interface that matches the field.
	 */
	void onGetAnswerFieldComponent(Object component);
}
