package com.braberex.std;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;

public class HttpTest
{
	@Test
	public void reportsStatusBeforeTheErrorBody() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "missing".getBytes("UTF-8");
			exchange.sendResponseHeaders(404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		final StringBuilder events = new StringBuilder();
		try
		{
			Http http = new Http("http://127.0.0.1:" + server.getAddress().getPort() + "/x")
			{
				public void onData(String data) { events.append("data:" + data); }
				public void onError(String msg) { events.append("error:" + msg); }
				public void onStatus(int code) { events.append(code + ";"); }
			};
			http.request(true);
		}
		finally
		{
			server.stop(0);
		}
		assertEquals("404;error:missing", events.toString());
	}
}
