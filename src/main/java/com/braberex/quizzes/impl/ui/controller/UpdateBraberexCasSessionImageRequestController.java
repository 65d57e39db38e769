package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.ui.component.BraberexCasInputComponent;

/**
 * This controller executes a request to retrieve a rendered image for the CAS session being edited.
 */
public class UpdateBraberexCasSessionImageRequestController implements HttpListener {

	private final BraberexCasInputComponent braberexCasInput;

	public UpdateBraberexCasSessionImageRequestController(BraberexCasInputComponent braberexCasInput) {
		this.braberexCasInput = braberexCasInput;
	}

	/**
	 * The response body is ignored; success only asks the component to refresh the session image.
	 */
	public void onData(String response) {
		braberexCasInput.updateSessionImage();
	}

	/**
	 * Errors are ignored; updateSessionImage is not called.
	 */
	public void onError(String error) {
	}

}
