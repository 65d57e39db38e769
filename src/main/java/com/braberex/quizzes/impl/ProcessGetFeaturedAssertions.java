package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Asks the service which comparison and validation assertions suit the question.
 */
public class ProcessGetFeaturedAssertions extends SerializableImpl {

	public static final String tagName = "getFeaturedAssertions";

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// An empty element; its tag name alone says what is asked.
		serializer.beginTag(tagName);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ProcessGetFeaturedAssertions();
	}
}
