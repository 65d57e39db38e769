/*
 * Takes an HTTP response body, decodes it as JSON into a hash and hands that hash to the CAS input
 * component as the received session content.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.ui.component.BraberexCasInputComponent;
import com.braberex.std.Hash;
import com.braberex.util.json.JSon;

/**
 * This controller receives the braberex cas session content and passes it to the CAS input component.
 */
public class PollBraberexCasServiceRequestController implements HttpListener {

	private final BraberexCasInputComponent braberexCasInput;

	public PollBraberexCasServiceRequestController(BraberexCasInputComponent braberexCasInput) {
		this.braberexCasInput = braberexCasInput;
	}

	public void onData(String response) {
		Object decodedResponse = JSon.decode(response);
		Hash braberexCasSessionContent = JSon.getHash(decodedResponse);
		
		braberexCasInput.sessionReceived(braberexCasSessionContent);
	}

	/**
	 * Errors are ignored, so the component gets no session and is not told about the failure.
	 */
	public void onError(String error) {
	}

}
