/*
 * Holds the featured syntax assertions of a response, which one onSerialize both reads and writes
 * by storing what the serializer returns.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The syntax assertions that suit the question, with the parameters each one accepts.
 */
public class ResultGetFeaturedSyntaxAssertions extends Result {

	public static final String tagName = "getFeaturedSyntaxAssertionsResult";

	public Array<Assertion> assertions = new Array<Assertion>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		assertions = serializer.serializeArrayName(assertions, "assertions");
		// Missing assertions arrive as null; substituting an empty array keeps the field usable by
		// code that loops over it.
		if (assertions == null)
			assertions = new Array<Assertion>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultGetFeaturedSyntaxAssertions();
	}
}
