package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.api.QuizzesServiceListener;
import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;

/**
 * Client of the quizzes service: POSTs the request XML to quizzes.service.url + "/rest" and reads
 * the response XML of a 200 reply. Anything else is an error.
 */
public class QuizzesServiceImpl implements QuizzesService {

	/**
	 * Also passed to getHttpObject as the service name of each call.
	 */
	public static final String SERVICE_NAME = "quizzes";

	/**
	 * Waits for the reply. A failed call throws an Error with the reply body or message.
	 */
	public QuestionResponse execute(QuestionRequest request) {
		// A null service listener makes ResponseListener keep the outcome in its fields, which are
		// read below.
		ResponseListener listener = new ResponseListener(null);
		HttpImpl http = newHttp(request, listener);
		// Not set async, so the reply has been handled by the time this returns.
		http.request(true);
		if (listener.error != null)
			throw new Error("Quizzes service error: " + listener.error);
		return listener.response;
	}

	/**
	 * Returns at once. The listener gets the response on another thread; a failed call reaches it
	 * as a response holding a single ResultError. Every call has its own connection, so the
	 * listeners of chained calls each get their own response.
	 */
	public void executeAsync(QuestionRequest request, QuizzesServiceListener listener) {
		HttpImpl http = newHttp(request, new ResponseListener(listener));
		http.setAsync(true);
		http.request(true);
	}

	/**
	 * The request must be a SerializableImpl; any other QuestionRequest fails the cast.
	 */
	private HttpImpl newHttp(QuestionRequest request, HttpListener listener) {
		QuizzesImpl quizzes = QuizzesImpl.getInstance();
		String url = quizzes.getConfiguration().get("quizzes.service.url") + "/rest";
		String xml = ((SerializableImpl) request).serialize();
		return quizzes.getHttpObject(listener, url, SERVICE_NAME, xml);
	}

	/**
	 * Turns the reply into a response. Without a service listener the outcome is kept for execute.
	 */
	private static class ResponseListener implements HttpListener {

		private QuizzesServiceListener listener;
		QuestionResponse response = null;
		String error = null;

		ResponseListener(QuizzesServiceListener listener) {
			this.listener = listener;
		}

		public void onData(String data) {
			QuestionResponse r;
			try {
				r = QuizzesImpl.getInstance().newResponseFromXml(data);
			} catch (RuntimeException | Error e) {
				onError("Unreadable response: " + e.getMessage());
				return;
			}
			if (listener == null)
				response = r;
			else
				listener.onResponse(r);
		}

		public void onError(String msg) {
			// Keeps error non-null, so execute still sees a failure that came without a message
			// instead of returning a null response.
			if (msg == null)
				msg = "no message";
			if (listener == null) {
				error = msg;
				return;
			}
			// An async caller gets failures as an ordinary response, with the message in the
			// detail of its one ResultError.
			ResultError result = new ResultError();
			result.detail = msg;
			QuestionResponseImpl r = new QuestionResponseImpl();
			r.results = new Array<Result>();
			r.results.push(result);
			listener.onResponse(r);
		}
	}
}
