package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A named value stored with a question, a slot or an instance (properties).
 */
public class LocalData extends MathContent {

	public static final String TAGNAME = "data";

	public String name;

	@Override
	protected SerializableImpl newInstance() {
		return new LocalData();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		// The name goes in an attribute of the data element, next to the type attribute and the
		// text.
		name = serializer.attributeString("name", name, null);
		onSerializeInner(serializer);
		serializer.endTag();
	}
}
