package com.braberex.quizzes.impl;

import com.braberex.std.Http;

/**
 * HTTP request that reports its outcome to an HttpListener.
 */
public class HttpImpl extends Http {

	private HttpListener listener;

	public HttpImpl(String url, HttpListener listener) {
		super(url);
		this.listener = listener;
	}

	/**
	 * Sets the inherited async flag, which MaxConnectionsHttpImpl reads to decide when to free its
	 * connection.
	 */
	public void setAsync(boolean async) {
		this.async = async;
	}

	public void onData(String data) {
		listener.onData(data);
	}

	public void onError(String msg) {
		listener.onError(msg);
	}

	/**
	 * Http never reports the status code; non-2xx replies arrive through onError.
	 */
	public void onStatus(int code) {
	}
}
