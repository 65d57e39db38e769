/*
 * Runs Http against a throwaway local server and records the status, data and error callbacks it
 * receives, in the order they are called.
 */
package com.braberex.std;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpTest
{
	/**
	 * Requests path from a local server that answers with handler, and returns the calls the
	 * request made.
	 */
	private static String request(HttpHandler handler, String path, boolean post) throws Exception
	{
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		final StringBuilder events = new StringBuilder();
		try
		{
			Http http = new Http("http://127.0.0.1:" + server.getAddress().getPort() + path)
			{
				public void onData(String data) { events.append("data:" + data); }
				public void onError(String msg) { events.append("error:" + msg); }
				public void onStatus(int code) { events.append(code + ";"); }
			};
			// The events are returned right after request, so the assertions expect every callback
			// to have run before it returns.
			http.request(post);
		}
		finally
		{
			server.stop(0);
		}
		return events.toString();
	}

	@Test
	public void reportsStatusBeforeTheErrorBody() throws Exception
	{
		// The 404 status is reported first, and then the response body goes to onError rather than
		// onData.
		assertEquals("404;error:missing", request(exchange -> {
			byte[] body = "missing".getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}, "/x", true));
	}

	@Test
	public void getKeepsTheUrlAndReadsTheCharsetOfTheContentType() throws Exception
	{
		assertEquals("200;data:fixed=1 caf\u00e9", request(exchange -> {
			// The body is sent in ISO-8859-1, as the header declares, so é arrives intact only if
			// the client decodes with that charset.
			byte[] body = (exchange.getRequestURI().getRawQuery() + " caf\u00e9").getBytes("ISO-8859-1");
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=ISO-8859-1");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		}, "/get?fixed=1", false));
	}
}
