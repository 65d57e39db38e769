package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.EmbeddedAnswersEditorMode;
import com.braberex.quizzes.impl.ui.EmbeddedAuthoringField;

/**
 * Replaces the embedded answer fields of an HTML text with their answers. The n-th element whose
 * class holds the embedded authoring field class stands for the n-th slot of the question.
 */
public class EmbeddedAnswerFilter {

	public static final String CLASS_EMBEDDED_ANSWER = "quizzesEmbeddedAnswer";

	public static String filterHTML(String content, EmbeddedAnswersEditorMode mode, QuestionImpl question,
			QuestionInstanceImpl instance) {
		// With a null question there are no slots, so every field becomes an empty span.
		Slot[] slots = question != null ? question.getSlots() : new Slot[0];
		StringBuilder out = new StringBuilder();
		int slotIndex = 0;
		int pos = 0;
		int start;
		while ((start = findField(content, pos)) != -1) {
			int end = findElementEnd(content, start);
			out.append(content, pos, start);
			String answer = "";
			// Fields past the last slot are still replaced, with an empty answer, so field and
			// slot counts may differ.
			if (slotIndex < slots.length) {
				answer = answerOf(slots[slotIndex], mode, instance);
			}
			slotIndex++;
			// The answer text is inserted as is, without HTML escaping. For example, a field
			// element whose slot answer is "x+1" becomes <span
			// class="quizzesEmbeddedAnswer">x+1</span>.
			out.append("<span class=\"").append(CLASS_EMBEDDED_ANSWER).append("\">")
				.append(answer == null ? "" : answer).append("</span>");
			pos = end;
		}
		// Text after the last field is copied unchanged. With no fields the output equals the
		// input.
		out.append(content.substring(pos));
		return out.toString();
	}

	private static String answerOf(Slot slot, EmbeddedAnswersEditorMode mode, QuestionInstanceImpl instance) {
		if (mode == EmbeddedAnswersEditorMode.STUDENT_ANSWERS) {
			// A null instance gives "".
			return instance != null ? instance.getSlotAnswer(slot) : "";
		}
		AuthorAnswer[] authorAnswers = slot.getAuthorAnswers();
		// Only the first author answer is used; a slot without one gives "".
		return authorAnswers.length > 0 ? authorAnswers[0].getValue() : "";
	}

	/**
	 * Start of the first element from pos whose class attribute holds the embedded field class, or -1.
	 */
	private static int findField(String content, int pos) {
		// A match counts only inside an opening tag that starts at or after pos and has "class="
		// between its '<' and the match. A match in element content is skipped, because the
		// nearest '>' before it lies after the nearest '<'.
		int c = content.indexOf(EmbeddedAuthoringField.CLASS_QUIZZES_EMBEDDED_AUTHORING_FIELD, pos);
		while (c != -1) {
			int tag = content.lastIndexOf('<', c);
			int tagEnd = content.lastIndexOf('>', c);
			if (tag >= pos && tag > tagEnd && content.substring(tag, c).contains("class=")) {
				return tag;
			}
			c = content.indexOf(EmbeddedAuthoringField.CLASS_QUIZZES_EMBEDDED_AUTHORING_FIELD, c + 1);
		}
		return -1;
	}

	/**
	 * Position after the element that starts at start, counting nested elements of the same name.
	 */
	private static int findElementEnd(String content, int start) {
		int nameEnd = start + 1;
		// The tag name ends at the first character that is not a letter or digit: for "<span
		// class=..." it is "span".
		while (nameEnd < content.length() && Character.isLetterOrDigit(content.charAt(nameEnd))) {
			nameEnd++;
		}
		String name = content.substring(start + 1, nameEnd);
		int openEnd = content.indexOf('>', start);
		// An opening tag with no '>' consumes the rest of the content.
		if (openEnd == -1) {
			return content.length();
		}
		// A self-closing tag ends right after its '>'.
		if (content.charAt(openEnd - 1) == '/') {
			return openEnd + 1;
		}
		int depth = 1;
		int p = openEnd + 1;
		// depth counts nested elements of the same name. The element ends after the '>' of the
		// close tag that brings depth to 0. Without a matching close tag, the rest of the content
		// is consumed.
		while (depth > 0) {
			int open = content.indexOf("<" + name, p);
			int close = content.indexOf("</" + name, p);
			if (close == -1) {
				return content.length();
			}
			if (open != -1 && open < close) {
				depth++;
				p = open + 1;
			} else {
				depth--;
				p = content.indexOf('>', close) + 1;
			}
		}
		return p;
	}
}
