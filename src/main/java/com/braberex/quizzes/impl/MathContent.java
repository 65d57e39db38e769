package com.braberex.quizzes.impl;

import com.braberex.util.geometry.GeometryFile;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A piece of content in one of three types: "text", "mathml" or "construction" (a graph as
 * JSON).
 */
public class MathContent extends SerializableImpl {

	public static final String TYPE_TEXT = "text";
	public static final String TYPE_MATHML = "mathml";
	public static final String TYPE_CONSTRUCTION = "construction";

	public static final String tagName = "mathContent";

	public String type = TYPE_TEXT;
	public String content;

	public MathContent() {
	}

	/**
	 * MathML when the content is a math element, a construction when it is a geometry file, text
	 * otherwise.
	 */
	public static String getMathType(String content) {
		if (content == null)
			return TYPE_TEXT;
		// Leading whitespace does not change the type, e.g. " <math>" is still MathML.
		String s = content.trim();
		if (s.startsWith("<math"))
			return TYPE_MATHML;
		// The "{" test comes first, so only text that looks like JSON reaches GeometryFile.
		if (s.startsWith("{") && GeometryFile.isGeometryFile(s))
			return TYPE_CONSTRUCTION;
		return TYPE_TEXT;
	}

	/**
	 * True for null, blank text and a math element with nothing inside it.
	 */
	public static boolean isEmpty(String content) {
		if (content == null)
			return true;
		String s = content.trim();
		if (s.length() == 0)
			return true;
		if (!s.startsWith("<math"))
			return false;
		// Only the tags are removed, e.g. "<math><mrow></mrow></math>" is empty but
		// "<math><mi>x</mi></math>" is not.
		return s.replaceAll("<[^>]*>", "").trim().length() == 0;
	}

	public void set(String content) {
		this.content = content;
		// The type is derived from the content here, so the two always change together.
		this.type = getMathType(content);
	}

	@Override
	protected SerializableImpl newInstance() {
		return new MathContent();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		onSerializeInner(serializer);
		serializer.endTag();
	}

	/**
	 * The type as an attribute ("text" by default) and the content as the element's text.
	 */
	protected void onSerializeInner(XmlSerializer serializer) {
		// A missing type attribute reads as "text".
		type = serializer.attributeString("type", type, TYPE_TEXT);
		content = serializer.textContent(content);
	}
}
