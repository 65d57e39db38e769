/*
 * Reads one results document that holds a check, a featured assertion, a translation and an error.
 * It checks that each result keeps its position in the results list, that its fields are decoded,
 * and that serializing gives back the exact input string. It also covers a document with several
 * responses and a document with the wrong root element.
 */
package com.braberex.quizzes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class QuestionResponseTest {

	/**
	 * The CAS session inside the translation result is escaped XML. The reader must unescape it,
	 * and the writer must escape it again, for the serialize comparison below to match.
	 */
	static final String SINGLE = "<processQuestionResult><results>"
			+ "<getCheckAssertionsResult><checks><check assertion=\"equivalent_symbolic\" correctAnswer=\"0\" answer=\"0\" value=\"0.5\"/></checks></getCheckAssertionsResult>"
			+ "<getFeaturedAssertionsResult><assertions><assertion name=\"equivalent_literal\"/></assertions></getFeaturedAssertionsResult>"
			+ "<getTranslationResult><braberexCasSession>&lt;session lang=\"es\"/&gt;</braberexCasSession>"
			+ "<nameChanges><nameChange oldName=\"answer\" newName=\"respuesta\"/></nameChanges></getTranslationResult>"
			+ "<error type=\"syntax\" detail=\"bad\"><locations><location element=\"correctAnswer\" elementId=\"0\"/></locations></error>"
			+ "</results></processQuestionResult>";

	@Test
	public void responsesAreReadFromAResultsDocument() {
		QuizzesImpl quizzes = QuizzesImpl.getInstance();
		QuestionResponseImpl response = quizzes.newResponseFromXml(SINGLE);
		// Results keep document order: 0 is the check result, 1 the featured assertions, 2 the
		// translation and 3 the error. value="0.5" is read as the double 0.5.
		assertEquals(0.5, ((ResultGetCheckAssertions) response.results.$(0)).checks.$(0).getValue(), 0);
		assertEquals("equivalent_literal", ((ResultGetFeaturedAssertions) response.results.$(1)).assertions.$(0).name);
		ResultGetTranslation translation = (ResultGetTranslation) response.results.$(2);
		assertEquals("<session lang=\"es\"/>", translation.braberexCasSession);
		assertEquals("respuesta", translation.nameChanges.$(0).newName);
		assertEquals("correctAnswer", ((ResultError) response.results.$(3)).locations.$(0).element);
		assertEquals(SINGLE, response.serialize());

		// Several responses: the single-response reader gives the first one.
		String multiple = "<processQuestionsResult><questionResponses>" + SINGLE
				+ "<processQuestionResult><results/></processQuestionResult></questionResponses></processQuestionsResult>";
		// The wrapper holds two processQuestionResult elements, the second with an empty results
		// list.
		assertEquals(2, quizzes.newMultipleResponseFromXml(multiple).questionResponses.length());
		assertEquals(SINGLE, quizzes.newResponseFromXml(multiple).serialize());

		try {
			quizzes.newResponseFromXml("<processQuestion/>");
			fail();
		} catch (Error e) {
			assertEquals("Unexpected XML root tag processQuestion.", e.getMessage());
		}
	}
}
