/*
 * Stand-in for the remote quiz service that QuizzesServiceImpl reaches at quizzes.service.url (grading,
 * variables, featured assertions, translation). That service cannot be had here, so this is a small
 * HTTP server on this machine that computes plain answers from each request it gets:
 *   POST <base>/rest         a request XML (QuizzesImpl.newRequestFromXml), answered with a
 *                            QuestionResponseImpl: one Result per process, or a ResultError.
 *                            Only syntax and equivalence assertions are checked (check_* assertions
 *                            and assertion parameters are not), and variables are plain arithmetic.
 *                            Equivalence compares the answers' MathML structure (token text, and the
 *                            other elements with their children; mrow, white space and brackets round a
 *                            lone number aside), with the algorithm's values put for the variables of
 *                            the correct answer.
 *   GET/POST <base>/grammar/{Math,Graphic,String}?...&json=true
 *                            {"reservedWords":[...],"measureUnits":[...]}
 *   POST /telemetry          what util.telemetry.TelemetryServiceImpl sends; answered 200.
 *   /editor/..., /graph/plot.png, /launcher/...
 *                            the outside editor, graph and CAS launcher services (EditorGraphStandIn,
 *                            CasLauncherStandIn): quizzes.editor.url, quizzes.graph.url and
 *                            quizzes.braberexlauncher.url = http://localhost:<port>/editor, /graph, /launcher.
 * The base is /quizzes, so quizzes.service.url = http://localhost:<port>/quizzes and
 * quizzes.telemetry.url = http://localhost:<port>/telemetry.
 * Run: java -cp target/classes com.braberex.quizzes.standin.QuizzesServiceStandIn [port] (default 8080)
 */
package com.braberex.quizzes.standin;

import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.impl.Answer;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.AssertionCheckImpl;
import com.braberex.quizzes.impl.CorrectAnswer;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.ProcessGetCheckAssertions;
import com.braberex.quizzes.impl.ProcessGetFeaturedAssertions;
import com.braberex.quizzes.impl.ProcessGetFeaturedSyntaxAssertions;
import com.braberex.quizzes.impl.ProcessGetTranslation;
import com.braberex.quizzes.impl.ProcessGetVariables;
import com.braberex.quizzes.impl.ProcessStoreQuestion;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionRequestImpl;
import com.braberex.quizzes.impl.QuestionResponseImpl;
import com.braberex.quizzes.impl.QuizzesEnumUtils;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.Result;
import com.braberex.quizzes.impl.ResultError;
import com.braberex.quizzes.impl.ResultGetCheckAssertions;
import com.braberex.quizzes.impl.ResultGetFeaturedAssertions;
import com.braberex.quizzes.impl.ResultGetFeaturedSyntaxAssertions;
import com.braberex.quizzes.impl.ResultGetTranslation;
import com.braberex.quizzes.impl.ResultGetVariables;
import com.braberex.quizzes.impl.ResultStoreQuestion;
import com.braberex.quizzes.impl.UserData;
import com.braberex.quizzes.impl.Variable;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Xml;
import com.braberex.util.json.JSon;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.WXmlUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.MathContext;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuizzesServiceStandIn {

	public static final String BASE_PATH = "/quizzes";
	public static final String TELEMETRY_PATH = "/telemetry";
	public static final String EDITOR_PATH = "/editor";
	public static final String GRAPH_PATH = "/graph";
	public static final String LAUNCHER_PATH = "/launcher";
	private static final Pattern VARIABLE = Pattern.compile("#([A-Za-z_][A-Za-z0-9_]*)");

	private HttpServer server;
	private ExecutorService executor;

	/**
	 * Port 0 takes a free port.
	 */
	public QuizzesServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext(BASE_PATH + "/rest", this::rest);
		server.createContext(BASE_PATH + "/grammar/", this::grammar);
		server.createContext(TELEMETRY_PATH, this::telemetry);
		server.createContext(EDITOR_PATH + "/", EditorGraphStandIn::editor);
		server.createContext(GRAPH_PATH + "/plot.png", EditorGraphStandIn::plot);
		server.createContext(LAUNCHER_PATH + "/", new CasLauncherStandIn()::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String getServiceUrl() {
		return "http://localhost:" + getPort() + BASE_PATH;
	}

	public static void main(String[] args) throws IOException {
		QuizzesServiceStandIn standIn = new QuizzesServiceStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		standIn.start();
		System.out.println("Quiz service stand-in: quizzes.service.url=" + standIn.getServiceUrl()
				+ " quizzes.telemetry.url=http://localhost:" + standIn.getPort() + TELEMETRY_PATH);
	}

	// HTTP

	private void rest(HttpExchange exchange) throws IOException {
		reply(exchange, 200, "text/xml; charset=UTF-8", process(body(exchange)));
	}

	private void grammar(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String syntax = path.substring(path.lastIndexOf('/') + 1);
		if (!syntax.equals("Math") && !syntax.equals("Graphic") && !syntax.equals("String")) {
			reply(exchange, 404, "text/plain; charset=UTF-8", "Unknown grammar " + syntax);
			return;
		}
		Map<String, String> params = params(exchange);
		Array<Object> reservedWords = new Array<Object>();
		Array<Object> measureUnits = new Array<Object>();
		// Math and graphic input read math: its function and constant names are reserved, and the
		// units are the measure units; each list is the parameter sent or the math syntax default.
		if (!syntax.equals("String")) {
			addList(reservedWords, param(params, "functions"));
			addList(reservedWords, param(params, "constants"));
			addList(measureUnits, param(params, "units"));
		}
		Hash<Object> json = new Hash<Object>();
		json.set("reservedWords", reservedWords);
		json.set("measureUnits", measureUnits);
		reply(exchange, 200, "application/json; charset=UTF-8", JSon.encode(json));
	}

	private void telemetry(HttpExchange exchange) throws IOException {
		// The body is only drained and nothing is recorded. Every post gets 200 with an empty JSON
		// object, whatever it holds, where the telemetry service keeps what it is sent.
		body(exchange);
		reply(exchange, 200, "application/json; charset=UTF-8", "{}");
	}

	static String body(HttpExchange exchange) throws IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
		reply(exchange, status, contentType, text.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/**
	 * The query's parameters and those of a form-encoded body.
	 */
	static Map<String, String> params(HttpExchange exchange) throws IOException {
		Map<String, String> params = formDecode(exchange.getRequestURI().getRawQuery());
		params.putAll(formDecode(body(exchange)));
		return params;
	}

	private static Map<String, String> formDecode(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query == null)
			return params;
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	private static void addList(Array<Object> list, String commaSeparated) {
		if (commaSeparated != null)
			for (String word : commaSeparated.split(","))
				if (!word.trim().isEmpty())
					list.push(word.trim());
	}

	private static String param(Map<String, String> params, String name) {
		String value = params.get(name);
		return value != null ? value : Assertion.getParameterDefaultValue("syntax_math", name);
	}

	// Requests

	/**
	 * Answers a request XML with the response XML: one result per process of the request, in the
	 * same order. A request that cannot be read gets a single ResultError, and so does a process
	 * that fails.
	 */
	public static String process(String xml) {
		QuestionResponseImpl response = new QuestionResponseImpl();
		QuestionRequestImpl request;
		try {
			request = QuizzesImpl.getInstance().newRequestFromXml(xml);
		} catch (RuntimeException | Error e) {
			response.results.push(error("request", "Unreadable request: " + e.getMessage()));
			return response.serialize();
		}
		QuestionImpl question = request.question == null ? null : request.question.getImpl();
		for (SerializableImpl process : request.processes) {
			try {
				response.results.push(run(process, question, request.userData));
			} catch (RuntimeException | Error e) {
				response.results.push(error("process", e.toString()));
			}
		}
		return response.serialize();
	}

	private static Result run(SerializableImpl process, QuestionImpl question, UserData userData) {
		if (process instanceof ProcessGetCheckAssertions)
			return checkAssertions(question, userData);
		if (process instanceof ProcessGetVariables)
			return variables(question, (ProcessGetVariables) process);
		if (process instanceof ProcessGetFeaturedSyntaxAssertions)
			return featuredSyntaxAssertions(question);
		if (process instanceof ProcessGetFeaturedAssertions)
			return featuredAssertions(question);
		if (process instanceof ProcessGetTranslation)
			return translation(question, ((ProcessGetTranslation) process).lang);
		if (process instanceof ProcessStoreQuestion)
			return storeQuestion(question);
		return error("process", "Unknown process " + process.getClass().getSimpleName());
	}

	private static ResultError error(String type, String detail) {
		ResultError error = new ResultError();
		error.type = type;
		error.detail = detail;
		return error;
	}

	/**
	 * Syntax assertions pass (1) for each of their user answers that is not empty. Equivalence
	 * assertions pass when the user answer has the same normal form as its correct answer, whose
	 * variables take the values of the question's algorithm; equivalent_all passes for any answer
	 * that is not empty.
	 */
	private static ResultGetCheckAssertions checkAssertions(QuestionImpl question, UserData userData) {
		ResultGetCheckAssertions result = new ResultGetCheckAssertions();
		Map<String, Double> values = evaluate(question.getAlgorithm());
		for (Assertion a : question.assertions) {
			if (a.isSyntactic()) {
				for (String answerId : a.getAnswers())
					result.checks.push(check(a, a.getCorrectAnswer(), answerId,
							normalise(userAnswer(userData, answerId), null).isEmpty() ? 0 : 1));
			} else if (a.isEquivalence()) {
				String user = normalise(userAnswer(userData, a.getAnswer()), null);
				String correct = normalise(correctAnswer(question, a.getCorrectAnswer()), values);
				boolean pass = a.name.equals("equivalent_all") ? !user.isEmpty() : !user.isEmpty() && user.equals(correct);
				result.checks.push(check(a, a.getCorrectAnswer(), a.getAnswer(), pass ? 1 : 0));
			}
		}
		return result;
	}

	private static AssertionCheckImpl check(Assertion a, String correctAnswer, String answer, double value) {
		AssertionCheckImpl check = new AssertionCheckImpl();
		check.assertion = a.name;
		check.correctAnswer = correctAnswer;
		check.answer = answer;
		check.value = value;
		return check;
	}

	private static String userAnswer(UserData userData, String id) {
		if (userData != null && userData.answers != null)
			for (Answer answer : userData.answers)
				if (answer.id != null && answer.id.equals(id))
					return answer.content;
		return null;
	}

	private static String correctAnswer(QuestionImpl question, String id) {
		if (question.correctAnswers != null)
			for (CorrectAnswer answer : question.correctAnswers)
				if (answer.id != null && answer.id.equals(id))
					return answer.content;
		return null;
	}

	/**
	 * The answer as text that keeps its MathML structure (see form), with the values put for its
	 * "#name" variables when values are given, white space dropped, and the brackets round a lone
	 * number dropped (the library puts them round each value it expands).
	 */
	private static String normalise(String content, Map<String, Double> values) {
		if (content == null)
			return "";
		String text = MathContent.TYPE_MATHML.equals(MathContent.getMathType(content))
				? form(WXmlUtils.getDocumentElement(WXmlUtils.safeParseXML(content))) : content;
		StringBuffer sb = new StringBuffer();
		Matcher m = VARIABLE.matcher(text);
		while (m.find()) {
			Double value = values == null ? null : values.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? m.group() : number(value)));
		}
		m.appendTail(sb);
		return sb.toString().replaceAll("[\\s\u00A0]+", "").replaceAll("\\((-?[0-9.]+)\\)", "$1");
	}

	/**
	 * A token element gives its text, math and mrow the forms of their children, any other element
	 * its name and the form of each child in braces (msqrt{2}).
	 */
	private static String form(Xml element) {
		Array<Xml> children = WXmlUtils.getElements(element);
		if (children.length() == 0)
			return WXmlUtils.getText(element);
		boolean row = element.nodeName.equals("math") || element.nodeName.equals("mrow");
		StringBuilder sb = new StringBuilder(row ? "" : element.nodeName);
		for (Xml child : children)
			sb.append(row ? form(child) : "{" + form(child) + "}");
		return sb.toString();
	}

	/**
	 * Each requested name the algorithm defines, in the requested format.
	 */
	private static ResultGetVariables variables(QuestionImpl question, ProcessGetVariables process) {
		ResultGetVariables result = new ResultGetVariables();
		Map<String, Double> values = evaluate(question.getAlgorithm());
		for (String name : process.names.split(",")) {
			Double value = values.get(name.trim());
			if (value == null)
				continue;
			Variable variable = new Variable();
			variable.name = name.trim();
			variable.type = process.type;
			variable.content = process.type.equals("mathml") ? mathml(value) : number(value);
			result.variables.push(variable);
		}
		return result;
	}

	/**
	 * The syntax each correct answer needs: graphic for a construction, otherwise the question's
	 * own syntax for that answer (math when it has none). A math syntax features the parameters
	 * the question sets and those with a default, each with its value.
	 */
	private static ResultGetFeaturedSyntaxAssertions featuredSyntaxAssertions(QuestionImpl question) {
		ResultGetFeaturedSyntaxAssertions result = new ResultGetFeaturedSyntaxAssertions();
		Map<String, Assertion> featured = new LinkedHashMap<String, Assertion>();
		for (CorrectAnswer ca : question.correctAnswers) {
			Assertion own = syntaxOf(question, ca.id);
			String name = MathContent.TYPE_CONSTRUCTION.equals(ca.type) ? "syntax_graphic" : own != null ? own.name : "syntax_math";
			Assertion a = featured.get(name);
			if (a == null) {
				a = new Assertion();
				a.name = name;
				if (name.equals("syntax_math") || name.equals("syntax_expression"))
					for (SyntaxParameterName p : SyntaxParameterName.values()) {
						String param = QuizzesEnumUtils.syntaxParameterName2String(p);
						String value = own != null && own.getParam(param) != null ? own.getParam(param)
								: Assertion.getParameterDefaultValue("syntax_math", param);
						if (value != null)
							a.setParam(param, value);
					}
				featured.put(name, a);
			}
			a.addCorrectAnswer(ca.id);
			if (own != null)
				for (String answerId : own.getAnswers())
					a.addAnswer(answerId);
		}
		for (Assertion a : featured.values())
			result.assertions.push(a);
		return result;
	}

	/**
	 * One comparison per correct answer: graphic for a construction, literal under a string
	 * syntax, symbolic otherwise.
	 */
	private static ResultGetFeaturedAssertions featuredAssertions(QuestionImpl question) {
		ResultGetFeaturedAssertions result = new ResultGetFeaturedAssertions();
		for (CorrectAnswer ca : question.correctAnswers) {
			Assertion own = syntaxOf(question, ca.id);
			Assertion a = new Assertion();
			a.name = MathContent.TYPE_CONSTRUCTION.equals(ca.type) ? "equivalent_graphic"
					: own != null && own.name.equals("syntax_string") ? "equivalent_literal" : "equivalent_symbolic";
			a.correctAnswer = ca.id;
			a.answer = own != null && own.getAnswers().length > 0 ? own.getAnswer() : null;
			result.assertions.push(a);
		}
		return result;
	}

	private static Assertion syntaxOf(QuestionImpl question, String correctAnswerId) {
		for (Assertion a : question.assertions)
			if (a.isSyntactic() && a.hasCorrectAnswer(correctAnswerId))
				return a;
		return null;
	}

	/**
	 * The CAS session with the language set on its session tag. Names are not translated.
	 */
	private static ResultGetTranslation translation(QuestionImpl question, String lang) {
		ResultGetTranslation result = new ResultGetTranslation();
		String session = question.braberexCasSession;
		int begin = session == null ? -1 : session.indexOf("<session");
		if (begin >= 0) {
			int end = session.indexOf('>', begin);
			String tag = session.substring(begin, end);
			String newTag = tag.matches("(?s).*\\slang=\"[^\"]*\".*") ? tag.replaceFirst("(\\slang=\")[^\"]*\"", "$1" + Matcher.quoteReplacement(lang) + "\"")
					: tag + " lang=\"" + lang + "\"";
			session = session.substring(0, begin) + newTag + session.substring(end);
		}
		result.braberexCasSession = session;
		return result;
	}

	/**
	 * The id is derived from the question XML, so the same question gets the same id.
	 */
	private static ResultStoreQuestion storeQuestion(QuestionImpl question) {
		ResultStoreQuestion result = new ResultStoreQuestion();
		result.id = UUID.nameUUIDFromBytes(question.serialize().getBytes(StandardCharsets.UTF_8)).toString();
		return result;
	}

	// Algorithm

	/**
	 * Values of the assignments "name = expression" of the algorithm, in order. An expression has
	 * numbers, names assigned before, + - * / ^ and parentheses. In a CAS session (XML) each math
	 * element is a line; other lines, and assignments that cannot be evaluated, are skipped.
	 */
	private static Map<String, Double> evaluate(String algorithm) {
		Map<String, Double> values = new HashMap<String, Double>();
		if (algorithm == null)
			return values;
		String text = algorithm;
		if (text.indexOf('<') >= 0) {
			text = text.replaceAll("<mspace[^>]*newline[^>]*>|</?math[^>]*>", "\n").replaceAll("<[^>]*>", "");
			text = text.replace("&lt;", "<").replace("&gt;", ">").replace("&#xA0;", " ").replace("&#x2212;", "-")
					.replace("&#xB7;", "*").replace("&#xD7;", "*").replace("&amp;", "&");
		}
		for (String line : text.split("[\n;]")) {
			int eq = line.indexOf('=');
			if (eq < 0)
				continue;
			String name = line.substring(0, eq).trim();
			if (!name.matches("[A-Za-z_][A-Za-z_0-9]*"))
				continue;
			try {
				double value = new Expression(line.substring(eq + 1), values).parse();
				if (Double.isFinite(value))
					values.put(name, value);
			} catch (IllegalArgumentException e) {
				// Not plain arithmetic on known names: skipped.
			}
		}
		return values;
	}

	private static String number(double value) {
		return new BigDecimal(value).round(new MathContext(12)).stripTrailingZeros().toPlainString();
	}

	private static String mathml(double value) {
		String n = number(Math.abs(value));
		return value < 0 ? "<math><mo>-</mo><mn>" + n + "</mn></math>" : "<math><mn>" + n + "</mn></math>";
	}

	/**
	 * Recursive-descent evaluation of one arithmetic expression.
	 */
	private static class Expression {
		private final String s;
		private final Map<String, Double> names;
		private int pos = 0;

		Expression(String s, Map<String, Double> names) {
			this.s = s.replace('\u2212', '-').replace('\u00B7', '*').replace('\u00D7', '*').replace('\u00F7', '/');
			this.names = names;
		}

		double parse() {
			double v = sum();
			if (peek() != 0)
				throw new IllegalArgumentException("Unexpected " + peek());
			return v;
		}

		private char peek() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
			return pos < s.length() ? s.charAt(pos) : 0;
		}

		private double sum() {
			double v = product();
			for (char c = peek(); c == '+' || c == '-'; c = peek()) {
				pos++;
				v = c == '+' ? v + product() : v - product();
			}
			return v;
		}

		private double product() {
			double v = unary();
			for (char c = peek(); c == '*' || c == '/'; c = peek()) {
				pos++;
				v = c == '*' ? v * unary() : v / unary();
			}
			return v;
		}

		private double unary() {
			if (peek() == '-') {
				pos++;
				return -unary();
			}
			double v = atom();
			if (peek() == '^') {
				pos++;
				v = Math.pow(v, unary());
			}
			return v;
		}

		private double atom() {
			char c = peek();
			int start = pos;
			if (c == '(') {
				pos++;
				double v = sum();
				if (peek() != ')')
					throw new IllegalArgumentException("Missing )");
				pos++;
				return v;
			}
			if (Character.isDigit(c) || c == '.') {
				while (pos < s.length() && (Character.isDigit(s.charAt(pos)) || s.charAt(pos) == '.'))
					pos++;
				return Double.parseDouble(s.substring(start, pos));
			}
			if (Character.isLetter(c) || c == '_') {
				while (pos < s.length() && (Character.isLetterOrDigit(s.charAt(pos)) || s.charAt(pos) == '_'))
					pos++;
				Double v = names.get(s.substring(start, pos));
				if (v == null)
					throw new IllegalArgumentException("Unknown name " + s.substring(start, pos));
				return v;
			}
			throw new IllegalArgumentException("Unexpected " + c);
		}
	}
}
