package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A name that translation changed, e.g. a variable or function of the CAS session.
 */
public class TranslationNameChange extends SerializableImpl {

	public static final String tagName = "nameChange";

	public String oldName;
	public String newName;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		// Each change is one element holding both names as attributes; a missing one reads as
		// null.
		serializer.beginTag(tagName);
		oldName = serializer.attributeString("oldName", oldName, null);
		newName = serializer.attributeString("newName", newName, null);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new TranslationNameChange();
	}
}
