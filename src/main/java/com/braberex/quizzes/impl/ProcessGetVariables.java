package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Asks the service for the values of the named variables in one format ("text" or "mathml").
 */
public class ProcessGetVariables extends SerializableImpl {

	public static final String tagName = "getVariables";

	/**
	 * Comma-separated variable names.
	 */
	public String names;
	public String type;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		// For example "a,b" asks for the variables a and b, in the format given by type.
		names = serializer.attributeString("names", names, null);
		type = serializer.attributeString("type", type, null);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ProcessGetVariables();
	}
}
