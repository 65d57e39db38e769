/*
 * A named assertion parameter, stored as math content and read or written as a param element with
 * a name attribute. After a read, a parameter called name loses one leading hash from its content.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

public class AssertionParam extends MathContent
{

	/**
	 * The param name
	 */
	public String name;

	static protected String TAGNAME = "param";

	@Override
	protected SerializableImpl newInstance()
	{
		return new AssertionParam();
	}

	@Override
	protected void onSerialize(XmlSerializer serializer)
	{
		serializer.beginTag(TAGNAME);
		this.name = serializer.attributeString("name", this.name, null);

		super.onSerializeInner(serializer);

		serializer.endTag();

		// The content has just been read.
		if (serializer.getMode() == XmlSerializer.MODE_READ)
			this.normalizeContent();
	}

	private void normalizeContent()
	{
		// Example: a param named name with content "#x" is read as "x"; other params keep the
		// hash.
		if ("name".equals(this.name) && StringTools.startsWith(this.content, "#"))
			this.content = Std.substr(this.content, 1);
	}
}
