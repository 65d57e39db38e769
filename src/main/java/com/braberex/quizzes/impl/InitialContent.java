/*
 * Serializes a MathContent under the initialContent element, keeping the inherited type attribute
 * and text body.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The content a slot's answer field starts with.
 */
public class InitialContent extends MathContent {

	public static final String TAGNAME = "initialContent";

	@Override
	protected SerializableImpl newInstance() {
		return new InitialContent();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		// Only the element name differs from MathContent's own serialization.
		onSerializeInner(serializer);
		serializer.endTag();
	}
}
