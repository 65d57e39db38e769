/*
 * Renders an XML string as HTML that shows the markup itself as text: tags are escaped and wrapped
 * in 'tag' spans, lines end with <br />, and nesting is drawn with indent spans. toHtml or
 * toNarrowHtml parse the string and walk the tree through process, which sends each element to
 * processElement3 and writes only non-blank text. A running width count (current) and the width at
 * the last break (last) keep lines under charsPerLine. A subtree that may be joined is first
 * rendered by a flat sub-printer whose parent is this one, then placed inline only if it fits.
 */
package com.braberex.util.xml;

import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.std.Xml;

public class PrettyMathml
{
    /**
     * When set, leaf elements are also tried as single-line subtrees.
     */
    boolean joinLeaf;
	boolean joinShort;
	boolean previousNewLine;
	boolean previousElement;
	int indent;
	boolean flat;
	/**
	 * Value of current at the last line break, so current - last is the width of the line being
	 * written.
	 */
	int last;
	/**
	 * Running width of the unescaped text written plus 3 per drawn indent level; markup added
	 * straight to the buffer is not counted.
	 */
	int current;
	int charsPerLine;
	boolean previousIsLeaf;
	boolean previousIdented;
	/**
	 * Non-null only in a flat sub-printer made for one subtree, which makes processElement3 keep
	 * everything on one line.
	 */
	PrettyMathml parent;
	
	public PrettyMathml()
	{
		this.joinLeaf = false;
		this.joinShort = false;
		// Starts true so no blank or break is written before the first tag.
		this.previousNewLine = true;
		this.last = 0;
		this.current = 0;
		this.charsPerLine = 60;
	}
	
	public String toHtml(String xmlStr)
	{
		// Lets subtrees at most two element levels deep share a line.
		this.joinShort = true;
		return this.toNarrowHtml(xmlStr);
	}

	public String toNarrowHtml(String xmlStr)
	{
		Xml xml = WXmlUtils.parseXML(xmlStr);
		StringBuf buf = new StringBuf();
		// Only previousElement and indent are reset; current, last and previousNewLine keep their
		// values from earlier calls on the same instance.
		this.previousElement = false;
		this.indent = 0;
		this.process(xml, buf);
		return buf.toString();
	}
	
	/**
	 * Document nodes recurse into their element children only; node types other than document,
	 * element and text produce nothing.
	 */
	public void process(Xml xml, StringBuf buf)
	{
		if (xml.nodeType == Xml.Document)
		{
			Iterator it = xml.elements();
			while (it.hasNext())
				this.process((Xml) it.next(), buf);
		}
		else if (xml.nodeType == Xml.Element)
			this.processElement3(xml, buf);
		else if (xml.nodeType == Xml.PCData)
		{
			String str = xml.getNodeValue$();
			if (str.trim().length() > 0)
			{
				this.appendXml(buf, str);
				this.previousElement = false;
			}
		}
	}
	
	private void appendXml(StringBuf buf, String s)
	{
		this.appendXml2(buf, s, false);
	}
	
	/**
	 * Takes over the sub-printer's width and line state so later fit checks see the inlined text.
	 */
	private void appendPrettyMathml(StringBuf buf, StringBuf bufInside, PrettyMathml pm)
	{
		buf.add(bufInside.toString());
		this.current += pm.current;
		this.previousNewLine = pm.previousNewLine;
	}
	
	private void appendXml2(StringBuf buf, String s, boolean raw)
	{
		// Width counts the unescaped text, so a '<' written as &lt; still counts as one column.
		// Only '<' is escaped here.
		this.current += s.length();
		if (!raw)
		{
			int len = s.length();
			for (int i = 0; i < len; i++)
			{
				int c = s.charAt(i);
				if (c == '<')
					buf.add("&lt;");
				else
					buf.addChar(c);
			}
		}
		else
			buf.add(s);
		this.previousNewLine = false;
	}
	
	/**
	 * Marks where the new line starts for width checks; previousNewLine is left to newLine2.
	 */
	public void newLine(StringBuf buf)
	{
		this.last = this.current;
		buf.add("<br />");
	}
	
	/**
	 * Breaks the line before a tag whenever an element was just written, and writes the tag
	 * without the 'tag' spans that doAttributes adds.
	 */
	public void processElement(Xml xml, StringBuf buf)
	{
		Iterator it = xml.iterator();
		if (this.previousElement)
		{
			this.newLine(buf);
			for (int i = 0; i < Math.min(this.indent, 10); i++)
			{
				this.current += 3;
				buf.add("<span class=\"indent-space\">&nbsp;</span>");
			}
		}
		this.appendXml(buf, "<" + xml.nodeName);
		Iterator it2 = xml.attributes();
		while (it2.hasNext())
		{
			String attrib = (String) it2.next();
			buf.add(" ");
			if (attrib.startsWith("right:"))
				buf.add("<span class='right'>");
			this.appendXml(buf, attrib);
			buf.add("=\"");
			this.appendXml(buf, xml.get(attrib));
			buf.add("\"");
			if (attrib.startsWith("right:"))
				buf.add("</span>");
		}
		this.appendXml(buf, ">");
		this.indent++;
		this.previousElement = true;
		while (it.hasNext())
			this.process((Xml) it.next(), buf);
		this.appendXml(buf, "</" + xml.nodeName + ">");
		this.indent--;
		this.previousElement = true;
	}
	
	public void processElement3(Xml xml, StringBuf buf)
	{
		// Inside a flattened sub-printer everything is written on one line.
		if (this.parent != null)
		{
			this.appendBlank(buf);
			this.doAttributes(buf, xml);
			this.addAllChildren(buf, xml);
			if (!isLeaf(xml))
				this.appendBlank(buf);
			this.endTag(buf, xml);
			this.previousIdented = false;
			return;
		}
		boolean leaf = isLeaf(xml);
		// Example: at indent 2 with 20 columns on the line, a subtree 45 wide does not fit there
		// (65 >= 60) but goes on a new line since 6 + 45 < 60; one 58 wide falls through to the
		// multi-line layout.
		if ((this.joinShort && this.isShort(xml, 2)) || (this.joinLeaf && leaf))
		{
			PrettyMathml other = new PrettyMathml();
			StringBuf bufInside = new StringBuf();
			other.flat = true;
			other.parent = this;
			other.process(xml, bufInside);
			int cc = other.current;
			if (this.current - this.last + cc < this.charsPerLine)
			{
				this.appendBlank(buf);
				this.appendPrettyMathml(buf, bufInside, other);
				this.previousIdented = false;
				return;
			}
			else if (3*this.indent + cc < this.charsPerLine)
			{
				this.newLine2(buf);
				this.appendPrettyMathml(buf, bufInside, other);
				this.previousIdented = false;
				return;
			}
		}
		// The start tag gets its own line unless it is its parent's first child or a line was just
		// begun; non-leaf content sits on indented lines between the tags.
		if (!isFirstChild(xml) && !this.previousNewLine)
			this.newLine2(buf);
		this.doAttributes(buf, xml);
		this.indent++;
		if (!leaf)
			this.newLine2(buf);
		this.previousIdented = false;
		this.addAllChildren(buf, xml);
		this.indent--;
		if (!leaf)
			this.newLine2(buf);
		this.endTag(buf, xml);
		// The last element child skips this break because its parent breaks once before its own
		// end tag.
		if (!isLastChildElement(xml) && !this.previousNewLine)
			this.newLine2(buf);
		this.previousIdented = true;
	}
	
	private void appendBlank(StringBuf buf)
	{
		if (!this.previousNewLine)
			buf.add(" ");
	}

	private void newLine2(StringBuf buf)
	{
		this.newLine(buf);
		// At most 10 levels are drawn, each adding 3 to the width count.
		for (int i = 0; i < Math.min(this.indent, 10); i++)
		{
			this.current += 3;
			buf.add("<span class=\"indent-space\">&nbsp;</span>");
		}
		this.previousNewLine = true;
	}

	public void addAllChildren(StringBuf buf, Xml xml)
	{
		Iterator it = xml.iterator();
		while (it.hasNext())
			this.process((Xml) it.next(), buf);
	}

	/**
	 * A joinable element follows a joinable previous sibling on the same line when its flat markup
	 * fits; the end tag gets its own line only if some child was indented, and previousIsLeaf is
	 * then left telling the next sibling whether this one was joinable.
	 */
	public void processElement2(Xml xml, StringBuf buf)
	{
		Iterator it = xml.iterator();
		boolean previousIsLeaf = false;
		if (!flat && ((this.joinShort && isShort(xml, 2)) || (this.joinLeaf && isLeaf(xml))))
		{
			previousIsLeaf = true;
			if (!isFirstChild(xml) && this.previousIsLeaf)
			{
				String str = this.leafToString(xml);
				if (this.current - this.last + str.length() < this.charsPerLine)
				{
					this.appendXml(buf, " ");
					this.appendXml(buf, str);
					this.previousElement = true;
					this.previousIsLeaf = true;
					this.previousIdented = false;
					return;
				}
			}
		}

		boolean someonehasintent = false;
		if (!this.flat)
		{
			if (this.previousElement)
				this.doIdent(buf, this.indent);
		}
		this.doAttributes(buf, xml);

		this.indent++;
		this.previousElement = true;
		this.previousIdented = false;
		this.previousIsLeaf = false;
		while (it.hasNext())
		{
			this.process((Xml) it.next(), buf);
			someonehasintent |= this.previousIdented;
		}
		this.indent--;
		if (someonehasintent)
			this.doIdent(buf, this.indent);
		this.appendXml(buf, "</" + xml.nodeName + ">");
		this.previousIdented = true;
		this.previousElement = true;
		this.previousIsLeaf = previousIsLeaf;
	}

	private void doIdent(StringBuf buf, int identActual)
	{
		this.newLine(buf);
		for (int i = 0; i < Math.min(identActual, 10); i++)
		{
			this.current += 3;
			buf.add("<span class=\"indent-space\">&nbsp;</span>");
		}
	}
	
	private void endTag(StringBuf buf, Xml xml)
	{
		buf.add("<span class='tag'>");
		this.appendXml(buf, "</" + xml.nodeName + ">");
		buf.add("</span>");
	}
		
	private void doAttributes(StringBuf buf, Xml xml)
	{
		// Only the tag name, attribute names and values, and '>' count toward width; spaces, '="',
		// quotes and spans do not.
		buf.add("<span class='tag'>");
		this.appendXml(buf, "<" + xml.nodeName);
		Iterator it2 = xml.attributes();
		while (it2.hasNext())
		{
			String attrib = (String) it2.next();
			buf.add(" ");
			if (attrib.startsWith("right:"))
				buf.add("<span class='right'>");
			this.appendXml(buf, attrib);
			buf.add("=\"");
			this.appendXml(buf, xml.get(attrib));
			buf.add("\"");
			if (attrib.startsWith("right:"))
				buf.add("</span>");
		}
		this.appendXml(buf, ">");
		buf.add("</span>");
	}

	/**
	 * True when the element has no children or exactly one text child.
	 */
	public boolean isLeaf(Xml xml)
	{
		Iterator it = xml.iterator();
		if (it.hasNext())
		{
			Xml child = (Xml) it.next();
			if (child.nodeType != Xml.PCData)
				return false;
			else
				if (it.hasNext())
					return false;
		}
		return true;
	}

	public String leafToString(Xml xml)
	{
		PrettyMathml other = new PrettyMathml();
		StringBuf bufInside = new StringBuf();
		other.flat = true;
		other.parent = this;
		other.process(xml, bufInside);
		return bufInside.toString();
	}

	public boolean isFirstChild(Xml xml)
	{
		return xml.parent$().firstChild().equals(xml);
	}
	
	/**
	 * Looks only at element siblings; a node without a parent gives false.
	 */
	public boolean isLastChildElement(Xml xml)
	{
		if (xml.parent$() == null)
			return false;
		Iterator it = xml.parent$().elements();
		while (it.hasNext())
		{
			Xml xml2 = (Xml) it.next();
			if (!it.hasNext())
			{
				boolean b = xml2.equals(xml);
				if (b)
				{
					int k = 33;
				}
				return b;
			}
		}
		return false;
	}
	
	/**
	 * With depth 2 this holds when no element child has element children of its own:
	 * <mrow><mi>x</mi></mrow> is short, but <mrow><mfrac><mi>a</mi></mfrac></mrow> is not, since
	 * mi is reached at depth 0.
	 */
	public boolean isShort(Xml xml, int depth)
	{
		if (depth == 0)
			return false;
		Iterator it = xml.elements();
		while (it.hasNext())
		{
			Xml xml2 = (Xml) it.next();
			if (!this.isShort(xml2, depth - 1))
				return false;
		}
		return true;
	}
}
