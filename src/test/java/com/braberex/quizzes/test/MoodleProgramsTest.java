package com.braberex.quizzes.test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.braberex.quizzes.standin.QuizzesServiceStandIn;
import com.braberex.quizzes.test.moodle.MoodleAssertionDeductionTest;
import com.braberex.quizzes.test.moodle.MoodleAttemptTest;
import com.sun.net.httpserver.HttpServer;

/**
 * Runs the Moodle programs on the shipped export (src/test/resources/moodle) against the stand-in
 * quiz service. The programs report per question on standard output and under results/.
 * MoodleAssertionDeductionTest.main sets quizzes.service.url to http://localhost:8080/quizzes
 * itself, so its tests serve on port 8080.
 */
public class MoodleProgramsTest {

	/**
	 * Relative paths, resolved against the working directory, as is results/ below: the tests must
	 * run from the project root.
	 */
	private static final String QUESTIONS = "src/test/resources/moodle/questions";
	private static final String ATTEMPTS = "src/test/resources/moodle/attempts";

	private static QuizzesServiceStandIn service;

	@BeforeClass
	public static void startService() throws Exception {
		// This instance takes a free port; the tests below bind 8080 separately, so that port must
		// be free.
		service = new QuizzesServiceStandIn(0);
		service.start();
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	/**
	 * Standard output of the run (also still printed).
	 */
	private static String output(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// Copies each byte both to the capture and to the real output. With autoflush on, nothing
		// is held back if the run throws.
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				captured.write(b);
				out.write(b);
			}
		}, true));
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		return new String(captured.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String report(String name) throws Exception {
		// Reads the reports the programs write under results/.
		return new String(Files.readAllBytes(Paths.get("results", name + ".txt")), StandardCharsets.UTF_8);
	}

	@Test
	public void questionTestGradesTheShortAnswerQuestions() {
		String out = output(() -> MoodleQuestionTest.main(new String[] { QUESTIONS, service.getServiceUrl() }));
		// The text answer is graded; the MathML one is graded and checked against the toolbar.
		assertTrue(out, out.contains("1.1 Sum of variables: ok 0/1"));
		assertTrue(out, out.contains("1.2 One half: ok 0/2"));
	}

	@Test
	public void attemptTestReplaysShortAnswerAndClozeAttempts() {
		String out = output(() -> MoodleAttemptTest.main(new String[] { QUESTIONS, ATTEMPTS, service.getServiceUrl() }));
		assertTrue(out, out.contains("sum-right: ok 0/1"));
		// The cloze parts are read from the subquestions: a variable part and a multichoice part.
		assertTrue(out, out.contains("cloze-right: ok 0/1"));
		assertTrue(out, out.contains("cloze-wrong-colour: ok 0/1"));
	}

	@Test
	public void assertionDeductionReportsEveryQuestion() throws Exception {
		// Stopped in finally so that the next test can bind 8080 again.
		QuizzesServiceStandIn local = new QuizzesServiceStandIn(8080);
		local.start();
		try {
			MoodleAssertionDeductionTest.main(new String[] { QUESTIONS });
		} finally {
			local.stop();
		}
		String syntax = report("syntax-report");
		String assertions = report("assertions-report");
		for (String q : new String[] { "1.1 Sum of variables", "1.2 One half", "1.3 Grey or gray", "2.1 Cloze" }) {
			assertTrue(syntax, syntax.contains("Question " + q + ": Took"));
			assertTrue(assertions, assertions.contains("Question " + q + ": Took"));
		}
	}

	/**
	 * A service that answers the featured syntax calls and fails the featured assertions calls.
	 */
	@Test
	public void failedAssertionDeductionIsNotTimed() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8080), 0);
		server.createContext("/quizzes/rest", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean fail = body.contains("getFeaturedAssertions");
			byte[] reply = (fail ? "down" : QuizzesServiceStandIn.process(body)).getBytes(StandardCharsets.UTF_8);
			// The length is the UTF-8 byte count, not the string length.
			exchange.sendResponseHeaders(fail ? 500 : 200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		try {
			MoodleAssertionDeductionTest.main(new String[] { QUESTIONS });
		} finally {
			server.stop(0);
		}
		String assertions = report("assertions-report");
		assertTrue(assertions, assertions.contains("Failed assertions deduction request for question: 2.1 Cloze"));
		// No "Took" anywhere means no question's assertions request was timed, while the syntax
		// report below still is.
		assertFalse(assertions, assertions.contains("Took"));
		assertTrue(report("syntax-report").contains("Question 2.1 Cloze: Took"));
	}
}
