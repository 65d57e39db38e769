/*
 * Stores the question id of a storeQuestion reply as one attribute, read and written by the same
 * onSerialize.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The id under which the service stored the question.
 */
public class ResultStoreQuestion extends Result {

	public static final String tagName = "storeQuestionResult";

	public String id;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		// Without an id attribute the field stays null.
		id = serializer.attributeString("id", id, null);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultStoreQuestion();
	}
}
