/*
 * Carries one check result to and from XML. The ids are kept as raw comma-separated strings and
 * split only when asked for. onSerialize reads or writes the same four attributes, with 0.0 as the
 * default for value.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The outcome of one assertion for some correct answers and student answers: a value from 0
 * (fails) to 1 (holds).
 */
public class AssertionCheckImpl extends SerializableImpl {

	public static final String TAGNAME = "check";

	public String assertion;
	public String correctAnswer;
	public String answer;
	public double value;

	public AssertionCheckImpl() {
	}

	public String getAssertionName() {
		return assertion;
	}

	public double getValue() {
		return value;
	}

	public String[] getCorrectAnswers() {
		// Null or "" gives an empty array. A trailing comma adds no empty id, because String.split
		// drops trailing empty strings.
		return correctAnswer == null || correctAnswer.length() == 0 ? new String[0] : correctAnswer.split(",");
	}

	public String[] getAnswers() {
		return answer == null || answer.length() == 0 ? new String[0] : answer.split(",");
	}

	@Override
	protected SerializableImpl newInstance() {
		return new AssertionCheckImpl();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		assertion = serializer.attributeString("assertion", assertion, null);
		correctAnswer = serializer.attributeString("correctAnswer", correctAnswer, null);
		answer = serializer.attributeString("answer", answer, null);
		value = serializer.attributeFloat("value", value, 0.0);
		serializer.endTag();
	}
}
