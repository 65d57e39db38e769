/*
 * Holds the processQuestionsResult reply, one QuestionResponseImpl per batched request. The same
 * onSerialize writes the array and reads it back into the field.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The replies to a MultipleQuestionRequest, in the order of its requests.
 */
public class MultipleQuestionResponse extends SerializableImpl {

	public static final String tagName = "processQuestionsResult";

	public Array<QuestionResponseImpl> questionResponses = new Array<QuestionResponseImpl>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		questionResponses = serializer.serializeArrayName(questionResponses, "questionResponses");
		// serializeArrayName may return null. An empty array takes its place, so questionResponses
		// is never left null after reading.
		if (questionResponses == null)
			questionResponses = new Array<QuestionResponseImpl>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new MultipleQuestionResponse();
	}
}
