/*
 * Tests the question model and instance grading in memory, without calling the service. It builds
 * questions, author answers and instances, serializes them and reads them back. It also turns an
 * old question with no slots into the slot structure and expands variables taken from a variables
 * response. Grades are computed from check results that are fed to the instance as response XML.
 * The helper methods write the results envelope and the check elements. In each check, the
 * correctAnswer and answer ids ("0", "1", or "0_c0" for a compound part) tie it to a correct
 * answer and a student answer.
 */
package com.braberex.quizzes.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.ComparisonParameterName;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.api.assertion.ValidationParameterName;
import com.braberex.quizzes.api.ui.AnswerFieldType;

public class QuizzesModelTest {

	private static final String TWO = "<math><mn>2</mn></math>";

	private static QuizzesImpl quizzes() {
		return (QuizzesImpl) Quizzes.getInstance();
	}

	/**
	 * Wraps result elements in the processQuestionResult and results envelope that
	 * newResponseFromXml accepts.
	 */
	private static String response(String results) {
		return "<processQuestionResult><results>" + results + "</results></processQuestionResult>";
	}

	/**
	 * correct and answer are the ids of the correct answer and the student answer. value is the
	 * check's outcome, written with Java's double formatting, so 1 becomes "1.0".
	 */
	private static String check(String name, String correct, String answer, double value) {
		return "<check assertion=\"" + name + "\" correctAnswer=\"" + correct + "\" answer=\"" + answer + "\" value=\"" + value + "\"/>";
	}

	@Test
	public void builtQuestionReadsBackEqual() {
		Question q = Quizzes.getInstance().newQuestion();
		q.setAlgorithm("<session lang=\"en\"><task/></session>");
		q.setOption("precision", "6");
		Slot slot = q.addNewSlot();
		slot.setSyntax(SyntaxName.MATH).setParameter(SyntaxParameterName.CONSTANTS, "pi,e");
		slot.setAnswerFieldType(AnswerFieldType.TEXT_FIELD);
		slot.setInitialContent("x = ");
		AuthorAnswer answer = slot.addNewAuthorAnswer(TWO);
		answer.setComparison(ComparisonName.MATHEMATICALLY_EQUAL).setParameter(ComparisonParameterName.TOLERANCE, "0.01");
		answer.addNewValidation(ValidationName.CHECK_PRECISION).setParameter(ValidationParameterName.MIN, "1");

		String xml = q.serialize();
		Question read = Quizzes.getInstance().readQuestion(xml);
		// Comparing the second serialization with the first shows that no property set above is
		// lost or reordered by reading.
		assertEquals(xml, read.serialize());

		Slot readSlot = read.getSlots()[0];
		AuthorAnswer readAnswer = readSlot.getAuthorAnswers()[0];
		assertEquals(TWO, readAnswer.getValue());
		assertEquals("0.01", readAnswer.getComparison().getParameter(ComparisonParameterName.TOLERANCE));
		assertEquals("1", readAnswer.getValidation(ValidationName.CHECK_PRECISION).getParameter(ValidationParameterName.MIN));
		assertEquals("pi,e", readSlot.getSyntax().getParameter(SyntaxParameterName.CONSTANTS));
		assertEquals(AnswerFieldType.TEXT_FIELD, readSlot.getAnswerFieldType());
		assertEquals("x = ", readSlot.getInitialContent());
		// The precision option is read through the question's implementation object.
		assertEquals("6", ((QuestionInternal) read).getImpl().getOption("precision"));
		assertEquals(q.getAlgorithm(), read.getAlgorithm());

		QuestionInstance qi = quizzes().newQuestionInstance(read);
		qi.setRandomSeed(42);
		qi.setSlotAnswer(readSlot, "3");
		((QuestionInstanceImpl) qi).setLocalData("casSession", "<session/>");
		String instanceXml = ((QuestionInstanceImpl) qi).serialize();
		QuestionInstanceImpl readInstance = (QuestionInstanceImpl) quizzes().readQuestionInstance(instanceXml, read);
		// The instance XML round trip keeps the seed, the slot answer and the local data.
		assertEquals(instanceXml, readInstance.serialize());
		assertEquals(42, readInstance.userData.randomSeed);
		assertEquals("3", readInstance.getSlotAnswer(readSlot));
		assertEquals("<session/>", readInstance.getProperty(PropertyName.CAS_SESSION));
	}

	@Test
	public void authorAnswerReadsBackWhatItWrites() {
		Question q = Quizzes.getInstance().newQuestion();
		AuthorAnswerImpl answer = (AuthorAnswerImpl) q.addNewSlot().addNewAuthorAnswer(TWO);
		answer.setComparison(ComparisonName.LITERALLY_EQUAL);
		answer.addNewValidation(ValidationName.CHECK_SIMPLIFIED);

		// The serializer reads a lone authorAnswer element, outside any question, and keeps its
		// id.
		AuthorAnswerImpl read = (AuthorAnswerImpl) quizzes().getSerializer().read(answer.serialize());
		assertEquals(answer.id, read.id);
		assertEquals(TWO, read.getValue());
		assertEquals(ComparisonName.LITERALLY_EQUAL, read.getComparison().getName());
		assertEquals(ValidationName.CHECK_SIMPLIFIED, read.getValidations()[0].getName());
	}

	@Test
	public void olderQuestionWithoutSlotsGetsThem() {
		// The question has two correct answers and assertions but no slots. The syntax assertion
		// covers correct answers 0 and 1, and only correct answer 1 has a comparison.
		String xml = "<question><correctAnswers><correctAnswer id=\"0\">1</correctAnswer>"
				+ "<correctAnswer id=\"1\">2</correctAnswer></correctAnswers><assertions>"
				+ "<assertion name=\"syntax_string\" correctAnswer=\"0,1\" answer=\"0\"/>"
				+ "<assertion name=\"equivalent_literal\" correctAnswer=\"1\" answer=\"0\"/></assertions></question>";
		Question q = Quizzes.getInstance().readQuestion(xml);
		q.setCorrectAnswer(2, "3");
		((QuestionInternal) q).addAssertion("equivalent_symbolic", 2, 0, null);
		QuestionImpl impl = ((QuestionInternal) q).getImpl();
		assertEquals(2, impl.isDeprecated());

		// Moves the old data into a single slot: the syntax_string assertion becomes the slot's
		// STRING syntax, and each correct answer becomes an author answer.
		impl.forceSlotStructure();
		Slot slot = q.getSlots()[0];
		assertEquals(SyntaxName.STRING, slot.getSyntax().getName());
		AuthorAnswer[] answers = slot.getAuthorAnswers();
		assertEquals(3, answers.length);
		// Here the answers come out as correct answer 1 (literal comparison), then correct answer
		// 2 (symbolic, read as MATHEMATICALLY_EQUAL), and last correct answer 0. Correct answer 0
		// had no comparison assertion and reads as LITERALLY_EQUAL.
		assertEquals("2", answers[0].getValue());
		assertEquals(ComparisonName.LITERALLY_EQUAL, answers[0].getComparison().getName());
		assertEquals(ComparisonName.MATHEMATICALLY_EQUAL, answers[1].getComparison().getName());
		assertEquals("1", answers[2].getValue());
		assertEquals(ComparisonName.LITERALLY_EQUAL, answers[2].getComparison().getName());
	}

	@Test
	public void instanceExpandsVariablesFromResponse() {
		QuestionInstance qi = quizzes().newQuestionInstance(Quizzes.getInstance().newQuestion());
		// The response gives a both as text and as MathML. The MathML value is escaped inside its
		// variable element.
		qi.update(quizzes().newResponseFromXml(response("<getVariablesResult><variables>"
				+ "<variable name=\"a\">x+1</variable>"
				+ "<variable name=\"a\" type=\"mathml\">&lt;math&gt;&lt;mi&gt;x&lt;/mi&gt;&lt;mo&gt;+&lt;/mo&gt;&lt;mn&gt;1&lt;/mn&gt;&lt;/math&gt;</variable>"
				+ "</variables></getVariablesResult>")));

		// Names with no value, such as #b, are left as written.
		assertEquals("a = x+1, #b", qi.expandVariablesText("a = #a, #b"));
		// In MathML, an mi holding "#a" is replaced by the variable's MathML, wrapped in an mrow.
		assertEquals("<math><mn>2</mn><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow></math>",
				qi.expandVariablesMathML("<math><mn>2</mn><mi>#a</mi></math>"));
		// The eval form accepts "#" and the name in separate elements, and wraps the value in
		// parentheses so the product with 2 covers the whole of x+1.
		assertEquals("<math><mn>2</mn><mrow><mo>(</mo><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow><mo>)</mo></mrow></math>",
				((QuestionInstanceImpl) qi).expandVariablesMathMLEval("<math><mn>2</mn><mo>#</mo><mi>a</mi></math>"));
		// In mixed content, text outside math gets the text value and an mi inside math gets the
		// MathML value. The &#160; entity passes through unchanged.
		assertEquals("<p>x+1&#160;</p><math><mrow><mi>x</mi><mo>+</mo><mn>1</mn></mrow></math>",
				qi.expandVariables("<p>#a&#160;</p><math><mi>#a</mi></math>"));
	}

	@Test
	public void gradesComeFromMatchingChecks() {
		Question q = Quizzes.getInstance().newQuestion();
		Slot slot = q.addNewSlot();
		AuthorAnswer first = slot.addNewAuthorAnswer(TWO);
		AuthorAnswer second = slot.addNewAuthorAnswer("<math><mn>3</mn></math>");
		second.addNewValidation(ValidationName.CHECK_SIMPLIFIED);
		QuestionInstanceImpl qi = (QuestionInstanceImpl) quizzes().newQuestionInstance(q);
		// No check results have been received yet.
		assertFalse(qi.hasEvaluation());

		// Both correct answers pass syntax and symbolic equivalence against student answer 0.
		// check_simplified on correct answer 1 returns 0.
		qi.update(quizzes().newResponseFromXml(response("<getCheckAssertionsResult><checks>"
				+ check("syntax_math", "0,1", "0", 1) + check("equivalent_symbolic", "0", "0", 1)
				+ check("equivalent_symbolic", "1", "0", 1) + check("check_simplified", "1", "0", 0)
				+ "</checks></getCheckAssertionsResult>")));

		// first gets 1 because every check naming correct answer 0 passed. second gets 0 because
		// its CHECK_SIMPLIFIED validation failed, even though equivalence passed.
		assertEquals(1.0, qi.getGrade(slot, first), 0);
		assertEquals(0.0, qi.getGrade(slot, second), 0);
		// The three checks naming correct answer 1 are the syntax, equivalence and simplification
		// checks.
		assertEquals(3, qi.getMatchingChecks(slot, second).length());
		// The arguments are correct answer index first and student answer index second. Correct
		// answer 1 gives 0 because of the same failed validation.
		assertEquals(1.0, qi.getAnswerGrade(0, 0, q), 0);
		assertEquals(0.0, qi.getAnswerGrade(1, 0, q), 0);
		// No comparison was checked for this student answer.
		assertEquals(0.0, qi.getAnswerGrade(0, 1, q), 0);
	}

	@Test
	public void compoundAnswerIsGradedByParts() {
		Question q = Quizzes.getInstance().newQuestion();
		Slot slot = q.addNewSlot();
		slot.setProperty(PropertyName.COMPOUND_ANSWER, "true");
		AuthorAnswer answer = slot.addNewAuthorAnswer("x = 1\ny = 2");
		QuestionInstance qi = quizzes().newQuestionInstance(q);
		qi.setSlotAnswer(slot, "x = 1\ny = 3");

		// The grade request sends the parts instead of the whole answers.
		QuestionRequestImpl request = (QuestionRequestImpl) quizzes().newGradeRequest(qi);
		QuestionImpl sent = request.question.getImpl();
		// The two-line answer is split into parts. Each part's id is the slot id followed by "_c"
		// and the line index. The part's value is the right side of its equation, so "y = 2" is
		// sent as "2".
		assertEquals(2, sent.getCorrectAnswersLength());
		assertEquals("0_c0", sent.correctAnswers.$(0).id);
		assertEquals("2", sent.getCorrectAnswer(1));
		// The student answer is split the same way, so each part's check can pair equal ids.
		assertEquals("0_c1", request.userData.answers.$(1).id);

		qi.update(quizzes().newResponseFromXml(response("<getCheckAssertionsResult><checks>"
				+ check("syntax_math", "0_c0", "0_c0", 1) + check("syntax_math", "0_c1", "0_c1", 1)
				+ check("equivalent_symbolic", "0_c0", "0_c0", 1) + check("equivalent_symbolic", "0_c1", "0_c1", 0)
				+ "</checks></getCheckAssertionsResult>")));
		// Part 0 of correct answer 0 passed. The next line reads part 1 of the same answer, which
		// failed.
		assertEquals(1.0, qi.getCompoundGrade(slot, answer, 0), 0);
		assertEquals(0.0, qi.getCompoundAnswerGrade(0, 0, 1, q), 0);
		// With no grade mode set, the whole answer gets 0 here because part 1 failed. "distribute"
		// averages the parts: (1 + 0) / 2 = 0.5. With weights "3 1", the grade is (3·1 + 1·0) / 4
		// = 0.75.
		assertEquals(0.0, qi.getGrade(slot, answer), 0);
		slot.setProperty(PropertyName.COMPOUND_ANSWER_GRADE, "distribute");
		assertEquals(0.5, qi.getGrade(slot, answer), 1e-9);
		slot.setProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION, "3 1");
		assertEquals(0.75, qi.getGrade(slot, answer), 1e-9);
	}

	@Test
	public void compoundPartsCountWhenChecksNameALaterPartFirst() {
		Question q = Quizzes.getInstance().newQuestion();
		Slot slot = q.addNewSlot();
		slot.setProperty(PropertyName.COMPOUND_ANSWER, "true");
		AuthorAnswer answer = slot.addNewAuthorAnswer("x = 1\ny = 2");
		QuestionInstance qi = quizzes().newQuestionInstance(q);
		// The check for part 1 comes before the check for part 0. The grade is still 0, so parts
		// are matched by id and not by the order of the checks.
		qi.update(quizzes().newResponseFromXml(response("<getCheckAssertionsResult><checks>"
				+ check("equivalent_symbolic", "0_c1", "0_c1", 0) + check("equivalent_symbolic", "0_c0", "0_c0", 1)
				+ "</checks></getCheckAssertionsResult>")));
		assertEquals(0.0, qi.getGrade(slot, answer), 0);
	}

	@Test
	public void unexpectedXmlIsRejected() {
		Question q = Quizzes.getInstance().newQuestion();
		try {
			// Question XML given where an instance is expected is refused with an Error that names
			// the expected questionInstance root.
			quizzes().readQuestionInstance(((QuestionImpl) q).serialize(), q);
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage().contains("Expected questionInstance"));
		}
		try {
			// An unknown root element leads to an Error whose message names it.
			Quizzes.getInstance().readQuestion("<unknown/>").getSlots();
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage().contains("unknown"));
		}
		try {
			// Unclosed XML raises an Error whose message begins "Invalid XML".
			quizzes().newResponseFromXml("<processQuestionResult><results>");
			fail();
		} catch (Error e) {
			assertTrue(e.getMessage().startsWith("Invalid XML"));
		}
	}
}
