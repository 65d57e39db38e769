package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A process that failed: its type, a message and the parts of the question it concerns.
 */
public class ResultError extends Result {

	public static final String tagName = "error";

	public String type;
	public String detail;
	public Array<ResultErrorLocation> locations;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// Each call both writes and reads; the value is assigned back so that reading fills the
		// field.
		serializer.beginTag(tagName);
		type = serializer.attributeString("type", type, null);
		detail = serializer.attributeString("detail", detail, null);
		// No empty default is put in here, so locations may be null after reading.
		locations = serializer.serializeArrayName(locations, "locations");
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultError();
	}
}
