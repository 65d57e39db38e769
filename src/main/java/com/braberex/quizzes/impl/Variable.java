/*
 * A named math content, written as a "variable" element with the name as an attribute and the
 * content inside through onSerializeInner.
 */
package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

public class Variable extends MathContent {

	@Override
	protected SerializableImpl newInstance() {
		return new Variable();
	}
	
	public static final String tagName = "variable";
	public String name;

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		name = serializer.attributeString("name", name, null);
		onSerializeInner(serializer);
		serializer.endTag();
	}
	

}
