/*
 * Holds a MathML string in memory for tests and notifies each registered editor listener when
 * setMathML changes it. Layout, color and caret queries return zero. Actions, insertion, reset and
 * listener removal do nothing.
 */
package com.braberex.quizzes.test;

import com.braberex.editor.EditorListener;
import com.braberex.editor.EditorModelInterface;
import com.braberex.std.Array;
import com.braberex.std.Iterator;

public class TestEditorModel implements EditorModelInterface {

	private String mathml;
	private Array<EditorListener> editorListeners;
	
	public TestEditorModel() {
		// Starts as an empty math element, so getMathML returns MathML even before anything is
		// set.
		this.mathml = "<math xmlns=\"http://www.w3.org/1998/Math/MathML\"/>";
		this.editorListeners = new Array<EditorListener>();
	}
	
	@Override
	public void action(String action) {
	}

	@Override
	public void actionWithParam(String action, String param) {
	}

	@Override
	public void addEditorListener(EditorListener listener) {
		editorListeners.push(listener);
	}

	@Override
	public int getCaret() {
		return 0;
	}

	@Override
	public int getCaretLength() {
		return 0;
	}

	@Override
	public int getEmptyBoxColor() {
		return 0;
	}

	@Override
	public int getEmptyScriptBoxColor() {
		return 0;
	}

	@Override
	public int getFormulaBaseline() {
		return 0;
	}

	@Override
	public int getFormulaHeight() {
		return 0;
	}

	@Override
	public int getFormulaWidth() {
		return 0;
	}

	@Override
	public String getMathML() {
		return mathml;
	}

	@Override
	public void getTransformation() {
	}

	@Override
	public void insertMathML(String mathml, int position) {
	}

	@Override
	public boolean isFormulaEmpty() {
		return false;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	/**
	 * Removal is ignored, so an added listener keeps receiving every later change.
	 */
	@Override
	public void removeEditorListener(EditorListener listener) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setEmptyBoxColor(int color) {
	}

	@Override
	public void setEmptyScriptBoxColor(int color) {
	}

	@Override
	public void setMathML(String mathML) {
		// The new value is stored before the listeners run. Each listener is called in
		// registration order with this model, so it can read the new value back.
		this.mathml = mathML;
		Iterator<EditorListener> it = editorListeners.iterator();
		while(it.hasNext()) {
			EditorListener l = it.next();
			l.contentChanged(this);
		}
	}
}
