package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.Syntax;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * An answer field of a question. Its id is also the id of the student answer it takes ("0",
 * "1"...). The syntax and the author answers' values and assertions are the same objects as in
 * the question's lists, so they are not written with the slot: reading a question links them
 * again (QuestionImpl.linkSlots).
 */
public class SlotImpl extends SerializableImpl implements Slot {

	public static final String TAGNAME = "slot";

	public String id;
	public Array<AuthorAnswer> authorAnswers = new Array<AuthorAnswer>();
	protected SyntaxAssertion syntax;
	protected InitialContent initialContent;
	protected Array<LocalData> localData = new Array<LocalData>();
	protected QuestionImpl question;

	public SlotImpl() {
	}

	public AuthorAnswer addNewAuthorAnswer(String value) {
		// The slot must belong to a question and have a syntax; both are used without a null
		// check.
		AuthorAnswerImpl answer = AuthorAnswerImpl.newWithQuestionCallback(question, this);
		answer.id = question.newCorrectAnswerId();
		// The value gets the same id and goes into the question's list, since the slot does not
		// write it with itself.
		answer.value.id = answer.id;
		question.correctAnswers.push(answer.value);
		answer.setValue(value);
		// Registers the answer's comparison assertion under the new answer id and this slot's id.
		question.assertionAdded(answer.comparison, answer.id, id);
		// Adds the answer id to the syntax's correct answers, keeping the syntax in step with the
		// author answers.
		syntax.addCorrectAnswer(answer.id);
		authorAnswers.push(answer);
		return answer;
	}

	public AuthorAnswer[] getAuthorAnswers() {
		// Returns a copy, so changing the returned array leaves the slot's list as it is.
		AuthorAnswer[] out = new AuthorAnswer[authorAnswers.length()];
		authorAnswers.copyInto$(out);
		return out;
	}

	public Syntax getSyntax() {
		return syntax;
	}

	/**
	 * A different name resets the syntax parameters.
	 */
	public Syntax setSyntax(SyntaxName name) {
		// A null or unchanged name keeps the parameters; any other name drops them, as they belong
		// to the old syntax.
		if (name != null && name != syntax.getName()) {
			syntax.setName(name);
			syntax.parameters = new Array<AssertionParam>();
			// Every change to the slot clears the question's id, as setInitialContent and
			// setProperty do.
			question.id = null;
		}
		return syntax;
	}

	public AnswerFieldType getAnswerFieldType() {
		return QuizzesEnumUtils.string2answerFieldType(getProperty(PropertyName.ANSWER_FIELD_TYPE));
	}

	public void setAnswerFieldType(AnswerFieldType type) {
		setProperty(PropertyName.ANSWER_FIELD_TYPE, QuizzesEnumUtils.answerFieldType2String(type));
	}

	public String getInitialContent() {
		return initialContent == null ? null : initialContent.content;
	}

	public void setInitialContent(String content) {
		// A null content removes the initial content rather than storing an empty one.
		if (content == null) {
			initialContent = null;
		} else {
			initialContent = new InitialContent();
			initialContent.set(content);
		}
		question.id = null;
	}

	/**
	 * The slot's own value, else the question's (which falls back to the default).
	 */
	public String getProperty(PropertyName name) {
		// Only a value missing from this slot's local data is looked up on the question.
		String value = QuestionImpl.getData(localData, QuizzesEnumUtils.propertyName2String(name));
		return value != null ? value : question.getProperty(name);
	}

	public void setProperty(PropertyName name, String value) {
		QuestionImpl.setData(localData, QuizzesEnumUtils.propertyName2String(name), value);
		question.id = null;
	}

	public void removeProperty(PropertyName name) {
		// Setting null through setData removes the entry, so getProperty falls back to the
		// question again.
		QuestionImpl.setData(localData, QuizzesEnumUtils.propertyName2String(name), null);
		question.id = null;
	}

	public boolean isSlotCompoundAnswer() {
		// Only the exact text "true" counts; any other value, and a missing one, means false.
		return "true".equals(getProperty(PropertyName.COMPOUND_ANSWER));
	}

	/**
	 * Takes the other slot's state (sharing its objects).
	 */
	public void importSlot(SlotImpl source) {
		id = source.id;
		// References are taken, not copies: later changes through either slot show in both.
		authorAnswers = source.authorAnswers;
		syntax = source.syntax;
		initialContent = source.initialContent;
		localData = source.localData;
		question = source.question;
	}

	@Override
	protected SerializableImpl newInstance() {
		return new SlotImpl();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		id = serializer.attributeString("id", id, null);
		initialContent = serializer.serializeChildName(initialContent, InitialContent.TAGNAME);
		// An empty list is passed as null, the same as no local data.
		Array<LocalData> data = localData != null && localData.length() > 0 ? localData : null;
		data = serializer.serializeArrayName(data, "localData");
		// The result is assigned back only on read, so writing never puts null in place of the
		// list.
		if (serializer.getMode() == XmlSerializer.MODE_READ)
			localData = data != null ? data : new Array<LocalData>();
		serializer.endTag();
	}
}
