package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Values of the requested variables; each Variable's type is the format it was asked in.
 */
public class ResultGetVariables extends Result {

	public static final String tagName = "getVariablesResult";

	public Array<Variable> variables = new Array<Variable>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		variables = serializer.serializeArrayName(variables, "variables");
		// Keeps variables non-null when the reply lists none.
		if (variables == null)
			variables = new Array<Variable>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultGetVariables();
	}
}
