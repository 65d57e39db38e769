/*
 * Stands in for the formula editor in tests. The MathML lives in a TestEditorModel owned by this
 * object, and setMathML and every getMathML variant go through it. Focus, action, toolbar and
 * insertion calls do nothing, and there is no element or hand to return.
 */
package com.braberex.quizzes.test;

import com.braberex.editor.EditorModelInterface;
import com.braberex.hand.HandInterface;
import com.braberex.quizzes.impl.ui.EditorInterfaceImpl;
import com.braberex.std.Hash;

public class TestEditor extends EditorInterfaceImpl {
	
	private Hash<String> parameters;
	private TestEditorModel editorModel;
	
	public TestEditor() {
		// The model is created once and kept, so listeners added through getEditorModel see
		// changes made by setMathML.
		this.editorModel = new TestEditorModel();
		this.parameters = new Hash<String>();
	}

	@Override
	public void action(String action) {
	}

	@Override
	public void actionWithParam(String action, String param) {
	}

	@Override
	public void blur() {
	}

	@Override
	public void focus() {
	}

	@Override
	public String getVersion() {
		return null;
	}

	@Override
	public Object getElement() {
		return null;
	}
	
	@Override
	public void insertInto(Object currentElement) {
	}
	
	@Override
	public EditorModelInterface getEditorModel() {
		return this.editorModel;
	}

	@Override
	public HandInterface getHand() {
		return null;
	}

	@Override
	public String getMathML() {
		return editorModel.getMathML();
	}

	/**
	 * Annotations and semantics are not tracked, so both variants return the plain MathML.
	 */
	@Override
	public String getMathMLWithAnnotations() {
		return getMathML();
	}

	@Override
	public String getMathMLWithSemantics() {
		return getMathML();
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
		editorModel.setMathML(mathml);
	}

	@Override
	public void setParams(Hash<String> params) {
		this.parameters = params;
	}

	@Override
	public void setToolbarHidden(boolean value) {
	}
}
