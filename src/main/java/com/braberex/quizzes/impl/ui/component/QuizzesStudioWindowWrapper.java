/*
 * Lazily creates one shared, zero-size FlowPanel whose only child is the shared Studio popup
 * window; the first getInstance call also creates that window.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.util.ui.component.FlowPanel;

public class QuizzesStudioWindowWrapper extends FlowPanel {
	
	private QuizzesStudioPopupWindow quizzesWindow;
	private static QuizzesStudioWindowWrapper instance;
	
	private QuizzesStudioWindowWrapper() {
		super(2);
		this.getStyle().setWidth(0).setHeight(0);
		this.setApplicationClass("popupTextFieldWindow");
		this.addComponent(QuizzesStudioPopupWindow.getInstance());
	}

	public static QuizzesStudioWindowWrapper getInstance() {
		if (instance == null) {
			instance = new QuizzesStudioWindowWrapper();
		}
		return instance;
	}
	
}
