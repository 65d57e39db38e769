/*
 * Reads and writes the assertion checks of a response under one tag, with onSerialize serving both
 * directions by assigning back whatever the serializer returns.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The outcome of every assertion checked against the user answers.
 */
public class ResultGetCheckAssertions extends Result {

	public static final String tagName = "getCheckAssertionsResult";

	public Array<AssertionCheckImpl> checks = new Array<AssertionCheckImpl>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		checks = serializer.serializeArrayName(checks, "checks");
		// A reply without a checks element leaves null here, so replacing it keeps checks non-null
		// for callers that iterate it.
		if (checks == null)
			checks = new Array<AssertionCheckImpl>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultGetCheckAssertions();
	}
}
