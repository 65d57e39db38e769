/*
 * Drives ServiceRouter.service with JDK dynamic proxies acting as HttpServletRequest and
 * HttpServletResponse. A com.sun.net.httpserver server on a free localhost port answers the quiz
 * and graph URLs, and each of its handlers records the body and Content-Type it received in the
 * shared received map. startServer points quizzes.service.url and quizzes.graph.url at that
 * server, and stopServer or finally blocks put the earlier settings back. Whenever a test changes
 * these settings it also sets the static ServiceRouter.router to null. The Sent object collects
 * what the router wrote: headers, body bytes, and the status and message from sendError.
 */
package com.braberex.quizzes.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.standin.QuizzesServiceStandIn;
import com.braberex.std.Hash;
import com.braberex.system.Downloader;
import com.braberex.system.Storage;
import com.braberex.system.service.HttpRequest;
import com.braberex.system.service.HttpResponse;
import com.braberex.util.json.JSon;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.ReadListener;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/**
 * Every route of ServiceRouter over fake servlet objects; a small HTTP server stands in for the
 * quiz and graph services and records what it received.
 */
public class ServiceRouterTest {

	static HttpServer server;
	/**
	 * Hold the settings found before startServer so that stopServer can put them back.
	 */
	static String serviceUrl, graphUrl;
	/**
	 * Shared by all tests and never cleared. Keys are request paths, plus "<path> type" for the
	 * Content-Type header that path received.
	 */
	static Map<String, String> received = new HashMap<String, String>();
	/**
	 * Served as the body of /graph/plot.png and compared byte for byte. Some of its values are not
	 * valid UTF-8, so any detour through a string would change them.
	 */
	static final byte[] PNG = { (byte) 0x89, 'P', 'N', 'G', (byte) 0xff, 0, (byte) 0xe9 };

	@BeforeClass
	public static void startServer() throws IOException {
		// Port 0 lets the system pick a free port, and a backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		reply("/quizzes/rest", "<processQuestionResult><result/></processQuestionResult>".getBytes(StandardCharsets.UTF_8), "application/xml");
		reply("/quizzes/grammar/Math", "{\"reservedWords\":[\"sin\",\"cos\"]}".getBytes(StandardCharsets.UTF_8), "application/json");
		reply("/graph/plot.png", PNG, "image/png");
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		serviceUrl = QuizzesImpl.getInstance().getConfiguration().get("quizzes.service.url");
		graphUrl = QuizzesImpl.getInstance().getConfiguration().get("quizzes.graph.url");
		QuizzesImpl.getInstance().getConfiguration().set("quizzes.service.url", base + "/quizzes");
		QuizzesImpl.getInstance().getConfiguration().set("quizzes.graph.url", base + "/graph");
		// Runs after the URLs are set, so the router is not left as it was before the settings
		// changed.
		ServiceRouter.router = null;
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		QuizzesImpl.getInstance().getConfiguration().set("quizzes.service.url", serviceUrl);
		QuizzesImpl.getInstance().getConfiguration().set("quizzes.graph.url", graphUrl);
		ServiceRouter.router = null;
	}

	static void reply(String path, final byte[] body, final String type) {
		// HttpServer contexts match by path prefix, so each key is the full path that was
		// requested. Every handler reads the whole request body before it replies 200 with the
		// fixed body and content type.
		server.createContext(path, exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			received.put(exchange.getRequestURI().getPath(), new String(in, StandardCharsets.UTF_8));
			received.put(exchange.getRequestURI().getPath() + " type", exchange.getRequestHeaders().getFirst("Content-Type"));
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
	}

	/** What the fake servlet response was given. */
	static class Sent {
		Map<String, String> headers = new HashMap<String, String>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		/**
		 * Stays 200 unless sendError is called, and message stays null until then.
		 */
		int status = 200;
		String message;

		String text() {
			return new String(body.toByteArray(), StandardCharsets.UTF_8);
		}
	}

	static HttpServletRequest request(final Map<String, String> params, final String contentType, final byte[] content) {
		return (HttpServletRequest) Proxy.newProxyInstance(ServiceRouterTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "getParameter": return params.get(args[0]);
			case "getParameterNames": return Collections.enumeration(params.keySet());
			case "getRequestURL": return new StringBuffer("http://localhost/service");
			case "getContentType": return contentType;
			// -1 signals that the request has no body, which is the case for route's plain
			// parameter requests.
			case "getContentLength": return content == null ? -1 : content.length;
			case "getCharacterEncoding": return "utf-8";
			case "getMethod": return "POST";
			case "getInputStream": return inputStream(content);
			default: return null;
			}
		});
	}

	static ServletInputStream inputStream(byte[] content) {
		final InputStream in = new ByteArrayInputStream(content);
		return new ServletInputStream() {
			public int read() throws IOException { return in.read(); }
			public boolean isFinished() { return false; }
			public boolean isReady() { return true; }
			public void setReadListener(ReadListener l) { }
		};
	}

	static HttpServletResponse response(final Sent sent) {
		final ServletOutputStream out = new ServletOutputStream() {
			public void write(int b) { sent.body.write(b); }
			public boolean isReady() { return true; }
			public void setWriteListener(WriteListener l) { }
		};
		// The writer wraps the same stream as getOutputStream, so both end up in sent.body. Text
		// from the writer arrives only once it is flushed, for example through flushBuffer.
		final PrintWriter writer = new PrintWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8));
		return (HttpServletResponse) Proxy.newProxyInstance(ServiceRouterTest.class.getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
			switch (method.getName()) {
			case "setHeader": sent.headers.put((String) args[0], (String) args[1]); return null;
			case "getHeader": return sent.headers.get(args[0]);
			case "sendError": sent.status = (Integer) args[0]; sent.message = (String) args[1]; return null;
			case "getOutputStream": return out;
			case "getWriter": return writer;
			case "flushBuffer": writer.flush(); return null;
			default: return null;
			}
		});
	}

	static Sent route(String... keyValues) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// Takes key, value pairs in order, so an odd number of arguments throws. LinkedHashMap
		// keeps that order for getParameterNames.
		for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
		return route(params);
	}

	static Sent route(Map<String, String> params) {
		Sent sent = new Sent();
		// The request has no content type and no body, so the router sees the parameters alone.
		new ServiceRouter().service(new HttpRequest(request(params, null, null)), new HttpResponse(response(sent)));
		return sent;
	}

	@Test
	public void echoSendsTheDataBackAsAnAttachment() {
		Sent sent = route("service", "echo", "data", "a,b\n1,2", "filename", "table \"1\".txt");
		assertEquals("a,b\n1,2", sent.text());
		assertEquals("text/plain", sent.headers.get("Content-Type"));
		// The double quotes in the filename are expected as underscores inside the quoted
		// filename.
		assertEquals("attachment; filename=\"table _1_.txt\"", sent.headers.get("Content-Disposition"));
	}

	/**
	 * The studio's export through a proxy: Downloader posts the file to the echo route and saves
	 * the reply in the working directory.
	 */
	@Test
	public void echoReplyIsTheFileDownloaderSaves() {
		// This route stands in front of the router: it decodes the form-encoded body, records the
		// service and filename values, and replies with whatever the router wrote for those
		// parameters.
		server.createContext("/service", exchange -> {
			Map<String, String> params = new LinkedHashMap<String, String>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&"))
				params.put(URLDecoder.decode(pair.split("=")[0], StandardCharsets.UTF_8), URLDecoder.decode(pair.split("=")[1], StandardCharsets.UTF_8));
			received.put("/service", params.get("service") + " " + params.get("filename"));
			byte[] body = route(params).body.toByteArray();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		Hash<String> params = new Hash<String>();
		params.set("service", "echo");
		// The data contains é and &, so it only survives if the form encoding and the UTF-8 round
		// trip both keep it. The reply is expected in echo-saved.xml in the working directory,
		// which is read and deleted before the assertions.
		Downloader.saveFile(null, "http://localhost:" + server.getAddress().getPort() + "/service", "echo-saved.xml", "<a>\u00e9 & b</a>", params);
		Storage file = Storage.newStorage(Storage.getCurrentPath() + "/echo-saved.xml");
		String saved = file.read();
		file.delete();
		assertEquals("echo echo-saved.xml", received.get("/service"));
		assertEquals("<a>\u00e9 & b</a>", saved);
	}

	@Test
	public void quizzesForwardsThePostDataAndReturnsTheServiceResult() {
		String xml = "<processQuestions><processQuestion/></processQuestions>";
		// With rawpostdata=true, postdata must reach /quizzes/rest as the raw body, sent with the
		// text/plain;charset=utf-8 type.
		Sent sent = route("service", "quizzes", "rawpostdata", "true", "postdata", xml);
		assertEquals(xml, received.get("/quizzes/rest"));
		assertEquals("text/plain;charset=utf-8", received.get("/quizzes/rest type"));
		assertEquals("<processQuestionResult><result/></processQuestionResult>", sent.text());
		assertEquals("application/xml", sent.headers.get("Content-Type"));
	}

	@Test
	public void grammarAppendsThePathAndForwardsTheOtherParameters() {
		// The path value is appended to the service URL. Only json=true is expected in the
		// forwarded body, without the service and path parameters.
		Sent sent = route("service", "grammar", "path", "Math", "json", "true");
		assertEquals("json=true", received.get("/quizzes/grammar/Math"));
		assertEquals("{\"reservedWords\":[\"sin\",\"cos\"]}", sent.text());
	}

	@Test
	public void proxiedImageKeepsItsBytes() {
		// A service name that is not a built-in route is expected to be fetched from under
		// quizzes.graph.url, here /graph/plot.png.
		Sent sent = route("service", "plot.png");
		assertArrayEquals(PNG, sent.body.toByteArray());
	}

	/**
	 * The editor, graph and CAS launcher routes reach the services their settings name (the
	 * stand-ins): images keep their bytes, plot.png.base64 asks for text, the launcher gets its path.
	 */
	@Test
	public void editorGraphAndLauncherRoutesReachTheirServices() throws IOException {
		Configuration config = QuizzesImpl.getInstance().getConfiguration();
		String[] keys = { "quizzes.editor.url", "quizzes.graph.url", "quizzes.braberexlauncher.url" };
		String[] paths = { QuizzesServiceStandIn.EDITOR_PATH, QuizzesServiceStandIn.GRAPH_PATH, QuizzesServiceStandIn.LAUNCHER_PATH };
		String[] saved = new String[3];
		QuizzesServiceStandIn standIn = new QuizzesServiceStandIn(0);
		standIn.start();
		for (int i = 0; i < 3; i++) {
			saved[i] = config.get(keys[i]);
			// Points all three settings at a QuizzesServiceStandIn on its own free port, after
			// saving the old values for the finally block.
			config.set(keys[i], "http://localhost:" + standIn.getPort() + paths[i]);
		}
		ServiceRouter.router = null;
		try {
			String mml = "<math><mi>x</mi><mo>+</mo><mn>1</mn></math>";
			// The rendered bytes are checked by their first four bytes and then reused as the
			// expected output of both plot routes.
			byte[] png = route("service", "render", "mml", mml).body.toByteArray();
			assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
			assertArrayEquals(png, route("service", "plot.png").body.toByteArray());
			// The .base64 variant must return text that decodes to exactly the same bytes as
			// plot.png.
			assertArrayEquals(png, Base64.getDecoder().decode(route("service", "plot.png.base64").text()));
			assertEquals("x + 1", route("service", "mathml2accessible", "mml", mml).text());
			// A set followed by a get for session s1 must return the stored value, with the
			// revision read back as the string "2".
			route("service", "braberexlauncher", "path", "set", "session_id", "s1", "revision", "2", "value", "a=5");
			Hash<Object> session = JSon.getHash(JSon.decode(route("service", "braberexlauncher", "path", "get", "session_id", "s1").text()));
			assertEquals("a=5", session.get("value"));
			assertEquals("2", session.get("revision"));
		} finally {
			standIn.stop();
			for (int i = 0; i < 3; i++) config.set(keys[i], saved[i]);
			ServiceRouter.router = null;
		}
	}

	/**
	 * service=url proxies only URLs under a route; an unset setting (the launcher's) allows none.
	 */
	@Test
	public void urlOutsideTheRoutesIsNotAllowed() {
		Configuration config = QuizzesImpl.getInstance().getConfiguration();
		String launcher = config.get("quizzes.braberexlauncher.url");
		// An empty launcher URL is set here, and the test expects that it adds no allowed prefix.
		config.set("quizzes.braberexlauncher.url", "");
		ServiceRouter.router = null;
		try {
			// A URL outside every route is rejected with status 400 and that exact message.
			Sent sent = route("service", "url", "url", "http://localhost:1/telemetry");
			assertEquals(400, sent.status);
			assertEquals("URL not allowed.", sent.message);
			// A URL under the quiz service setting is proxied, and the test server's reply is
			// returned unchanged.
			sent = route("service", "url", "url", "http://localhost:" + server.getAddress().getPort() + "/quizzes/grammar/Math");
			assertEquals("{\"reservedWords\":[\"sin\",\"cos\"]}", sent.text());
		} finally {
			config.set("quizzes.braberexlauncher.url", launcher);
			ServiceRouter.router = null;
		}
	}

	@Test
	public void resourceSendsTheShippedFileWithItsType() throws IOException {
		Sent sent = route("service", "resource", "name", "plotter_loading.png");
		// The body must match the classpath copy of the file byte for byte.
		byte[] expected = ServiceRouterTest.class.getResourceAsStream("/plotter_loading.png").readAllBytes();
		assertArrayEquals(expected, sent.body.toByteArray());
		assertEquals("image/png", sent.headers.get("Content-Type"));
	}

	@Test
	public void resourceOutsideTheServedFilesIsNotFound() {
		for (String name : new String[] { "com/braberex/quizzes/impl/defaults.ini", "configuration.ini", ".." }) {
			Sent sent = route("service", "resource", "name", name);
			// Names outside the served files, including a path to a package file, a settings file
			// and "..", must each get 404. The failure text shows the body that was sent instead.
			assertEquals(name + ": " + sent.text(), 404, sent.status);
		}
		// Walking up with ../ through the cache route must also end in 404.
		assertEquals(404, route("service", "cache", "name", "../pom.xml").status);
	}

	@Test
	public void missingOrUnknownServiceIsABadRequest() {
		// Without a service parameter the router must answer 400 with that message.
		Sent sent = route("data", "x");
		assertEquals(400, sent.status);
		assertEquals("Missing \"service\" parameter.", sent.message);
		sent = route("service", "nothing");
		assertEquals(400, sent.status);
		assertEquals("Service \"nothing\" not found.", sent.message);
	}

	@Test
	public void multipartFieldsAndFilesBecomeParameters() throws Exception {
		// The multipart body uses boundary XX, with one plain field (service=echo) and one file
		// part (data) whose content includes é.
		String body = "--XX\r\nContent-Disposition: form-data; name=\"service\"\r\n\r\necho\r\n"
				+ "--XX\r\nContent-Disposition: form-data; name=\"data\"; filename=\"d.txt\"\r\nContent-Type: text/plain\r\n\r\nuploaded \u00e9\r\n"
				+ "--XX--\r\n";
		Sent sent = new Sent();
		// Goes through JavaServiceProxy.doPost with an empty parameter map, so service and data
		// can only come from the multipart parts, and the echoed text must be the file content.
		new JavaServiceProxy().doPost(request(new HashMap<String, String>(), "multipart/form-data; boundary=XX",
				body.getBytes(StandardCharsets.UTF_8)), response(sent));
		assertEquals("uploaded \u00e9", sent.text());
	}
}
