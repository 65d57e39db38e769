package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.std.StringBuf;

import java.util.regex.Pattern;

/**
 * Text, HTML and MathML helpers of the quizzes: plain text to MathML and back, variable names
 * ("#name") in a text, and checks on CAS sessions.
 */
public class HTMLTools {

	private static final String[] TOKEN_TAGS = { "math", "mrow", "mstyle", "semantics", "annotation", "mi", "mn",
			"mo", "mtext", "ms", "mspace" };

	private static final String TEXT_ANNOTATION = "<annotation encoding=\"text/plain\">";

	public HTMLTools() {
	}

	/**
	 * Wraps a MathML fragment in a math element, unless it is one already.
	 */
	public static String addMathTag(String mathml) {
		if (mathml.trim().startsWith("<math"))
			return mathml;
		return "<math>" + mathml + "</math>";
	}

	/**
	 * True for a null session or one whose math elements hold no text.
	 */
	public static boolean emptyCasSession(String session) {
		if (session == null)
			return true;
		int p = 0;
		while ((p = session.indexOf("<math", p)) != -1) {
			int q = session.indexOf("</math>", p);
			if (q == -1)
				q = session.length();
			if (textOf(session.substring(p, q), "").trim().length() > 0)
				return false;
			p = q;
		}
		return true;
	}

	/**
	 * True if the session text declares "keyword name", e.g. "parameter answer".
	 */
	public static boolean hasCasSessionParameter(String session, String keyword, String name) {
		if (session == null)
			return false;
		String text = textOf(session, " ").replace('\u00a0', ' ');
		return Pattern.compile("(?<![\\p{L}\\p{N}_])" + Pattern.quote(keyword) + "\\s+" + Pattern.quote(name) + "(?![\\p{L}\\p{N}_])")
				.matcher(text).find();
	}

	/**
	 * Inserts s in its place in the sorted array, unless it is there already.
	 */
	public static void insertStringInSortedArray(String s, Array<String> array) {
		int i = 0;
		while (i < array.length() && array.$(i).compareTo(s) < 0)
			i++;
		if (i < array.length() && array.$(i).equals(s))
			return;
		array.insert(i, s);
	}

	public static String[] toNativeArray(Array<String> array) {
		String[] ret = new String[array.length()];
		array.copyInto$(ret);
		return ret;
	}

	/**
	 * The names of the variables ("#name") in a text, HTML or MathML, sorted and without repeats.
	 * In markup, "#" and the name may be in separate elements.
	 */
	public String[] extractVariableNames(String text) {
		Array<String> names = new Array<String>();
		// Tags become \0, which may stand between "#" and the name.
		String s = Pattern.compile("<[^>]*>").matcher(text).replaceAll("\u0000");
		int p = 0;
		while ((p = s.indexOf('#', p)) != -1) {
			int start = p + 1;
			// "&#160;" is an entity, not a variable.
			if (p > 0 && s.charAt(p - 1) == '&') {
				p = start;
				continue;
			}
			while (start < s.length() && s.charAt(start) == '\u0000')
				start++;
			int end = start;
			while (end < s.length() && isIdentifierChar(s.charAt(end), end == start))
				end++;
			if (end > start)
				insertStringInSortedArray(s.substring(start, end), names);
			p = Math.max(end, p + 1);
		}
		return toNativeArray(names);
	}

	/**
	 * A letter or "_" followed by letters, digits or "_".
	 */
	public boolean isQuizzesIdentifier(String name) {
		if (name == null || name.length() == 0)
			return false;
		for (int i = 0; i < name.length(); i++)
			if (!isIdentifierChar(name.charAt(i), i == 0))
				return false;
		return true;
	}

	/**
	 * True if the MathML holds only token elements (mi, mn, mo, mtext...), perhaps in rows.
	 */
	public boolean isTokensMathML(String mathml) {
		java.util.regex.Matcher m = Pattern.compile("<\\s*/?\\s*([A-Za-z][\\w:.-]*)").matcher(mathml);
		boolean any = false;
		while (m.find()) {
			any = true;
			if (!java.util.Arrays.asList(TOKEN_TAGS).contains(m.group(1)))
				return false;
		}
		return any;
	}

	/**
	 * The text of a MathML: its text/plain annotation if it has one, otherwise the text of its
	 * elements, with line breaks as "\n".
	 */
	public String mathMLToText(String mathml) {
		int p = mathml.indexOf(TEXT_ANNOTATION);
		if (p != -1) {
			p += TEXT_ANNOTATION.length();
			int q = mathml.indexOf("</annotation>", p);
			return unescape(mathml.substring(p, q == -1 ? mathml.length() : q));
		}
		mathml = mathml.replaceAll("(?s)<annotation(-xml)?[\\s>].*?</annotation(-xml)?>", "");
		mathml = mathml.replaceAll("<mspace[^>]*linebreak=\"newline\"[^>]*>", "\n");
		return textOf(mathml, "").replace('\u00a0', ' ');
	}

	/**
	 * MathML of a plain text: numbers as mn, names and "#name" as mi, spaces as a no-break space
	 * mo, line breaks as newline mspace, anything else one mo per character.
	 */
	public String textToMathML(String text) {
		return "<math>" + tokens(text) + "</math>";
	}

	/**
	 * As textToMathML, keeping the text itself in a text/plain annotation.
	 */
	public String textToMathMLWithSemantics(String text) {
		return "<math><semantics><mrow>" + tokens(text) + "</mrow>" + TEXT_ANNOTATION + escape(text)
				+ "</annotation></semantics></math>";
	}

	private static String tokens(String text) {
		StringBuf sb = new StringBuf();
		int i = 0;
		int n = text.length();
		while (i < n) {
			char c = text.charAt(i);
			int j = i + 1;
			if (c == '\n') {
				sb.add("<mspace linebreak=\"newline\"/>");
			} else if (Character.isWhitespace(c)) {
				sb.add("<mo>&#160;</mo>");
			} else if (Character.isDigit(c)) {
				while (j < n && (Character.isDigit(text.charAt(j))
						|| text.charAt(j) == '.' && j + 1 < n && Character.isDigit(text.charAt(j + 1))))
					j++;
				sb.add("<mn>" + text.substring(i, j) + "</mn>");
			} else if (isIdentifierChar(c, true) || c == '#' && j < n && isIdentifierChar(text.charAt(j), true)) {
				while (j < n && isIdentifierChar(text.charAt(j), false))
					j++;
				sb.add("<mi>" + text.substring(i, j) + "</mi>");
			} else {
				sb.add("<mo>" + escape(String.valueOf(c)) + "</mo>");
			}
			i = j;
		}
		return sb.toString();
	}

	private static boolean isIdentifierChar(char c, boolean first) {
		return Character.isLetter(c) || c == '_' || !first && Character.isDigit(c);
	}

	/**
	 * The text of markup, each tag replaced by separator and entities decoded.
	 */
	private static String textOf(String markup, String separator) {
		return unescape(markup.replaceAll("<[^>]*>", separator));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String unescape(String text) {
		java.util.regex.Matcher m = Pattern.compile("&(#x[0-9a-fA-F]+|#[0-9]+|lt|gt|amp|quot|apos|nbsp);").matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r;
			if (e.startsWith("#x"))
				r = new String(Character.toChars(Integer.parseInt(e.substring(2), 16)));
			else if (e.startsWith("#"))
				r = new String(Character.toChars(Integer.parseInt(e.substring(1))));
			else if (e.equals("lt"))
				r = "<";
			else if (e.equals("gt"))
				r = ">";
			else if (e.equals("amp"))
				r = "&";
			else if (e.equals("quot"))
				r = "\"";
			else if (e.equals("apos"))
				r = "'";
			else
				r = "\u00a0";
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(r));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
