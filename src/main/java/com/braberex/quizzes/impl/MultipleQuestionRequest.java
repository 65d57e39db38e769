/*
 * Batches QuestionRequestImpl objects into one processQuestions element. The same onSerialize both
 * writes the array and reads it back into the field.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Several requests sent together; the reply is a MultipleQuestionResponse in the same order.
 */
public class MultipleQuestionRequest extends SerializableImpl {

	public static final String tagName = "processQuestions";

	public Array<QuestionRequestImpl> questionRequests = new Array<QuestionRequestImpl>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		questionRequests = serializer.serializeArrayName(questionRequests, "questionRequests");
		// serializeArrayName may return null. Putting an empty array in its place keeps
		// questionRequests non-null for whoever iterates it next.
		if (questionRequests == null)
			questionRequests = new Array<QuestionRequestImpl>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new MultipleQuestionRequest();
	}
}
