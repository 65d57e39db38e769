// Stand-in for the formula editor's public interface (an outside component that is not in this
// repository). Only the members that the project's files call or override.
package com.braberex.editor;

import com.braberex.hand.HandInterface;
import com.braberex.std.Hash;

public interface EditorInterface {
	void action(String action);
	void actionWithParam(String action, String param);
	void blur();
	void focus();
	EditorModelInterface getEditorModel();
	Object getElement();
	HandInterface getHand();
	String getMathML();
	String getMathMLWithAnnotations();
	String getMathMLWithSemantics();
	String getVersion();
	void insertInto(Object element);
	boolean isFormulaEmpty();
	boolean isReady();
	void setAutosize(boolean value);
	void setMathML(String mathml);
	void setParams(Hash<String> params);
	void setToolbarHidden(boolean value);
}
