package com.braberex.quizzes.impl;

/**
 * Receives the outcome of an HttpImpl request.
 */
public interface HttpListener {

	/**
	 * The body of a successful (2xx) reply.
	 */
	public void onData(String data);

	/**
	 * The body of an error reply, or the message of a failed connection (may be null).
	 */
	public void onError(String error);
}
