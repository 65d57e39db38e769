// Stand-in for the formula editor's model interface (an outside component that is not in this
// repository). Only the members that the project's files call or override.
package com.braberex.editor;

public interface EditorModelInterface {
	void action(String action);
	void actionWithParam(String action, String param);
	void addEditorListener(EditorListener listener);
	int getCaret();
	int getCaretLength();
	int getEmptyBoxColor();
	int getEmptyScriptBoxColor();
	int getFormulaBaseline();
	int getFormulaHeight();
	int getFormulaWidth();
	String getMathML();
	void getTransformation();
	void insertMathML(String mathml, int position);
	boolean isFormulaEmpty();
	boolean isReady();
	void removeEditorListener(EditorListener listener);
	void reset();
	void setEmptyBoxColor(int color);
	void setEmptyScriptBoxColor(int color);
	void setMathML(String mathML);
}
