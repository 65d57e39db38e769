/*
 * Builds the getTranslation request. QuestionImpl.update applies the ResultGetTranslation reply to
 * the session and the correct answers' variable names.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * Asks the service to translate the question's CAS session into lang.
 */
public class ProcessGetTranslation extends SerializableImpl {

	public static final String tagName = "getTranslation";

	public String lang;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		// lang is the only data this request carries.
		lang = serializer.attributeString("lang", lang, null);
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new ProcessGetTranslation();
	}
}
