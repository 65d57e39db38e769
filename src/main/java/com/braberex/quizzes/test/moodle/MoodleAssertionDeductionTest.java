/*
 * main picks the question folder and points the service at a local URL, then loadQuestions does
 * all the work in one pass. Each braberex question is read, its answers and assertions are
 * normalised, and it is sent first to the syntax service and then to the assertions deduction
 * service. Timings and comparison lines collect in the duration lists and in per-report buffers
 * through write. printStatistics adds averages, and flush writes each buffer to disk only after
 * every file is done. Report index 0 is the syntax report, 1 the assertions report, and 2 and 3
 * are bare lists of syntax and assertion times.
 */
package com.braberex.quizzes.test.moodle;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.QuestionResponseImpl;
import com.braberex.quizzes.impl.Result;
import com.braberex.quizzes.impl.ResultGetFeaturedAssertions;
import com.braberex.quizzes.impl.ResultGetFeaturedSyntaxAssertions;
import com.braberex.quizzes.test.MoodleQuestionTest;
import com.braberex.std.Array;
import com.braberex.std.Date;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.system.Utf8;
import com.braberex.util.sys.Store;
import com.braberex.util.xml.WXmlUtils;

/**
 * Loads Moodle XML exports of braberex questions, calls the featured syntax and featured assertions
 * deduction services for each one, and writes timings and mismatches to four text reports under
 * "results".
 */
public class MoodleAssertionDeductionTest {

	/**
	 * Folder of Moodle XML exports, set by main before loadQuestions runs.
	 */
	private static String questionsPath;
	/**
	 * Suffix for report file names. When null, the names get no suffix.
	 */
	private static String testName;
	
	/**
	 * Parsed questions keyed by name, created lazily. checkQuestionAssertions reads the expected
	 * assertions back from here, and a later question with the same name replaces the earlier one.
	 */
	private Hash<Question> quizzesQuestions;
	
	/**
	 * When false, write traces each line instead of buffering it, and flush writes nothing.
	 */
	private boolean writeReport = true;
	
	/**
	 * One buffer per report index, grown on demand by write.
	 */
	private Array<StringBuf> stringBufArray;

	/**
	 * The results directory, created on the first buffered write.
	 */
	private Store folder;
	
	// Test statistics
	
	private Array<Double> durationsSyntax = new Array<Double>(); 
	/**
	 * Milliseconds per returned assertions request, one entry per call to checkQuestionAssertions.
	 */
	private Array<Double> durationsAssertions = new Array<Double>();
	/**
	 * Per question, the number of deduced assertions divided by the number of correct answers.
	 */
	private Array<Double> usageAssertions = new Array<Double>();

	private void loadQuestions() {
		int i;
		Iterator<Xml> it, it2;
		String qName, type;
		Xml xml, node, xmlSubquestions;
		String xmlQuestion;
		Store store;
		String files[];
		
		Store all = Store.newStore(questionsPath);
		
		// list returns null when the directory can't be read, and that stops the run with an Error
		// that shows the search root.
		files = all.list();
		if (files == null) throw new Error("Couldn't open directory '" + questionsPath + "' (searched from " + Store.getCurrentPath() + ") for test loading!");
		for (i = 0; i < files.length; i ++) {
			if (StringTools.endsWith(files[i], ".xml")) {
			// Strips the extension, so quiz1.xml gives quiz1. This value is only traced, because
			// each question's name element overwrites it.
			qName = files[i].substring(0, files[i].length() - 4);


			Std.trace("Loading " + qName + "...");
			store = Store.newStoreWithParent(all, files[i]);
			xml = WXmlUtils.parseXML(store.read());
			// Steps from the parsed document to its root element, whose child elements are the
			// candidate questions.
			xml = xml.firstElement();
			it = xml.elements();

			while (it.hasNext()) {
				node = it.next();
				
				type = node.get("type");
				// Only question elements whose type ends in "braberex" are read. Questions without a
				// name or a braberexquestion element are skipped.
				if (node.nodeName.equals("question") && type != null && type.endsWith("braberex")) {
					it2 = node.elements();

					// Reset for each question so that a name or question from the previous element
					// can't carry over.
					qName = null;
					Question quizzesQuestion = null;
					xmlSubquestions = null;
					while (it2.hasNext()) {
						xml = it2.next();
						if (xml.nodeName.equals("name")) {
							qName = WXmlUtils.getInnerText(xml.firstElement());
						} else if (xml.nodeName.equals("braberexquestion")) {
							xmlQuestion = WXmlUtils.getInnerText(xml);
							xmlQuestion = MoodleQuestionTest.unHtmlEntities(xmlQuestion);
							quizzesQuestion = Quizzes.getInstance().readQuestion(xmlQuestion);
						} else if (xml.nodeName.equals("braberexsubquestions") && type.equals("multianswerbraberex")) {
							xmlSubquestions = xml;
						}
					}
					if (qName != null && quizzesQuestion != null) {
						// Multi-question subtest.
						if (xmlSubquestions != null) {
							parseMultianswers(qName, quizzesQuestion, xmlSubquestions);
						}
						
						// Re-set each correct answer of the question.
						fixCorrectAnswers(quizzesQuestion);
						
						// Fix assertions
						fixAssertions(quizzesQuestion);
						
						// Finally save question.
						if (quizzesQuestions == null) {
							quizzesQuestions = new Hash<Question>();
						}
						// Stored before either request, because checkQuestionAssertions looks the
						// question up by this name.
						quizzesQuestions.set(qName, quizzesQuestion);

						// Questions with no correct answers stay in the map but are never sent to
						// either service.
						if (quizzesQuestion.getCorrectAnswersLength() > 0) {
							Quizzes quizzes = Quizzes.getInstance();
							QuestionRequest request;
							QuestionResponse response;
							QuizzesService service;
							double timeStart;

							timeStart = Date.now().getTime();
							request = quizzes.newFeaturedSyntaxAssertionsRequest(quizzesQuestion);
							service = quizzes.getQuizzesService();
							try {
								response = service.execute(request);
							} catch (Throwable t) {
								write("Failed syntax deduction request for question: " + qName, 0);
								// continue resumes the loop over this file's elements, so a failed
								// syntax call also skips the assertions call, although the
								// question stays in the map.
								continue;
							}
							timeFeaturedSyntax(qName, response, timeStart);
							
							timeStart = Date.now().getTime();
							request = quizzes.newFeaturedAssertionsRequest(quizzesQuestion);
							try {
								response = service.execute(request);
							} catch (Throwable t) {
								write("Failed assertions deduction request for question: " + qName, 1);
								// A failed assertions call records no duration and no usage for
								// this question.
								continue;
							}

							checkQuestionAssertions(qName, response, timeStart);
						}
					}
				}
			}
			}
		}

		// Runs once after every file is processed, so nothing reaches disk before this point.
		printStatistics();

		String divider = "-";
		// For example, testName collection gives syntax-report-collection, and a null testName
		// gives just syntax-report.
		String nameSyntaxReport = "syntax-report" + ((testName == null) ? "" : (divider + testName));
		String nameAssertionsReport = "assertions-report" + ((testName == null) ? "" : (divider + testName));
		String nameSyntaxTimes = "syntax-times" + ((testName == null) ? "" : (divider + testName));
		String nameAssertionTimes = "assertion-times" + ((testName == null) ? "" : (divider + testName));

		// flush only writes indexes that write has created a buffer for, so a report that never
		// got a line gets no file.
		flush(nameSyntaxReport, 0);
		flush(nameAssertionsReport, 1);
		flush(nameSyntaxTimes, 2);
		flush(nameAssertionTimes, 3);
	}
	
	private void printStatistics() {
		double d1 = 0.0;
		double d2 = 0.0;
		double d3 = 0.0;		
		// A single loop sums all three lists up to the longest one and guards each index, because
		// the lists can differ in length.
		for (int i = 0; i < durationsSyntax.length() || i < durationsAssertions.length() || i < usageAssertions.length(); i++ ) {
			if (i < durationsSyntax.length()) {
				d1 += durationsSyntax.$(i);
			}
			if (i < durationsAssertions.length()) {
				d2 += durationsAssertions.$(i);
			}
			if (i < usageAssertions.length()) {
				d3 += usageAssertions.$(i);
			}
		}

		// For example, syntax durations of 100 and 300 give d1 = 400 / 2 = 200 ms.
		d1 /= durationsSyntax.length();
		d2 /= durationsAssertions.length();
		d3 /= usageAssertions.length();

		write("Average time for syntax assertions deduction service calls: " + d1, 0);
		write("Number of successful syntax deduction calls:" + durationsSyntax.length(), 0);
		write("Average time for assertions deduction service calls: " + d2, 1);
		write("Average assertions proposed: " + d3, 1);
		// This counts the usage list, which gains an entry only when a response holds a featured
		// assertions result.
		write("Number of successful assertion deduction calls: " + usageAssertions.length(), 1);
	}

	/**
	 * Reads each subquestion's cloze text and sets the text after its first = as a correct answer,
	 * numbering accepted subquestions from 0.
	 */
	private void parseMultianswers(String qName, Question quizzesQuestion, Xml xmlSubquestions) {
		Xml xmlSubquestion;
		Iterator<Xml> it;
		String subquestion;
		int from, to,i;
		String type, answer;
		Iterator <Integer> c;
		StringBuf buffer;
		boolean escaped;

		// Parse subquestion
		it = xmlSubquestions.elements();
		i = 0;
		while (it.hasNext()) {
			xmlSubquestion = it.next();
			subquestion = WXmlUtils.getInnerText(xmlSubquestion);
			// Parse answer type: SHORTANSWER,...
			from = subquestion.indexOf(":") + 1;
			to = subquestion.indexOf(":", from);
			// With no colon, from is 0 and to is -1; with one colon, to is -1. Both cases skip the
			// subquestion without using an index.
			if (to < from) continue;

			type = Std.substr(subquestion, from, to - from);
			to = subquestion.indexOf("=", to);
			// With no = after the type, the subquestion is skipped and i is left unchanged.
			if (to > -1) {
				c = Utf8.getIterator(Std.substr(subquestion, to + 1));
				// Parse answer:				
				buffer = new StringBuf();
				escaped = false;		
				answer = null;
				while (c.hasNext()) {
					// A backslash makes the next character literal, so \} or \~ stays in the
					// answer instead of ending it.
					if (escaped) {
						buffer.addChar(c.next());
						escaped = false;
					} else {
						// to is reused here to hold the current character code.
						to = c.next();
						if (to == '\\') {
							escaped = true;
						} else if (to == '}' || to == '~') {
							// End of the string.
							break;
						} else {
							buffer.addChar(to);
						}
					}
				}
				answer = buffer.toString();
				// Only types starting with SHORTANSWER, SA or MW take an answer index. Other
				// types, such as MULTICHOICE, are parsed and dropped, so the indexes count only
				// accepted answers.
				if (type.startsWith("SHORTANSWER") || type.startsWith("SA") || type.startsWith("MW")) {
					quizzesQuestion.setCorrectAnswer(i++, answer);
				}
			}
		}	
	}
	
	private void fixAssertions(Question quizzesQuestion) {
		QuestionImpl qi = ((QuestionInternal)quizzesQuestion).getImpl();
		// n is read once, so assertions that this loop adds are not revisited.
		for (int i = 0, n = qi.getAssertionsLength(); i < n; i++)
		{
			Assertion a = qi.getAssertion(i);
			// Syntax expression and symbolic equivalence assertions without parameters are left as they are.
			if ((a.name.equals("syntax_expression") && (a.parameters == null || a.parameters.length() == 0))
				|| (a.name.equals("equivalent_symbolic") && (a.parameters == null || a.parameters.length() == 0)))
			{
			}
			else if (a.name.startsWith("syntax"))
			{
				// Syntax assertions must apply to all correct answers to the question.
				for (int y = 0; y < qi.getCorrectAnswersLength(); y++) {
					// Indexes are passed as strings. For example, two correct answers add 0 and 1,
					// each as a correct answer and as an answer.
					a.addCorrectAnswer(y + "");
					a.addAnswer(y + "");
				}
			}
			else
			{
				// Add an assertion of the same kind for each correct answer it does not cover yet.
				for (int j = 0; j < qi.getCorrectAnswersLength(); j++)
				{		
					// For an assertion that covers only correct answer 0 in a question with three,
					// this adds assertions of the same name for 1 and 2, each linking correct
					// answer j to answer j.
					if (!a.hasCorrectAnswer(j + ""))
					{
						qi.addAssertion(a.name, j, j, null);
					}
				}
			}
		}
	}
	
	private void fixCorrectAnswers(Question quizzesQuestion) {
		QuestionImpl qi = ((QuestionInternal)quizzesQuestion).getImpl();
		for (int j = 0; j < qi.getCorrectAnswersLength(); j++) {
			// Writes each correct answer back through setCorrectAnswer, so whatever that setter
			// does on assignment also applies to answers loaded from XML.
			qi.setCorrectAnswer(j, qi.getCorrectAnswer(j));					
		}
	}

	private void timeFeaturedSyntax(String qName, QuestionResponse response, double startTime) {
		QuestionResponseImpl ri = (QuestionResponseImpl)response;
		for (int i = 0; i < ri.results.length(); i++) {
			Result result = ri.results.$(i);
			if (result instanceof ResultGetFeaturedSyntaxAssertions) {
				// The clock is read when the matching result is found. A response with no such
				// result records nothing, and several such results would each record a duration.
				double duration = Date.now().getTime() - startTime;
				durationsSyntax.push(duration);
				// Write time duration of this operation to statistics report.
				write("Question " + qName + ": Took " + duration + "ms.", 0);
				write("" + duration, 2);				
			}
		}
	}

	private void checkQuestionAssertions(String qName, QuestionResponse response, double timeStart) {
		// Timed on entry, unlike the syntax case, so every returned call counts even if it has no
		// featured assertions result.
		double duration = Date.now().getTime() - timeStart;
		durationsAssertions.push(duration);
		// Write time duration of this operation to statistics report.
		write("Question " + qName + ": Took " + duration + "ms.", 1);
		write("" + duration, 3);

		QuestionImpl correct = ((QuestionInternal)quizzesQuestions.get(qName)).getImpl();
		QuestionResponseImpl ri = (QuestionResponseImpl)response;
		boolean found;
		for (int i = 0; i < ri.results.length(); i++) {
			Result result = ri.results.$(i);
			
			if (result instanceof ResultGetFeaturedAssertions) {
				ResultGetFeaturedAssertions results = (ResultGetFeaturedAssertions)result;
				
				for (int j = 0; j < correct.getAssertionsLength(); j++) {
					Assertion expected = correct.getAssertion(j);
					// Syntactic expected assertions are not checked against this response.
					if (!expected.isSyntactic()) {
						found = false;
						for (int k = 0; !found && k < results.assertions.length(); k++) {
							Assertion a = results.assertions.$(k);
							// A match needs the same name and the same correct answer string.
							// Answers and parameters are not compared, and one deduced assertion
							// can match several expected ones.
							found = (a.name.equals(expected.name) && a.getCorrectAnswer().equals(expected.getCorrectAnswer()));
						}
						if (!found) {
							write("Question " + qName + ": Mismatched assertion " + expected.name + ".", 1);
						}
					}
				}

				// Usage of assertions: assertions deduced / correct answers
				double deduced = (double)results.assertions.length() / correct.getCorrectAnswersLength();
				usageAssertions.push(deduced);
				write("Question " + qName + ": Deduced " + deduced + " assertions on average.", 1);
			}
		}
	}
	
	/**
	 * Appends a line to the buffer for reportType, creating the folder and any missing buffers up
	 * to that index. For example, a first call with index 3 creates buffers 0 to 3.
	 */
	private void write(String text, int reportType) {
		if (writeReport) {
			if (folder == null) {
				folder = Store.newStore("results");
				folder.mkdirs();
			}
			if (stringBufArray == null) {
				stringBufArray = new Array<StringBuf>();
			}
			while (stringBufArray.length() <= reportType) {
				stringBufArray.push(new StringBuf());
			}
			stringBufArray.$(reportType).add(text + "\n");
		} else {
			Std.trace(text);
		}
	}
	
	private void flush(String name, int reportType) {
		// Skips indexes that no write reached.
		if (writeReport && reportType < stringBufArray.length()) {
			Store store = Store.newStoreWithParent(folder, name + ".txt");
			store.write(stringBufArray.$(reportType).toString());
		}
	}	

	public static void main(String[] args) throws Exception {
		// With a path argument there is no test name, so report files get no suffix. Without
		// arguments, a fixed collection folder is used and the suffix is -collection.
		if (args.length > 0) {
			questionsPath = args[0];
		} else {
			testName = "collection";
			questionsPath = "E:/projects/quizzes/quizzes-integration-tmp/tests/" + testName;
		}

		// Use the local quizzes service.
		Quizzes.getInstance().getConfiguration().set("quizzes.service.url", "http://localhost:8080/quizzes");
		// The service URL is set before loadQuestions, whose requests go through the shared
		// Quizzes configuration.
		new MoodleAssertionDeductionTest().loadQuestions();
	}
	
}
