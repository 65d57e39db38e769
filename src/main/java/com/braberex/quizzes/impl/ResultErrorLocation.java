package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A part of the question an error concerns, e.g. element "correctAnswer" with its id.
 */
public class ResultErrorLocation extends SerializableImpl {

	public static final String tagName = "location";

	public String element;
	public String elementId;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// Either attribute reads as null when the reply leaves it out.
		serializer.beginTag(tagName);
		element = serializer.attributeString("element", element, null);
		elementId = serializer.attributeString("elementId", elementId, null);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultErrorLocation();
	}
}
