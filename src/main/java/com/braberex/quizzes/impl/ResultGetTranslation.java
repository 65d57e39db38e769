/*
 * Reads and writes a translation reply: the session as child text and the name changes as an
 * array, both through one onSerialize.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * The translated CAS session and the names the translation changed.
 */
public class ResultGetTranslation extends Result {

	public static final String tagName = "getTranslationResult";

	public String braberexCasSession;
	public Array<TranslationNameChange> nameChanges = new Array<TranslationNameChange>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		// The session is a child element, not an attribute, and stays null when the reply has
		// none.
		braberexCasSession = serializer.childString("braberexCasSession", braberexCasSession, null);
		nameChanges = serializer.serializeArrayName(nameChanges, "nameChanges");
		// Absent nameChanges read as null, so an empty array is restored.
		if (nameChanges == null)
			nameChanges = new Array<TranslationNameChange>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ResultGetTranslation();
	}
}
