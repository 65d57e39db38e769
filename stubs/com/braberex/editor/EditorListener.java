// Stand-in for the formula editor's listener interface (an outside component that is not in this
// repository). The five callbacks that the project's MathTypeInputComponent implements.
package com.braberex.editor;

public interface EditorListener {
	void caretPositionChanged(EditorModelInterface model);
	void contentChanged(EditorModelInterface model);
	void styleChanged(EditorModelInterface model);
	void clipboardChanged(EditorModelInterface model);
	void transformationReceived(EditorModelInterface model, String transformation);
}
