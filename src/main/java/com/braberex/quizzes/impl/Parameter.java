package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A named value given to the question's algorithm (e.g. a student answer parameter).
 */
public class Parameter extends MathContent {

	public static final String TAGNAME = "parameter";

	public String name;

	@Override
	protected SerializableImpl newInstance() {
		return new Parameter();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		// The parameter's name goes in an attribute, next to the type attribute and the text.
		name = serializer.attributeString("name", name, null);
		onSerializeInner(serializer);
		serializer.endTag();
	}
}
