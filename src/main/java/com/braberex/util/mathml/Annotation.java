/*
 * Holds an encoding string and a content string fixed at construction, with equality defined by
 * both values.
 */
package com.braberex.util.mathml;

public class Annotation
{
	private String encoding;
	private String content;

	public Annotation(String encoding, String content)
	{
		this.encoding = encoding;
		this.content = content;
	}

	public String getEncoding()
	{
		return encoding;
	}

	public String getContent()
	{
		return content;
	}

	public boolean equals(Object obj)
	{
		if (!(obj instanceof Annotation))
			return false;

		Annotation a = (Annotation) obj;

		// Null-safe: a null field equals only a null field on the other annotation.
		boolean e = encoding == null ? a.encoding == null : encoding.equals(a.encoding);
		boolean c = content == null ? a.content == null : content.equals(a.content);

		return e && c;
	}
}
