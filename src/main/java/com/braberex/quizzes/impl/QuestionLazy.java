/*
 * Defers parsing of a question's XML until a method first needs the parsed object. Every Question
 * method first calls getImpl, which reads the XML once through the shared quizzes serializer,
 * checks the root tag and caches the result. After that the XML text is dropped and every call
 * goes straight to the cached QuestionImpl, so changes made through this wrapper live only in that
 * object.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Slot;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A question kept as XML until it is first used; then every call goes to the parsed QuestionImpl.
 */
public class QuestionLazy implements QuestionInternal {

	/**
	 * Set to null once parsing succeeds; it is never read again after that, because impl is then
	 * non-null.
	 */
	private String xml;
	/**
	 * Null until the first successful parse; a non-null value is the only mark of the parsed
	 * state.
	 */
	private QuestionImpl impl;

	public QuestionLazy(String xml) {
		this.xml = xml;
	}

	/**
	 * Parses on the first call; the root element must be a question.
	 */
	public QuestionImpl getImpl() {
		if (impl == null) {
			XmlSerializer serializer = QuizzesImpl.getInstance().getSerializer();
			SerializableImpl object = serializer.read(xml);
			String tag = serializer.getTagName(object);
			// On a wrong root tag, the Error leaves impl null and xml intact, so each later call
			// parses again and fails the same way.
			if (!QuestionImpl.TAGNAME.equals(tag))
				throw new Error("Unexpected root tag " + tag + ". Expected " + QuestionImpl.TAGNAME + ".");
			impl = (QuestionImpl) object;
			xml = null;
		}
		return impl;
	}

	public void addAssertion(String name, int correctAnswer, int answer, String[] parameters) {
		getImpl().addAssertion(name, correctAnswer, answer, parameters);
	}

	public Slot addNewSlot() {
		return getImpl().addNewSlot();
	}

	public Slot[] getSlots() {
		return getImpl().getSlots();
	}

	public String getAlgorithm() {
		return getImpl().getAlgorithm();
	}

	public void setAlgorithm(String algorithm) {
		getImpl().setAlgorithm(algorithm);
	}

	public String getProperty(PropertyName name) {
		return getImpl().getProperty(name);
	}

	public void setProperty(PropertyName name, String value) {
		getImpl().setProperty(name, value);
	}

	public void setOption(String name, String value) {
		getImpl().setOption(name, value);
	}

	public int getCorrectAnswersLength() {
		return getImpl().getCorrectAnswersLength();
	}

	public String getCorrectAnswer(int index) {
		return getImpl().getCorrectAnswer(index);
	}

	public void setCorrectAnswer(int index, String value) {
		getImpl().setCorrectAnswer(index, value);
	}

	/**
	 * Writes from the parsed object, so even an unchanged question is parsed here rather than
	 * returning the stored text.
	 */
	public String serialize() {
		return getImpl().serialize();
	}
}
