package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Asks the service to store the question; the reply is a ResultStoreQuestion with its id.
 */
public class ProcessStoreQuestion extends SerializableImpl {

	public static final String tagName = "storeQuestion";

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// An empty element; its tag name alone says what is asked.
		serializer.beginTag(tagName);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ProcessStoreQuestion();
	}
}
