/*
 * Runs quiz-attempt regression tests for Moodle questions against a quizzes service. main takes up
 * to three arguments: a question directory, a test list path and a service URL. It then loads a
 * test list in which "assert" entries become instances of this class. On first use, every question
 * file is loaded into a static table keyed by a shortened question name, and that table is shared
 * by all later tests. Each test builds a seeded question instance with the student answers, sends
 * a variables request and then a feedback request, and compares the resulting grades and expanded
 * variables with the expected results.
 */
package com.braberex.quizzes.test.moodle;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.quizzes.api.QuizzesBuilder;
import com.braberex.quizzes.api.QuizzesService;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.QuestionRequestImpl;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;
import com.braberex.util.sys.Store;
import com.braberex.util.test.Assertions;
import com.braberex.util.test.Test;
import com.braberex.util.test.TestFile;
import com.braberex.util.test.TestList;
import com.braberex.util.xml.WXmlUtils;

public class MoodleAttemptTest implements Test {

	/**
	 * Stops answer scanning in parseMultianswers together with '#' and '}', so only the text
	 * before a feedback part, another alternative or the closing brace is kept.
	 */
	public static final int CHAR_TILDE = 126;
	
	private String id;

	@Override
	public String getId() {
		return id;
	}

	@Override
	public void setId(String id) {
		this.id = id;
	}
	
	/**
	 * Static so that the values set by main reach every test instance created by the test list.
	 */
	private static String questionsPath;

	private static String testsPath;
	
	/**
	 * Filled once by loadQuizzesQuestions and reused by every later test; it stays null until the
	 * first lookup.
	 */
	private static Hash<Question> quizzesQuestions;
	
	/**
	 * Reads every ".xml" file in questionsPath and scans each child of the root element. A
	 * directory that cannot be listed raises an Error rather than an empty table. A question is
	 * stored only when it has both a name and a braberexquestion payload; any other question is
	 * silently dropped.
	 */
	private void loadQuizzesQuestions() {
		if (quizzesQuestions == null) {
			quizzesQuestions = new Hash<Question>();
			Store storeQuestionsPath = Store.newStore(questionsPath);
			String[] questionFiles = storeQuestionsPath.list();
			if (questionFiles == null)
				throw new Error("Couldn't open directory '" + questionsPath + "' (searched from " + Store.getCurrentPath() + ") for test loading!");
			for (int i = 0; i < questionFiles.length; i++) {
				String filename = questionFiles[i];
				if (StringTools.endsWith(filename, ".xml")) {
					// Drops the four characters of ".xml"; the result is used only for the trace
					// message, not as a key.
					String filenameWithoutExtension = filename.substring(0, filename.length() - 4);
					Std.trace("Loading " + filenameWithoutExtension + "...");
					Store storeFile = Store.newStoreWithParent(storeQuestionsPath, filename);
					String txtFile = storeFile.read();
					Xml xmlFile = WXmlUtils.parseXML(txtFile);
					Xml questions = xmlFile.firstElement();
					for (Iterator iterator1 = questions.elements(); iterator1.hasNext();) {
						Xml question = (Xml) iterator1.next();
						String type = question.get("type");
						// Only question elements whose type ends in "braberex" carry a braberexquestion
						// payload; other question types are skipped.
						if (question.nodeName.equals("question") && type != null && type.endsWith("braberex")) {
							String name = null;
							Question wQuestion = null;
							Xml wSubQuestion = null;
							for (Iterator iterator2 = question.elements(); iterator2.hasNext();) {
								Xml subquestion = (Xml) iterator2.next();
								if (subquestion.nodeName.equals("name")) {
									name = WXmlUtils.getNodeValue(subquestion.firstElement().firstChild());
									// Shortens names that contain a dot. "3.2 Derivatives" has its
									// dot at 1 and a space at 3, so it becomes "3.2". "Intro.v2"
									// has no space after the dot, so it becomes "Intro.". A name
									// without a dot is kept whole.
									int dotPosition = name.indexOf(".");
									if (dotPosition > -1) {
										int spacePosition = name.indexOf(Utf8.uchr(' '), dotPosition);
										if (spacePosition > -1)
											name = Std.substr(name, 0, spacePosition);
										else name = Std.substr(name, 0, dotPosition + 1);
									}
								}
								else if (subquestion.nodeName.equals("braberexquestion")) {
									String questionXML = WXmlUtils.getNodeValue(subquestion.firstChild());
									wQuestion = QuizzesBuilder.getInstance().readQuestion(questionXML);
								}
								else if (subquestion.nodeName.equals("braberexsubquestions") && type.equals("multianswerbraberex"))
									wSubQuestion = subquestion;
							}
							if (name != null && wQuestion != null) {
								// Multi-answer correct answers must be set before fixAssertions,
								// because that method expands assertions over all correct answers.
								if (wSubQuestion != null)
									parseMultianswers(name, wQuestion, wSubQuestion);
								fixAssertions(wQuestion);
								quizzesQuestions.set(name, wQuestion);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Reads each subquestion in cloze form. For "{1:MC:=Yes#ok~No}", the type is the text between
	 * the first two colons ("MC"), and the answer is scanned after the first '=' up to '#', '}' or
	 * '~', giving "Yes". A backslash copies the next character literally. A subquestion without
	 * '=' is skipped and does not use up an answer index.
	 */
	private void parseMultianswers(String name, Question question, Xml subquestions) {
		int i = 0;
		Array<Integer> mcIndexes = new Array<Integer>();

		for (Iterator iterator = subquestions.elements(); iterator.hasNext();) {
			Xml subquestion = (Xml) iterator.next();
			String text = WXmlUtils.getInnerText(subquestion);
			
			int typeStart = text.indexOf(":") + 1;
			int typeEnd = text.indexOf(":", typeStart);
			String type = Std.substr(text, typeStart, typeEnd - typeStart);
			int answerStart = text.indexOf("=", typeEnd);
			if (answerStart > -1) {
				Iterator iterator2 = Utf8.getIterator(Std.substr(text, answerStart + 1));
				StringBuf result = new StringBuf();
				boolean backslash = false;
				while (iterator2.hasNext()) {
					if (backslash) {
						result.addChar((Integer) iterator2.next()); // catch escape characters
						backslash = false;
						continue;
					}
					int ch = (Integer) iterator2.next();
					if (ch == '\\') {
						backslash = true;
						continue;
					}
					if (ch == '#' || ch == '}' || ch == CHAR_TILDE)
						break;
					result.addChar(ch);
				}
				// Records which answer indexes are multiple choice, so that string assertions can
				// be added for them in the feedback request.
				if (type.startsWith("MULTICHOICE") || type.startsWith("MC"))
					mcIndexes.push(i);
				question.setCorrectAnswer(i++, result.toString());
			}
		}
		// The table is created even when no multiple-choice answers exist, but a question gets an
		// entry only if it has at least one.
		if (syntaxHash == null) syntaxHash = new Hash<Array<Integer>>();
		if (mcIndexes.length() > 0) syntaxHash.set(name, mcIndexes);
	}

	/**
	 * Wraps the stored answer fragments in a root element and reads each child's optional "index"
	 * attribute, which defaults to 0. For compound-answer questions, correct answer 0 is split
	 * into parts, and the text at position 1 of each part is replaced by the student text at that
	 * index. Indexes past the end are ignored. Parts with no answer get an empty math element, and
	 * the rejoined content becomes student answer 0.
	 */
	private void parseAnswers(String txtAnswers, Question question, QuestionInstance qi) {
		String wrappedAnswers = "<answers>" + txtAnswers + "</answers>";
		Xml xmlAnswers = WXmlUtils.parseXML(wrappedAnswers).firstElement();
		if ("true".equals(question.getProperty (PropertyName.COMPOUND_ANSWER))) {
			String solution = question.getCorrectAnswer(0);
			MathContent solutionmc = new MathContent();
			solutionmc.set(solution);
			Array<String[]> solutionparts =  CompoundAnswerParser.parseCompoundAnswer(solutionmc);
			boolean[] filled = new boolean[solutionparts.length()];
			for (Iterator iterator = xmlAnswers.elements(); iterator.hasNext();) {
				Xml subanswer = (Xml) iterator.next();
				String sindex = subanswer.get("index");
				int index = sindex == null? 0: Std.parseInt(sindex);
				String text = WXmlUtils.getInnerText(subanswer).trim();
				if (index < solutionparts.length()) {
					solutionparts.$(index)[1] = text;
					filled[index] = true;
				}
			}
			for (int i = 0; i < solutionparts.length(); i++) {
				if (!filled[i]) {
					solutionparts.$(i)[1] =  "<math></math>";
				}
			}
			String answer = CompoundAnswerParser.joinCompoundAnswer(solutionparts).content;
			qi.setStudentAnswer(0, answer);
		} else {
			for (Iterator iterator = xmlAnswers.elements(); iterator.hasNext();) {
				Xml subanswer = (Xml) iterator.next();
				String sindex = subanswer.get("index");
				int index = sindex == null? 0: Std.parseInt(sindex);
				String text = WXmlUtils.getInnerText(subanswer).trim();
				qi.setStudentAnswer(index, text);
			}
		}
	}
		
	private Question getQuestionById(String id) {
		if (quizzesQuestions == null) loadQuizzesQuestions();
		return quizzesQuestions.get(id);
	}
	
	private String questionid;
	public void addQuestionid(String value) {
		questionid = StringTools.trim(value);
	}
	
	private int randomSeed;
	public void addRandomseed(String value) {
		randomSeed = Std.parseInt(value);
	}
	
	private String answers;
	public void addAnswers(String value) {
		answers = StringTools.trim(value);
	}
	
	private String results;	
	public void addResults(String value) {
		results = StringTools.trim(value);
	}
	
	private Xml expectedResults;
	/**
	 * Parses the expected results once and caches them; missing results become an empty root
	 * element, so later loops see no entries.
	 */
	private Xml getExpectedResults() {
		if (expectedResults == null) {
			if (results == null) results = "";
			String wrappedResults = "<results>" + results + "</results>";
			expectedResults = WXmlUtils.parseXML(wrappedResults).firstElement();
		}
		return expectedResults;
	}
	
	/**
	 * Builds "#a,#b," from variable results labelled a and b; entries without a label are ignored.
	 */
	private String getVariablesLabels() {
		Xml results = getExpectedResults();
		StringBuf variablesLabels = new StringBuf();
		for (Iterator iterator = results.elements(); iterator.hasNext();) {
			Xml result = (Xml) iterator.next(); 
			if (result.nodeName.equals("variable")) {
				String label = result.get("label");
				if (label != null) {
					variablesLabels.add("#" + label + ",");
				}
			}
		}
		return variablesLabels.toString();
	}

	/**
	 * Joins every correct answer with a trailing comma, for example "x+1,2,". The variables
	 * request can then evaluate them together with the labels that follow.
	 */
	private String getCorrectAnswerText(Question question) {
		StringBuf ca = new StringBuf();
		for (int i = 0; i < question.getCorrectAnswersLength(); i++) {
			String text = question.getCorrectAnswer(i);
			ca.add(text + ",");
		}
		return ca.toString();
	}
	
	/**
	 * A grade counts as matching only when it differs by less than this amount; a difference of
	 * exactly 0.000005 is reported as an error.
	 */
	private double tolerance = 0.000005;
	
	/**
	 * Checks every expected grade and variable, collecting all mismatches one per line instead of
	 * stopping at the first. It throws an Exception carrying them, so test reports them through
	 * its catch block; otherwise it returns true.
	 */
	private boolean compareResults(Question question, QuestionInstance qi) throws Exception {
		Xml results = getExpectedResults();
		StringBuf errorText = new StringBuf();
		for (Iterator iterator = results.elements(); iterator.hasNext();) {
			Xml result = (Xml) iterator.next();
			if (result.nodeName.equals("grade")) {
				String sindex = result.get("index");
				int index = sindex == null? 0: Std.parseInt(sindex);
				String scorrect = WXmlUtils.getInnerText(result);
				double correct = scorrect == null? 0: Std.parseFloat(scorrect);
				double calculated;
				// For compound answers, the grade is read from part index of answer 0, not from a
				// separate answer.
				if (question.getProperty (PropertyName.COMPOUND_ANSWER).equals("true")) {
					calculated = qi.getCompoundAnswerGrade(0, 0, index, question);
				} else  {
					calculated = qi.getAnswerGrade(index, index, question);
				}
				if (Math.abs(calculated - correct) >= tolerance) {
					if (errorText.toString().length() > 0) errorText.add("\n"); 
					errorText.add("Error in answer number " + index + ", expected grade: " + correct + ", but computed: " + calculated);
				}
			}
			else if (result.nodeName.equals("variable")) {
				String label = result.get("label");
				if (label != null) {
					String correct = WXmlUtils.getInnerText(result);
					String calculated = qi.expandVariables("#" + label);
					// Variables are compared as exact strings, with no numeric tolerance.
					if (!correct.equals(calculated)) {
						if (errorText.toString().length() > 0) errorText.add("\n"); 
						errorText.add("Error expanding variable " + label + ", expected: " + correct + ", but computed: " + calculated);
					}
				}
			}
		}
		String errorTextStr = errorText.toString();
		if (errorTextStr.length() > 0) 
			throw new Exception(errorTextStr);
		else return true;
	}
	
	/**
	 * Maps a question name to the indexes of its multiple-choice subanswers, as filled by
	 * parseMultianswers.
	 */
	private static Hash<Array<Integer>> syntaxHash;
	
	/**
	 * Adds a syntax_string and an equivalent_literal assertion, covering only that index, for each
	 * multiple-choice index on the request's question.
	 */
	private void addStringAssertions(QuestionRequest request, Array<Integer> mcIndexes) {
		if (mcIndexes != null && mcIndexes.length() > 0) {
			QuestionRequestImpl requestImpl = (QuestionRequestImpl) request;
			for (int i = 0; i < mcIndexes.length();i++) {
				requestImpl.question.addAssertion("syntax_string", mcIndexes.$(i), mcIndexes.$(i), null);
				requestImpl.question.addAssertion("equivalent_literal", mcIndexes.$(i), mcIndexes.$(i), null);
			}
		}
	}
	
	/**
	 * Leaves syntax_expression and equivalent_symbolic assertions without parameters unchanged.
	 * Other syntax assertions are extended to every correct-answer index. Any other assertion gets
	 * a copy for each index it lacks; with three correct answers and an assertion covering only
	 * "0", copies for 1 and 2 are added.
	 */
	private void fixAssertions(Question q) {
		QuestionImpl impl = ((QuestionInternal) q).getImpl();
		for (int i=0, n = impl.getAssertionsLength(); i < n; i++) {
			Assertion assertion = impl.getAssertion(i);
			if ((assertion.name.equals("syntax_expression") && (assertion.parameters == null || assertion.parameters.length() == 0)) ||
					(assertion.name.equals("equivalent_symbolic") && (assertion.parameters == null || assertion.parameters.length() == 0))) {
				// Do not modify these assertions
			} else {
				if (assertion.name.startsWith("syntax")) {
					for (int j = 0; j < impl.getCorrectAnswersLength();j++) {
						assertion.addCorrectAnswer(""+j);
						assertion.addAnswer(""+j);
					}
				}
				else {
					// Add this assertion for every correct answer it does not cover yet
					for (int j = 0; j < impl.getCorrectAnswersLength();j++) {
						if (!assertion.hasCorrectAnswer(""+j)) {
							// Assertions added here increase getAssertionsLength, but the loop
							// bound is fixed at the start, so they are not visited; they
							// already cover their own index.
							impl.addAssertion(assertion.name, j, j, null);
						}
					}
				}
			}
		}
	}
	
	/**
	 * The variables request must run first, because the feedback request is built from the
	 * instance after it has been updated with the computed variables. Any exception, including
	 * mismatches from compareResults, becomes a failed assertion with its message.
	 */
	@Override
	public void test(Assertions assertions) { 
		try {
			QuizzesBuilder qb = QuizzesBuilder.getInstance();
			Question question = getQuestionById(questionid);
	
	
			QuestionInstance qi = qb.newQuestionInstance(question);
	
			// The seed is set before any request, so the service sees the same random values for
			// each run of this test.
			qi.setRandomSeed(randomSeed);
			parseAnswers(answers, question, qi);
			String variablesLabelsStr = getVariablesLabels();
			QuestionRequest request = qb.newVariablesRequest(getCorrectAnswerText(question) + variablesLabelsStr, question, qi);
			QuizzesService service = qb.getQuizzesService();
			qi.update(service.execute(request));
			
			request = qb.newFeedbackRequest("", question, qi);
			// The multiple-choice string assertions are attached only to the feedback request,
			// looked up by the same questionid used to load the question.
			addStringAssertions(request, syntaxHash == null ? null : syntaxHash.get(questionid));
			qi.update(service.execute(request));
			assertions.testAssert(compareResults(question, qi), "Failed test " + this.getId() + "!");
		}
		catch (Exception e) {
			e.printStackTrace();
			assertions.testAssert(false, "Exception at test " + this.getId() + ": " + e.getMessage() + ".");
		}

	}

	public String getTestsPath() {
		return testsPath;
	}
	
	/**
	 * Registers "quiz" entries as TestFile and "assert" entries as this class, then loads and runs
	 * the list from testsPath. Errors are raised only after every test has executed.
	 */
	private void run() {
		TestList list = new TestList();
		list.addClass("quiz", TestFile.class);
		list.addClass("assert", MoodleAttemptTest.class);	
		String tpath = getTestsPath();
		Std.trace("Tests path: " + Storage.getCurrentPath() + "/" + tpath);
		list.loadTestList("moodleCollection", tpath);
		list.execute();
		list.raiseExceptionOnError();
	}
	
	/**
	 * All arguments are optional. Missing paths stay null, and a third argument overrides the
	 * service URL in the builder configuration before any test runs.
	 */
	public static void main(String[] args) {
		if (args.length > 0)
			questionsPath = args[0];
		if (args.length > 1)
			testsPath = args[1];
		if (args.length > 2)
			QuizzesBuilder.getInstance().getConfiguration().set("quizzes.service.url", args[2]); 
		new MoodleAttemptTest().run();
	}

}
