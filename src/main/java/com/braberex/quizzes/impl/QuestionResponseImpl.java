/*
 * Holds the service's reply as a list of results, and reads or writes it as XML through one
 * onSerialize used in both directions.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The reply of the quizzes service to one request: a result per process.
 */
public class QuestionResponseImpl extends SerializableImpl implements QuestionResponse {

	public static final String tagName = "processQuestionResult";

	public Array<Result> results = new Array<Result>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		results = serializer.serializeArrayName(results, "results");
		// If the serializer gives null, an empty list takes its place, so callers can loop over
		// results without a null check.
		if (results == null)
			results = new Array<Result>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new QuestionResponseImpl();
	}
}
