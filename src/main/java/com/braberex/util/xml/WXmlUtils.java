package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.std.Xml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.text.html.parser.DTD;
import javax.swing.text.html.parser.Entity;
import javax.swing.text.html.parser.ParserDelegator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * DOM helpers on std.Xml. Node values and the text given to createPCData are unescaped text;
 * serializeXML escapes.
 */
public class WXmlUtils
{
	/**
	 * A named entity reference, e.g. &amp;InvisibleTimes; (group 1 is the name).
	 */
	private static final Pattern NAMED_ENTITY = Pattern.compile("&([A-Za-z][A-Za-z0-9]*);");

	/**
	 * A named or numeric character reference (group 1 is what stands between & and ;).
	 */
	private static final Pattern CHARACTER_REFERENCE = Pattern.compile("&([A-Za-z][A-Za-z0-9]*|#[0-9]{1,7}|#[xX][0-9A-Fa-f]{1,6});");

	public static Xml parseXML(String xml)
	{
		return Xml.parse(xml);
	}

	/**
	 * Like parseXML, but MathML named entities, which the XML parser does not know, are first
	 * replaced by numeric references. Unknown names are left for the parser to reject.
	 */
	public static Xml safeParseXML(String xml)
	{
		Matcher m = NAMED_ENTITY.matcher(xml);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String name = m.group(1);
			// The five XML entities are left for the parser, which knows them.
			int code = isXmlEntity(name) ? -1 : resolveMathMLEntity(name);
			// Unknown names keep their text; &InvisibleTimes; becomes &#8290;.
			m.appendReplacement(sb, Matcher.quoteReplacement(code == -1 || code > 0x10FFFF ? m.group() : "&#" + code + ";"));
		}
		m.appendTail(sb);
		return Xml.parse(sb.toString());
	}

	private static boolean isXmlEntity(String name)
	{
		return name.equals("amp") || name.equals("lt") || name.equals("gt") || name.equals("quot") || name.equals("apos");
	}

	/**
	 * Returns the code point of a MathML named character, or -1 when the name is unknown. The
	 * names are the HTML 4 character entities (the JDK's HTML DTD) and the MathML invisible
	 * operators.
	 */
	public static int resolveMathMLEntity(String name)
	{
		if (name.equals("ApplyFunction") || name.equals("af")) return 0x2061;
		if (name.equals("InvisibleTimes") || name.equals("it")) return 0x2062;
		if (name.equals("InvisibleComma") || name.equals("ic")) return 0x2063;
		if (name.equals("InvisiblePlus")) return 0x2064;
		Entity entity = getHtmlDtd().getEntity(name);
		// Entities spanning more than one char cannot become one code point, so they count as
		// unknown.
		if (entity == null || entity.getData().length != 1)
		{
			return -1;
		}
		// A single char, so the result is at most 0xFFFF.
		return entity.getData()[0];
	}

	private static DTD getHtmlDtd()
	{
		try
		{
			// Creating a ParserDelegator loads the JDK's HTML DTD, which holds the entity table.
			new ParserDelegator();
			return DTD.getDTD("html32");
		}
		catch (java.io.IOException e)
		{
			// Turned into an Error, so callers need no IOException handling.
			throw new Error(e);
		}
	}

	public static String serializeXML(Xml xml)
	{
		return xml.toString();
	}

	/**
	 * The root element of a document; any other node is returned as it is.
	 */
	public static Xml getDocumentElement(Xml xml)
	{
		return xml.nodeType == Xml.Document ? xml.firstElement() : xml;
	}

	public static String getNodeValue(Xml xml)
	{
		return xml.getNodeValue$();
	}

	/**
	 * The attribute value, or null when it is missing or the node is not an element.
	 */
	public static String getAttribute(Xml xml, String name)
	{
		if (xml.nodeType != Xml.Element)
		{
			return null;
		}
		return xml.get(name);
	}

	public static void setAttribute(Xml xml, String name, String value)
	{
		xml.set(name, value);
	}

	/**
	 * A text node with the given (unescaped) text, owned by the document of owner.
	 */
	public static Xml createPCData(Xml owner, String text)
	{
		return owner.createPCData$(text);
	}

	/**
	 * The text of the text and CDATA children of a token element such as mi.
	 */
	public static String getText(Xml xml)
	{
		StringBuf sb = new StringBuf();
		Iterator<Xml> it = xml.iterator();
		while (it.hasNext())
		{
			Xml child = it.next();
			// Only direct children; text inside child elements is not included.
			if (child.nodeType == Xml.PCData || child.nodeType == Xml.CData)
			{
				sb.add(child.getNodeValue$());
			}
		}
		return sb.toString();
	}

	/**
	 * The text of all descendant text nodes, in document order.
	 */
	public static String getInnerText(Xml xml)
	{
		// getTextContent is null on a document node, so a document is read through its root
		// element.
		Node node = Xml.getJavaXmlNode(getDocumentElement(xml));
		String text = node.getTextContent();
		// Null, e.g. from a node type without text content, reads as empty.
		return text != null ? text : "";
	}

	/**
	 * The content of an element as text: text and CDATA children give their text, element
	 * children their markup.
	 */
	public static String getElementContent(Xml xml)
	{
		StringBuf sb = new StringBuf();
		Iterator<Xml> it = xml.iterator();
		while (it.hasNext())
		{
			Xml child = it.next();
			if (child.nodeType == Xml.PCData || child.nodeType == Xml.CData)
			{
				sb.add(child.getNodeValue$());
			}
			else if (child.nodeType == Xml.Element)
			{
				// Text children give unescaped text but element children escaped markup, so the
				// result mixes the two.
				sb.add(child.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * The element children, as a list that later changes to xml do not affect.
	 */
	public static Array<Xml> getElements(Xml xml)
	{
		// Copied into a new array, so callers may add or remove children while looping.
		Array<Xml> elements = new Array<Xml>();
		Iterator<Xml> it = xml.elements();
		while (it.hasNext())
		{
			elements.push(it.next());
		}
		return elements;
	}

	public static int getChildElementCount(Xml xml)
	{
		return getElements(xml).length();
	}

	/**
	 * The elements among the given nodes with the given name; descendants are not searched.
	 */
	public static Array<Xml> getElementsByTagName(Iterator<Xml> nodes, String tagName)
	{
		Array<Xml> result = new Array<Xml>();
		while (nodes.hasNext())
		{
			Xml node = nodes.next();
			if (node.nodeType == Xml.Element && node.nodeName.equals(tagName))
			{
				result.push(node);
			}
		}
		return result;
	}

	/**
	 * The elements among the given nodes and their descendants whose attribute has the given
	 * value, in document order.
	 */
	public static Array<Xml> getElementsByAttributeValue(Iterator<Xml> nodes, String attribute, String value)
	{
		Array<Xml> result = new Array<Xml>();
		addElementsByAttributeValue(nodes, attribute, value, result);
		return result;
	}

	private static void addElementsByAttributeValue(Iterator<Xml> nodes, String attribute, String value, Array<Xml> result)
	{
		while (nodes.hasNext())
		{
			Xml node = nodes.next();
			if (node.nodeType == Xml.Element)
			{
				// value must not be null, since equals is called on it.
				if (value.equals(node.get(attribute)))
				{
					// A match is added before its descendants, giving document order.
					result.push(node);
				}
				addElementsByAttributeValue(node.iterator(), attribute, value, result);
			}
		}
	}

	/**
	 * A deep copy of node owned by the document of target (or by target, if it is a document),
	 * not yet attached. A document is copied as its root element.
	 */
	public static Xml importXml(Xml node, Xml target)
	{
		return importNode(node, target, true);
	}

	/**
	 * Like importXml, but the copy keeps only the node itself and its attributes.
	 */
	public static Xml importXmlWithoutChildren(Xml node, Xml target)
	{
		return importNode(node, target, false);
	}

	private static Xml importNode(Xml node, Xml target, boolean deep)
	{
		Node targetNode = Xml.getJavaXmlNode(target);
		// A document has no owner document, so it is used itself.
		Document doc = targetNode.getNodeType() == Node.DOCUMENT_NODE ? (Document) targetNode : targetNode.getOwnerDocument();
		// A document cannot be imported, so its root element is copied instead.
		Node source = Xml.getJavaXmlNode(getDocumentElement(node));
		return Xml.newJavaXmlNode(doc.importNode(source, deep));
	}

	/**
	 * Appends to "to" a copy of every child of "from".
	 */
	public static void copyChildren(Xml from, Xml to)
	{
		Iterator<Xml> it = from.iterator();
		while (it.hasNext())
		{
			// Each child is copied into the document of to, so from may belong to another
			// document.
			to.addChild(importXml(it.next(), to));
		}
	}

	/**
	 * Trims and turns every run of whitespace into one space.
	 */
	public static String normalizeWhitespace(String s)
	{
		// Tabs and line breaks count as whitespace; "  a  b " gives "a b".
		return s.trim().replaceAll("\\s+", " ");
	}

	/**
	 * Escapes the characters with a meaning in XML text and attributes: & < > ".
	 */
	public static String escapeXmlEntities(String s)
	{
		// & goes first so the & of the other replacements is not escaped again.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * Escapes & < > " ' for HTML.
	 */
	public static String htmlEscape(String s)
	{
		// &#39; rather than &apos;, which HTML 4 does not define.
		return escapeXmlEntities(s).replace("'", "&#39;");
	}

	/**
	 * Replaces HTML character references (named, as in resolveMathMLEntity, and numeric) by
	 * their characters; unknown names stay as written.
	 */
	public static String htmlUnescape(String s)
	{
		Matcher m = CHARACTER_REFERENCE.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
		{
			String ref = m.group(1);
			int code;
			// At most seven decimal or six hex digits, so parseInt cannot overflow.
			if (ref.startsWith("#x") || ref.startsWith("#X"))
				code = Integer.parseInt(ref.substring(2), 16);
			else if (ref.startsWith("#"))
				code = Integer.parseInt(ref.substring(1));
			else
				code = resolveMathMLEntity(ref);
			// References above 0x10FFFF, e.g. &#x110000;, stay as written, since toChars would
			// throw.
			m.appendReplacement(sb, Matcher.quoteReplacement(code == -1 || code > 0x10FFFF ? m.group() : new String(Character.toChars(code))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
