package com.braberex.quizzes.impl;

import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A correct answer of a question. Compound parts have ids "id_c0", "id_c1"..., graph elements
 * "id_cg0_element" with the original id as reference.
 */
public class CorrectAnswer extends MathContent {

	public static final String TAGNAME = "correctAnswer";

	public String id;
	public String reference;
	/**
	 * Starts at 1.0, the same value passed as the weight attribute's default below.
	 */
	public double weight = 1.0;

	@Override
	protected SerializableImpl newInstance() {
		return new CorrectAnswer();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(TAGNAME);
		id = serializer.attributeString("id", id, null);
		// For graph elements, reference holds the id of the answer they came from.
		reference = serializer.attributeString("reference", reference, null);
		weight = serializer.attributeFloat("weight", weight, 1.0);
		onSerializeInner(serializer);
		serializer.endTag();
	}
}
