package com.braberex.quizzes.impl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.Slot;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.WXmlUtils;
import com.braberex.util.xml.XmlSerializer;

/**
 * A student's attempt: user data (answers, parameters, random seed), the variables and the
 * assertion checks the service returned, and local data.
 */
public class QuestionInstanceImpl extends SerializableImpl implements QuestionInstance {

	public static final String TAGNAME = "questionInstance";

	public QuestionInternal question;
	public UserData userData;
	/**
	 * Variable values by format ("text", "mathml"), then by name.
	 */
	public Hash<Hash<String>> variables = new Hash<Hash<String>>();
	/**
	 * Null until a response brings checks.
	 */
	public Array<AssertionCheckImpl> checks;
	protected Array<LocalData> localData = new Array<LocalData>();

	private static final Pattern TEXT_VARIABLE = Pattern.compile("#([A-Za-z_][A-Za-z0-9_]*)");
	// A variable in MathML: <mi>#name</mi>, or "#" and the name in two tokens.
	private static final Pattern MATHML_VARIABLE = Pattern.compile(
			"<mi>#([A-Za-z_][A-Za-z0-9_]*)</mi>|<m[io]>#</m[io]>\\s*<mi>([A-Za-z_][A-Za-z0-9_]*)</mi>");
	private static final Pattern MATH_ELEMENT = Pattern.compile("(?s)<math[\\s>].*?</math>");

	/**
	 * A new instance has user data with a random seed.
	 */
	public QuestionInstanceImpl() {
		userData = new UserData();
		// Math.random() is in [0, 1), so the seed is in 0..99999. An instance read from XML first
		// gets one here, then the read user data replaces it.
		userData.randomSeed = (int) (Math.random() * 100000);
	}

	// Answers and user data.

	private static int slotIndex(Slot slot) {
		// Slot ids must be decimal numbers: the id is the slot's index in the student answers.
		return Std.parseInt(((SlotImpl) slot).id);
	}

	public String getSlotAnswer(Slot slot) {
		int i = slotIndex(slot);
		// A slot past the stored answers reads as no answer rather than failing.
		if (userData.answers == null || i >= userData.answers.length())
			return null;
		return userData.answers.$(i).content;
	}

	public void setSlotAnswer(Slot slot, String value) {
		userData.setUserAnswer(slotIndex(slot), value);
	}

	public void setStudentAnswer(int index, String value) {
		userData.setUserAnswer(index, value);
	}

	public int getStudentAnswersLength() {
		return userData.answers == null ? 0 : userData.answers.length();
	}

	public void setRandomSeed(int seed) {
		userData.randomSeed = seed;
	}

	public void setLocalData(String name, String value) {
		QuestionImpl.setData(localData, name, value);
	}

	/**
	 * The instance's own value, or null.
	 */
	public String getProperty(PropertyName name) {
		return QuestionImpl.getData(localData, QuizzesEnumUtils.propertyName2String(name));
	}

	// Responses.

	/**
	 * Stores the variables and the checks of the response's results.
	 */
	public void update(QuestionResponse response) {
		// Results are applied in order. Variables accumulate, with later values overwriting
		// earlier ones of the same format and name.
		for (Result r : ((QuestionResponseImpl) response).results) {
			if (r instanceof ResultGetVariables) {
				for (Variable v : ((ResultGetVariables) r).variables)
					setVariable(v.type, v.name, v.content);
			} else if (r instanceof ResultGetCheckAssertions) {
				// The whole check list is replaced, not merged, so the last check result in a
				// response wins.
				checks = ((ResultGetCheckAssertions) r).checks;
			}
		}
	}

	private void setVariable(String format, String name, String value) {
		// A format's inner table is created with its first variable, so every key of variables
		// maps to a table.
		Hash<String> values = variables.get(format);
		if (values == null) {
			values = new Hash<String>();
			variables.set(format, values);
		}
		values.set(name, value);
	}

	private String getVariable(String format, String name) {
		Hash<String> values = variables.get(format);
		return values == null ? null : values.get(name);
	}

	public boolean hasVariables() {
		Iterator<String> formats = variables.keys();
		// A format whose table holds no names does not count as having variables.
		while (formats.hasNext())
			if (variables.get(formats.next()).keys().hasNext())
				return true;
		return false;
	}

	public boolean hasEvaluation() {
		return checks != null;
	}

	public void clearChecks() {
		checks = null;
	}

	// Variables.

	/**
	 * Replaces "#name" by the text value of the variable; unknown names stay.
	 */
	public String expandVariablesText(String text) {
		if (text == null)
			return null;
		Matcher m = TEXT_VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = getVariable("text", m.group(1));
			// "&#160;" is an entity, not a variable.
			boolean entity = m.start() > 0 && text.charAt(m.start() - 1) == '&';
			// quoteReplacement keeps "$" and "\" in a value literal instead of being read as group
			// references.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null || entity ? m.group() : value));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Replaces the variable tokens of a MathML by the MathML value of the variable.
	 */
	public String expandVariablesMathML(String mathml) {
		return expandMathML(mathml, false);
	}

	/**
	 * As expandVariablesMathML, with each value in brackets so that it is evaluated as a whole
	 * (2·#a with a = x+1 is 2·(x+1)). Text that is not MathML is expanded as text.
	 */
	public String expandVariablesMathMLEval(String mathml) {
		// A null argument goes to expandVariablesText, which returns null.
		if (mathml == null || !MathContent.TYPE_MATHML.equals(MathContent.getMathType(mathml)))
			return expandVariablesText(mathml);
		return expandMathML(mathml, true);
	}

	private String expandMathML(String mathml, boolean brackets) {
		if (mathml == null)
			return null;
		Matcher m = MATHML_VARIABLE.matcher(mathml);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			// Group 1 is the <mi>#name</mi> form, group 2 the form with "#" in its own token.
			String name = m.group(1) != null ? m.group(1) : m.group(2);
			String value = getVariable("mathml", name);
			// Without a MathML value, the text value is converted to MathML. Names with neither
			// keep their original tokens.
			if (value == null && getVariable("text", name) != null)
				value = new HTMLTools().textToMathML(getVariable("text", name));
			String replacement = m.group();
			if (value != null) {
				// The value's own <math> wrapper is removed so that it can sit inside the outer
				// math element.
				replacement = "<mrow>" + stripMath(value) + "</mrow>";
				if (brackets)
					replacement = "<mrow><mo>(</mo>" + replacement + "<mo>)</mo></mrow>";
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	private static String stripMath(String mathml) {
		String s = mathml.trim();
		// For example, "<math><mn>2</mn></math>" gives "<mn>2</mn>". Input without a <math prefix
		// is returned trimmed.
		if (s.startsWith("<math")) {
			int open = s.indexOf('>');
			int close = s.lastIndexOf("</math>");
			// A self-closing <math/> has no content.
			if (s.charAt(open - 1) == '/')
				return "";
			return s.substring(open + 1, close == -1 ? s.length() : close);
		}
		return s;
	}

	/**
	 * HTML: math elements get MathML values, the rest text values (escaped); table cells with
	 * list variables are expanded first.
	 */
	public String expandVariables(String html) {
		if (html == null)
			return null;
		// Table cells are expanded before the general pass, which would otherwise replace those
		// names first.
		html = new HTMLTableTools(",").replaceVariablesInsideHTMLTables(html, variables);
		// (?s) lets a math element span lines. The lazy .*? ends each match at the first </math>.
		Matcher m = MATH_ELEMENT.matcher(html);
		StringBuilder sb = new StringBuilder();
		int last = 0;
		while (m.find()) {
			sb.append(expandHTMLText(html.substring(last, m.start())));
			sb.append(expandVariablesMathML(m.group()));
			last = m.end();
		}
		sb.append(expandHTMLText(html.substring(last)));
		return sb.toString();
	}

	private String expandHTMLText(String text) {
		Matcher m = TEXT_VARIABLE.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String value = getVariable("text", m.group(1));
			boolean entity = m.start() > 0 && text.charAt(m.start() - 1) == '&';
			// Outside math, values are HTML-escaped, unlike in expandVariablesText.
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null || entity ? m.group() : WXmlUtils.htmlEscape(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	// Grades.

	private static boolean isPart(String id, String base, int part) {
		// For base "0" and part 1, the ids "0_c1" and "0_cg1_x" match, but "0_c10" does not.
		return id.equals(base + "_c" + part) || id.startsWith(base + "_cg" + part + "_");
	}

	/**
	 * The checks for a correct answer and a student answer: those naming both, and the syntax
	 * checks of the student answer. part -1 is the whole answer, otherwise a compound part.
	 */
	private Array<AssertionCheckImpl> matching(String correctId, String answerId, int part) {
		Array<AssertionCheckImpl> out = new Array<AssertionCheckImpl>();
		if (checks == null)
			return out;
		for (AssertionCheckImpl check : checks) {
			boolean answer = false;
			for (String a : check.getAnswers())
				answer = answer || (part < 0 ? a.equals(answerId) : a.equals(answerId) || isPart(a, answerId, part));
			if (!answer)
				continue;
			// Syntax checks match without naming the correct answer.
			boolean correct = Assertion.isSyntacticName(check.assertion);
			for (String c : check.getCorrectAnswers())
				correct = correct || (part < 0 ? c.equals(correctId) : isPart(c, correctId, part));
			if (correct)
				out.push(check);
		}
		return out;
	}

	/**
	 * The product of the matching check values; 0 when no comparison matched.
	 */
	private double grade(String correctId, String answerId, int part) {
		// For example, two matching checks of 1.0 and 0.5 give 0.5. When only syntax checks match,
		// the grade is 0.
		double grade = 1.0;
		boolean compared = false;
		for (AssertionCheckImpl check : matching(correctId, answerId, part)) {
			compared = compared || Assertion.isEquivalenceName(check.assertion);
			grade *= check.value;
		}
		return compared ? grade : 0.0;
	}

	/**
	 * The number of compound parts the checks name for a correct answer.
	 */
	private int parts(String correctId) {
		int n = 0;
		int prev = -1;
		if (checks != null)
			while (prev != n) {
				prev = n;
				for (AssertionCheckImpl check : checks)
					for (String c : check.getCorrectAnswers())
						while (isPart(c, correctId, n))
							n++;
			}
		return n;
	}

	public Array<AssertionCheckImpl> getMatchingChecks(Slot slot, AuthorAnswer authorAnswer) {
		return matching(((AuthorAnswerImpl) authorAnswer).id, ((SlotImpl) slot).id, -1);
	}

	public Array<AssertionCheckImpl> getMatchingCompoundChecks(Slot slot, AuthorAnswer authorAnswer, int index) {
		return matching(((AuthorAnswerImpl) authorAnswer).id, ((SlotImpl) slot).id, index);
	}

	public double getCompoundGrade(Slot slot, AuthorAnswer authorAnswer, int index) {
		return grade(((AuthorAnswerImpl) authorAnswer).id, ((SlotImpl) slot).id, index);
	}

	/**
	 * For a compound slot graded by parts: "and" (the default) gives the lowest part grade,
	 * "distribute" the parts weighted by the grade distribution (equal weights without one).
	 */
	public double getGrade(Slot slot, AuthorAnswer authorAnswer) {
		String correctId = ((AuthorAnswerImpl) authorAnswer).id;
		String answerId = ((SlotImpl) slot).id;
		int n = parts(correctId);
		// A slot that is not compound, or has no parts, is graded as a whole.
		if (n == 0 || !"true".equals(slot.getProperty(PropertyName.COMPOUND_ANSWER)))
			return grade(correctId, answerId, -1);
		boolean distribute = "distribute".equals(slot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE));
		String distribution = slot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION);
		String[] ratios = distribution == null || distribution.trim().length() == 0 ? new String[0] : distribution.trim().split("\\s+");
		double total = 0;
		double sum = 0;
		double min = 1.0;
		for (int i = 0; i < n; i++) {
			double g = grade(correctId, answerId, i);
			// When a distribution is given, parts beyond it weigh 0. For example, "1 3" with part
			// grades 1 and 0 gives 0.25.
			double w = i < ratios.length ? Std.parseFloat(ratios[i]) : (ratios.length == 0 ? 1.0 : 0.0);
			sum += w * g;
			total += w;
			min = Math.min(min, g);
		}
		if (!distribute)
			return min;
		// All-zero weights give 0 instead of dividing by zero.
		return total == 0 ? 0.0 : sum / total;
	}

	private static String correctAnswerId(int index, Question question) {
		if (question != null) {
			QuestionImpl impl = ((QuestionInternal) question).getImpl();
			if (index >= 0 && index < impl.getCorrectAnswersLength() && impl.correctAnswers.$(index).id != null)
				return impl.correctAnswers.$(index).id;
		}
		// Without a usable id, the index itself in decimal is the id.
		return index + "";
	}

	/**
	 * Indexes are positions in the question's correct answers and in the student answers.
	 */
	public double getAnswerGrade(int correctAnswer, int studentAnswer, Question question) {
		return grade(correctAnswerId(correctAnswer, question), studentAnswer + "", -1);
	}

	public double getCompoundAnswerGrade(int correctAnswer, int studentAnswer, int index, Question question) {
		return grade(correctAnswerId(correctAnswer, question), studentAnswer + "", index);
	}

	// XML.

	@Override
	protected SerializableImpl newInstance() {
		return new QuestionInstanceImpl();
	}

	/**
	 * The question is not written: readQuestionInstance is given it.
	 */
	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// The same method reads and writes. Each serialize call returns the value read, or the
		// value it was given.
		boolean read = serializer.getMode() == XmlSerializer.MODE_READ;
		serializer.beginTag(TAGNAME);
		userData = serializer.serializeChildName(userData, UserData.TAGNAME);
		Array<Variable> list = null;
		if (!read) {
			list = new Array<Variable>();
			Iterator<String> formats = variables.keys();
			while (formats.hasNext()) {
				String format = formats.next();
				Iterator<String> names = variables.get(format).keys();
				while (names.hasNext()) {
					Variable v = new Variable();
					v.name = names.next();
					v.type = format;
					v.content = variables.get(format).get(v.name);
					list.push(v);
				}
			}
			// An empty list is passed as null, matching what a read without variables yields.
			if (list.length() == 0)
				list = null;
		}
		list = serializer.serializeArrayName(list, "variables");
		// Read variables are added through setVariable, so they are grouped by format again.
		if (read && list != null)
			for (Variable v : list)
				setVariable(v.type, v.name, v.content);
		checks = serializer.serializeArrayName(checks, "checks");
		// With no localData on read, the empty array from the field initializer stays, so the
		// field is never null.
		Array<LocalData> data = localData.length() > 0 ? localData : null;
		data = serializer.serializeArrayName(data, "localData");
		if (read && data != null)
			localData = data;
		serializer.endTag();
	}
}
