/*
 * An EditorInterface in which every method does nothing. Actions, focus changes, parameters,
 * toolbar and autosize settings and MathML input are all ignored. Every method that returns an
 * object returns null, including the model, MathML, version, element and hand, while
 * isFormulaEmpty, isReady and isHandOpen all return false. Code holding this object gets no editor
 * state back and must accept those null results.
 */
package com.braberex.quizzes.impl.ui;

import com.braberex.editor.EditorInterface;
import com.braberex.editor.EditorModelInterface;
import com.braberex.hand.HandInterface;
import com.braberex.std.Hash;

public class EditorInterfaceImpl implements EditorInterface
{

	@Override
	public void action(String action) {
		
	}

	@Override
	public void actionWithParam(String command, String param) {
		
	}

	@Override
	public void blur() {
		
	}

	@Override
	public void focus() {
		
	}

	@Override
	public EditorModelInterface getEditorModel() {
		return null;
	}

	@Override
	public String getMathML() {
		return null;
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public boolean isFormulaEmpty() {
		return false;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public void setAutosize(boolean value) {
		
	}

	@Override
	public void setMathML(String mathml) {
		
	}

	@Override
	public void setParams(Hash<String> params) {
		
	}

	@Override
	public void setToolbarHidden(boolean value) {
		
	}

	@Override
	public String getMathMLWithSemantics() {
		return null;
	}

	@Override
	public String getMathMLWithAnnotations() {
		return null;
	}

	@Override
	public Object getElement() {
		return null;
	}

	@Override
	public void insertInto(Object element) {
		
	}

	@Override
	public HandInterface getHand() {
		return null;
	}
	
	public void openHand() { }
	
	public void closeHand() { }
	
	public boolean isHandOpen() { return false; }

}
