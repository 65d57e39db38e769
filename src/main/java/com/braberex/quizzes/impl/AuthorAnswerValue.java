/*
 * Math content serialized as an answerValue element, with the content itself handled by the
 * inherited inner serialization.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

public class AuthorAnswerValue extends MathContent
{

	public static final String TAGNAME = "answerValue";

	@Override
	protected SerializableImpl newInstance()
	{
		return new AuthorAnswerValue();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer)
	{
		serializer.beginTag(TAGNAME);
		super.onSerializeInner(serializer);
		serializer.endTag();
	}

}
