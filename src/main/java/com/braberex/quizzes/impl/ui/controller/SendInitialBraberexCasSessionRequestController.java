package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.ui.component.BraberexCasInputComponent;

/**
 * This controller executes a request to create the braberex cas session content and calls to the poll request controller.
 */
public class SendInitialBraberexCasSessionRequestController implements HttpListener {

	private BraberexCasInputComponent braberexCasInput;
	
	public SendInitialBraberexCasSessionRequestController(BraberexCasInputComponent braberexCasInput) {
		this.braberexCasInput = braberexCasInput;
	}
	
	/**
	 * The response body is ignored; any successful reply starts polling for the session content.
	 */
	public void onData(String response) {
		braberexCasInput.pollService();
	}
	
	/**
	 * On error, pollService is never called.
	 */
	public void onError(String error) {
	}

}
