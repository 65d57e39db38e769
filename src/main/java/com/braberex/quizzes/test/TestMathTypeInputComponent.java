/*
 * Wraps a math input component for tests, giving it a fresh TestEditor at construction so the
 * component works through that editor.
 */
package com.braberex.quizzes.test;

import com.braberex.editor.EditorInterface;
import com.braberex.quizzes.impl.ui.component.MathTypeInputComponent;
import com.braberex.util.test.TestComponent;

public class TestMathTypeInputComponent extends TestComponent {

	private MathTypeInputComponent mathType;
	private EditorInterface editor;
	
	public TestMathTypeInputComponent(MathTypeInputComponent mathType) {
		this.mathType = mathType;
		editor = new TestEditor();
		this.mathType.setEditor(editor);
	}
	
}
