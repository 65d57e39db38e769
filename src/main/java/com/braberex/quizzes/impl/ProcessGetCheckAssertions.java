package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Asks the service to check every assertion of the question against the user answers.
 */
public class ProcessGetCheckAssertions extends SerializableImpl {

	public static final String tagName = "getCheckAssertions";

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// An empty element; its tag name alone says what is asked.
		serializer.beginTag(tagName);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ProcessGetCheckAssertions();
	}
}
