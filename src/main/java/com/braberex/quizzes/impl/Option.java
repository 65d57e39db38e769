/*
 * Stores an option as an option element, with a name attribute before the inherited type attribute
 * and text body.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A named question option (precision, tolerance, separators...).
 */
public class Option extends MathContent {

	public static final String TAGNAME = "option";

	public String name;

	@Override
	protected SerializableImpl newInstance() {
		return new Option();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		// QuestionImpl's getOption and setOption match entries by this name.
		name = serializer.attributeString("name", name, null);
		onSerializeInner(serializer);
		serializer.endTag();
	}
}
