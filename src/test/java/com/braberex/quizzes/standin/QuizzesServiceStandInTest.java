/*
 * Exercises the quiz service client of the QuizzesImpl singleton against a QuizzesServiceStandIn
 * started once for the class. Each test builds a question and an instance, sends a grade or
 * variables request with execute, and passes the response to update before reading grades or
 * expanded text. The service and referer URLs live in the shared configuration. The error test
 * points the service URL at a port with no listener and sets it back before waiting.
 */
package com.braberex.quizzes.standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.QuestionResponseImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ResultError;

import java.net.ServerSocket;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The service client (QuizzesServiceImpl) against the stand-in quiz service on a free local port.
 */
public class QuizzesServiceStandInTest {

	/**
	 * Built with port 0 and started in start; getServiceUrl then gives the address that every
	 * request goes to.
	 */
	static QuizzesServiceStandIn standIn;
	static QuizzesImpl quizzes = QuizzesImpl.getInstance();
	static Configuration config = quizzes.getConfiguration();

	@BeforeClass
	public static void start() throws Exception {
		standIn = new QuizzesServiceStandIn(0);
		standIn.start();
		config.set("quizzes.service.url", standIn.getServiceUrl());
		config.set("quizzes.referer.url", "http://localhost/test");
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	@Test
	public void gradeRoundTrip() {
		// A math slot and a compound slot: each answer is checked by its own slot's syntax, the compound one by parts.
		Question question = quizzes.newQuestion();
		Slot first = question.addNewSlot();
		AuthorAnswer firstCorrect = first.addNewAuthorAnswer("<math><msqrt><mn>2</mn></msqrt><mi>x</mi></math>");
		Slot second = question.addNewSlot();
		second.setProperty(PropertyName.COMPOUND_ANSWER, "true");
		AuthorAnswer secondCorrect = second.addNewAuthorAnswer("x = 1\ny = 2");
		QuestionInstance instance = quizzes.newQuestionInstance(question);
		// The blanks between the MathML elements differ from the correct answer, yet the grade
		// below is 1.0.
		instance.setSlotAnswer(first, "<math> <msqrt><mn>2</mn></msqrt> <mi>x</mi> </math>");
		instance.setSlotAnswer(second, "x = 1\ny = 3");

		// execute returns the response directly, and the grades are read only after update applies
		// it to the instance.
		instance.update(quizzes.getQuizzesService().execute(quizzes.newGradeRequest(instance)));

		assertEquals(1.0, instance.getGrade(first, firstCorrect), 0);
		// Index 0 is the x = 1 line, which matches, so it grades 1. Index 1 is y = 3 against y =
		// 2, so it grades 0.
		assertEquals(1.0, instance.getCompoundGrade(second, secondCorrect, 0), 0);
		assertEquals(0.0, instance.getCompoundGrade(second, secondCorrect, 1), 0);

		// The MathML structure counts: 2x is not the square root of 2 times x.
		instance.setSlotAnswer(first, "<math><mn>2</mn><mi>x</mi></math>");
		instance.update(quizzes.getQuizzesService().execute(quizzes.newGradeRequest(instance)));
		assertEquals(0.0, instance.getGrade(first, firstCorrect), 0);
	}

	@Test
	public void gradeWithVariables() {
		// Correct answers holding variables are graded with the algorithm's values, whether the library has
		// expanded them (in brackets, after a variables request) or not.
		Question question = quizzes.newQuestion();
		// pay evaluates to 102 and sq to 6^2 = 36, the same values the student answers give.
		question.setAlgorithm("pay = 100 + 2\nsq = 6^2");
		Slot first = question.addNewSlot();
		AuthorAnswer firstCorrect = first.addNewAuthorAnswer("#pay");
		Slot second = question.addNewSlot();
		AuthorAnswer secondCorrect = second.addNewAuthorAnswer("<math><mi>#sq</mi></math>");
		QuestionInstance instance = quizzes.newQuestionInstance(question);
		instance.setSlotAnswer(first, "102");
		instance.setSlotAnswer(second, "<math><mn>36</mn></math>");

		instance.update(quizzes.getQuizzesService().execute(quizzes.newGradeRequest(instance)));
		assertEquals(1.0, instance.getGrade(first, firstCorrect), 0);
		assertEquals(1.0, instance.getGrade(second, secondCorrect), 0);

		// The variables request lets the library expand #pay and #sq in the correct answers, and
		// grading again must still give 1.0 for both slots.
		instance.update(quizzes.getQuizzesService().execute(quizzes.newVariablesRequestWithQuestionData(null, instance)));
		instance.update(quizzes.getQuizzesService().execute(quizzes.newGradeRequest(instance)));
		assertEquals(1.0, instance.getGrade(first, firstCorrect), 0);
		assertEquals(1.0, instance.getGrade(second, secondCorrect), 0);
	}

	@Test
	public void variablesRoundTrip() {
		Question question = quizzes.newQuestion();
		// Worked values: a = 3 and b = 9 - 2*5 = -1, while c is never defined.
		question.setAlgorithm("a = 3\nb = a^2 - 2*(a + 2)");
		QuestionInstance instance = quizzes.newQuestionInstance(question);

		QuestionResponse response = quizzes.getQuizzesService().execute(quizzes.newVariablesRequest("#a #b #c", instance));
		instance.update(response);

		// #c has no value, so it is left in the text unchanged.
		assertEquals("3, -1, #c", instance.expandVariablesText("#a, #b, #c"));
		// A negative value comes back as an mrow holding a minus operator and the number.
		assertEquals("<math><mrow><mo>-</mo><mn>1</mn></mrow></math>", instance.expandVariablesMathML("<math><mi>#b</mi></math>"));
	}

	@Test
	public void errorsReachTheListenerAsResultError() throws Exception {
		// A request the stand-in cannot read is answered with a ResultError.
		BlockingQueue<String> replies = new ArrayBlockingQueue<String>(1);
		// The reply is polled without waiting right after request(true) returns, so the test
		// expects the listener to have been called by then.
		quizzes.getHttpObject(new HttpListener() {
			public void onData(String data) {
				replies.add(data);
			}

			public void onError(String error) {
				replies.add("onError " + error);
			}
		}, standIn.getServiceUrl() + "/rest", "quizzes", "<notARequest/>").request(true);
		assertTrue(quizzes.newResponseFromXml(replies.poll()).results.$(0) instanceof ResultError);

		// A service that is down: the asynchronous listener still gets a response, a ResultError.
		int freePort;
		// Opens and closes a socket only to learn a local port that then has nothing listening on
		// it.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		config.set("quizzes.service.url", "http://localhost:" + freePort + "/quizzes");
		BlockingQueue<QuestionResponse> responses = new ArrayBlockingQueue<QuestionResponse>(1);
		try {
			quizzes.getQuizzesService().executeAsync(quizzes.newGradeRequest(quizzes.newQuestionInstance(quizzes.newQuestion())),
					responses::add);
		} finally {
			config.set("quizzes.service.url", standIn.getServiceUrl());
		}
		// Waits up to ten seconds for the callback; if no reply arrives, the result is null and
		// the next check fails.
		QuestionResponse response = responses.poll(10, TimeUnit.SECONDS);
		assertNotNull(response);
		assertTrue(((QuestionResponseImpl) response).results.$(0) instanceof ResultError);
	}
}
