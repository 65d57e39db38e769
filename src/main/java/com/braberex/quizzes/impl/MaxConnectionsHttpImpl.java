package com.braberex.quizzes.impl;

import java.util.concurrent.Semaphore;

/**
 * HttpImpl that keeps at most MAX_CONNECTIONS requests of this class open at a time. A request
 * waits in request() until a connection is free, and frees it as soon as its reply (or error)
 * arrives, before the listener runs.
 */
public class MaxConnectionsHttpImpl extends HttpImpl {

	public static final int MAX_CONNECTIONS = 10;

	/**
	 * Shared by every instance; fair, so waiting requests get a connection in the order they
	 * asked.
	 */
	private static final Semaphore connections = new Semaphore(MAX_CONNECTIONS, true);

	private boolean holding = false;

	public MaxConnectionsHttpImpl(String url, HttpListener listener) {
		super(url, listener);
	}

	public void request(boolean post) {
		// Waits even if the thread is interrupted.
		connections.acquireUninterruptibly();
		holding = true;
		try {
			super.request(post);
		} finally {
			// A synchronous request has ended here; an asynchronous one frees its connection in
			// onData or onError.
			if (!async)
				release();
		}
	}

	/**
	 * The holding flag frees the permit at most once, whether the finally block or a callback gets
	 * here first.
	 */
	private synchronized void release() {
		if (holding) {
			holding = false;
			connections.release();
		}
	}

	public void onData(String data) {
		release();
		super.onData(data);
	}

	public void onError(String msg) {
		release();
		super.onError(msg);
	}
}
