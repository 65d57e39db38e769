/*
 * Builds an empty getFeaturedSyntaxAssertions element: the tag alone is the whole request, with no
 * attributes or children, so each serialization writes or reads just that one element.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Asks the service which syntax assertions suit the question.
 */
public class ProcessGetFeaturedSyntaxAssertions extends SerializableImpl {

	public static final String tagName = "getFeaturedSyntaxAssertions";

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ProcessGetFeaturedSyntaxAssertions();
	}
}
