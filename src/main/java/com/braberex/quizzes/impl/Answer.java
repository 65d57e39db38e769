package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A student answer; its id is its index ("0", "1"...), or "i_c0"... for compound parts.
 */
public class Answer extends MathContent {

	public static final String TAGNAME = "answer";

	public String id;

	@Override
	protected SerializableImpl newInstance() {
		// The serializer calls this to create the objects it reads back as Answer.
		return new Answer();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		// The same call writes or reads the attribute, so one method serves both directions.
		id = serializer.attributeString("id", id, null);
		// The id attribute comes first, then the inner math content, inside the answer tag.
		onSerializeInner(serializer);
		serializer.endTag();
	}
}
