/*
 * Builds one question instance and a request of each kind from it. Each request is serialized,
 * checked for its expected processes element, parsed back with newRequestFromXml and serialized
 * again. The two strings are compared, so any element or attribute the reader drops or reorders
 * fails the test. A second test builds a grade request with no question and shows that its correct
 * answer is expanded from the instance's variables.
 */
package com.braberex.quizzes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.Slot;
import com.braberex.util.xml.SerializableImpl;

import org.junit.Test;

/**
 * Every kind of request serializes to the XML that newRequestFromXml reads back.
 */
public class QuestionRequestTest {

	@Test
	public void requestsRoundTripThroughXml() {
		Quizzes quizzes = Quizzes.getInstance();
		QuizzesImpl impl = (QuizzesImpl) quizzes;
		Question question = quizzes.newQuestion();
		question.setAlgorithm("<session lang=\"en\"><library/></session>");
		Slot slot = question.addNewSlot();
		slot.addNewAuthorAnswer("<math><mn>1</mn><mo>+</mo><mi>#a</mi></math>");
		QuestionInstance instance = quizzes.newQuestionInstance(question);
		instance.setSlotAnswer(slot, "4");

		// requests and processes are parallel arrays: processes[i] is the text that must open the
		// processes element of request i. In the variables request, "#a" in plain text and "#"
		// followed by "b" split over two mi elements in MathML both count as names, which gives
		// names="a,b", requested once as text and once as MathML.
		QuestionRequest[] requests = { impl.newVariablesRequest("Value #a, <math><mi>#</mi><mi>b</mi></math>", instance),
				quizzes.newGradeRequest(instance), impl.newFeedbackRequest("#a", instance),
				quizzes.newFeaturedSyntaxAssertionsRequest(question), quizzes.newFeaturedAssertionsRequest(question),
				impl.newTranslationRequest(((QuestionInternal) question).getImpl(), "es"),
				impl.newSimpleGradeRequest("<math><mn>2</mn></math>", "2"),
				impl.newMultipleAnswersGradeRequest(new String[] { "1", "2" }, new String[] { "1" }) };
		// The feedback request grades the answer and also asks for the variables in its text, so
		// "#a" gives names="a".
		String[] processes = { "<getVariables names=\"a,b\" type=\"text\"/><getVariables names=\"a,b\" type=\"mathml\"/>",
				"<getCheckAssertions/>", "<getCheckAssertions/><getVariables names=\"a\" type=\"text\"/>",
				"<getFeaturedSyntaxAssertions/>", "<getFeaturedAssertions/>", "<getTranslation lang=\"es\"/>",
				"<getCheckAssertions/>", "<getCheckAssertions/>" };
		for (int i = 0; i < requests.length; i++) {
			String xml = ((SerializableImpl) requests[i]).serialize();
			// The failure message is the XML itself, so a broken request shows what was produced.
			assertTrue(xml, xml.startsWith("<processQuestion><question"));
			assertTrue(xml, xml.contains("<processes>" + processes[i]));
			assertEquals(xml, impl.newRequestFromXml(xml).serialize());
		}
		// The student answer goes with the grade request.
		assertTrue(((SerializableImpl) requests[1]).serialize().contains("<answer id=\"0\">4</answer>"));

		// A multiple request gives its first request.
		MultipleQuestionRequest multiple = new MultipleQuestionRequest();
		// Pushes the translation request first and the simple grade request second, so the assert
		// below shows that the first pushed request is the one read back.
		multiple.questionRequests.push((QuestionRequestImpl) requests[5]);
		multiple.questionRequests.push((QuestionRequestImpl) requests[6]);
		assertEquals(((SerializableImpl) requests[5]).serialize(), impl.newRequestFromXml(multiple.serialize()).serialize());
	}

	@Test
	public void gradeRequestWithoutQuestionPutsTheInstanceVariables() {
		QuizzesImpl impl = (QuizzesImpl) Quizzes.getInstance();
		QuestionInstance instance = impl.newQuestionInstance(impl.newQuestion());
		// The instance learns a = 2 from a variables response without any request being sent.
		instance.update(impl.newResponseFromXml("<processQuestionResult><results><getVariablesResult><variables>"
				+ "<variable name=\"a\">2</variable></variables></getVariablesResult></results></processQuestionResult>"));
		// With no question given, the correct answer "#a" is expanded from the instance's
		// variables, so the request's first correct answer is "2".
		QuestionRequestImpl request = (QuestionRequestImpl) impl.newEvalMultipleAnswersRequest(new String[] { "#a" }, new String[] { "2" }, null, instance);
		assertEquals("2", request.question.getCorrectAnswer(0));
	}
}
