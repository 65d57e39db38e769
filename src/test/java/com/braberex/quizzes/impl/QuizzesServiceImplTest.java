/*
 * Starts an HTTP server on a free local port. Its one handler records the method, content type,
 * referer and body of each request, then answers with the status and body held in static fields.
 * The shared configuration's service URL and referer are pointed at that server before the tests
 * and restored afterwards. Tests set reply and status before calling the service and read received
 * afterwards. These fields are volatile because the handler runs on the server's threads while the
 * test thread reads them.
 */
package com.braberex.quizzes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.QuizzesService;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * The service client against a small HTTP server on this machine.
 */
public class QuizzesServiceImplTest {

	static HttpServer server;
	/**
	 * The configuration values in place before the tests, put back in stop.
	 */
	static String oldUrl;
	static String oldReferer;
	static volatile int status = 200;
	static volatile String reply;
	static volatile String received;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system choose a free port. The chosen port is read back when the service
		// URL is built below.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// The client posts to the configured ".../quizzes" URL with "/rest" appended, which is why
		// the handler is registered at this path.
		server.createContext("/quizzes/rest", exchange -> {
			received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ exchange.getRequestHeaders().getFirst("Referer") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = reply.getBytes(StandardCharsets.UTF_8);
			// The content length is the byte count of the UTF-8 reply, not its character count.
			exchange.sendResponseHeaders(status, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Configuration config = QuizzesImpl.getInstance().getConfiguration();
		oldUrl = config.get("quizzes.service.url");
		oldReferer = config.get("quizzes.referer.url");
		config.set("quizzes.service.url", "http://localhost:" + server.getAddress().getPort() + "/quizzes");
		config.set("quizzes.referer.url", "http://localhost/test");
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		Configuration config = QuizzesImpl.getInstance().getConfiguration();
		config.set("quizzes.service.url", oldUrl);
		config.set("quizzes.referer.url", oldReferer);
	}

	/**
	 * A request with only a getVariables process for a and b as text, so the posted XML has no
	 * question element.
	 */
	private static QuestionRequestImpl variablesRequest() {
		QuestionRequestImpl request = new QuestionRequestImpl();
		request.variables(new String[] { "a", "b" }, "text");
		return request;
	}

	@Test
	public void executePostsTheRequestXmlAndReadsTheResponse() {
		reply = "<processQuestionResult><results><getVariablesResult><variables>"
				+ "<variable name=\"a\" type=\"text\">3</variable></variables></getVariablesResult></results></processQuestionResult>";
		QuizzesService service = QuizzesImpl.getInstance().getQuizzesService();
		QuestionResponseImpl response = (QuestionResponseImpl) service.execute(variablesRequest());

		// The client POSTs text/xml declared as UTF-8, sends the configured referer, and uses the
		// request's XML as the body.
		assertEquals("POST text/xml; charset=UTF-8 http://localhost/test "
				+ "<processQuestion><processes><getVariables names=\"a,b\" type=\"text\"/></processes></processQuestion>", received);
		// The variable's value is read from the element's text content.
		Variable a = ((ResultGetVariables) response.results.$(0)).variables.$(0);
		assertEquals("a", a.name);
		assertEquals("3", a.content);
	}

	@Test(timeout = 20000)
	public void aReplyOtherThan200IsAnError() throws Exception {
		// status is shared with the other test, so the finally block puts back 200.
		status = 500;
		reply = "boom";
		try {
			QuizzesService service = QuizzesImpl.getInstance().getQuizzesService();
			// More failures than connections: each failure frees its connection.
			for (int i = 0; i <= MaxConnectionsHttpImpl.MAX_CONNECTIONS; i++) {
				try {
					service.execute(variablesRequest());
					fail();
				} catch (Error e) {
					// The Error message carries the server's reply body.
					assertTrue(e.getMessage(), e.getMessage().contains("boom"));
				}
			}

			// Asynchronous listeners have no error callback: the error comes as a response.
			final BlockingQueue<QuestionResponse> responses = new ArrayBlockingQueue<QuestionResponse>(1);
			// The queue of capacity 1 carries the response from the callback's thread to the test
			// thread. poll returns null if nothing arrives within 10 seconds.
			service.executeAsync(variablesRequest(), response -> responses.add(response));
			QuestionResponseImpl response = (QuestionResponseImpl) responses.poll(10, TimeUnit.SECONDS);
			// The failed call becomes a ResultError whose detail is the reply body.
			assertEquals("boom", ((ResultError) response.results.$(0)).detail);
		} finally {
			status = 200;
		}
	}
}
