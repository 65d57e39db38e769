/*
 * Carries the featured assertions of a response in one tag, read and written by the same
 * onSerialize through the serializer's returned values.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The comparison and validation assertions that suit the question.
 */
public class ResultGetFeaturedAssertions extends Result {

	public static final String tagName = "getFeaturedAssertionsResult";

	public Array<Assertion> assertions = new Array<Assertion>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		assertions = serializer.serializeArrayName(assertions, "assertions");
		// An absent assertions element yields null, so an empty array is put back; callers never
		// need a null test.
		if (assertions == null)
			assertions = new Array<Assertion>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultGetFeaturedAssertions();
	}
}
