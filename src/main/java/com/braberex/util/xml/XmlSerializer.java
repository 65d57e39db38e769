package com.braberex.util.xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import com.braberex.std.Array;

/**
 * Writes SerializableImpl objects to XML and reads them back. A class has one onSerialize method
 * that does both: every call takes the field's value and returns the value to store, which is the
 * same value when writing and the value read (or the default) when reading.
 */
public class XmlSerializer
{
	public static final int MODE_WRITE = 0;
	public static final int MODE_READ = 1;
	/**
	 * Dry run used to find the tag an object opens: nothing is read or written.
	 */
	public static final int MODE_TAG = 2;

	private int mode = MODE_WRITE;

	private HashMap<String, SerializableImpl> prototypes = new HashMap<String, SerializableImpl>();

	// Write mode: the open elements. Read mode: the elements being read (null when absent).
	private ArrayList<WNode> writeStack = new ArrayList<WNode>();
	private WNode writeRoot;
	private ArrayList<Element> readStack = new ArrayList<Element>();
	/**
	 * The element readObject has chosen, taken by the object's first beginTag.
	 */
	private Element pendingElement;
	/**
	 * The tag serializeChildName imposes on the next beginTag.
	 */
	private String pendingName;
	private String firstTag;

	public XmlSerializer()
	{
	}

	public int getMode()
	{
		return mode;
	}

	/**
	 * Records the prototype under the tag its onSerialize opens; read uses its newInstance.
	 */
	public void register(SerializableImpl prototype)
	{
		prototypes.put(getTagName(prototype), prototype);
	}

	public String getTagName(SerializableImpl object)
	{
		// State is saved and restored, so getTagName can run in the middle of a write or read.
		int oldMode = mode;
		String oldFirst = firstTag;
		String oldPending = pendingName;
		mode = MODE_TAG;
		firstTag = null;
		pendingName = null;
		try
		{
			object.onSerialize(this);
			return firstTag;
		}
		finally
		{
			mode = oldMode;
			firstTag = oldFirst;
			pendingName = oldPending;
		}
	}

	public String write(SerializableImpl object)
	{
		mode = MODE_WRITE;
		// Cleared so each write starts from an empty tree, even after one that threw.
		writeStack.clear();
		writeRoot = null;
		object.onSerialize(this);
		StringBuilder sb = new StringBuilder();
		if (writeRoot != null)
			writeRoot.write(sb);
		return sb.toString();
	}

	public SerializableImpl read(String xml)
	{
		Element root;
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Entity references stay as nodes and the external DTD is not fetched.
			factory.setExpandEntityReferences(false);
			// A parser without this feature throws here, and read fails as invalid XML.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			// Errors are thrown, not printed.
			builder.setErrorHandler(new DefaultHandler());
			root = builder.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new Error("Invalid XML: " + e.getMessage());
		}
		mode = MODE_READ;
		readStack.clear();
		return readObject(root, null);
	}

	public void beginTag(String tag)
	{
		// A pending name replaces the tag the object asked for, for this one beginTag only.
		if (pendingName != null)
		{
			tag = pendingName;
			pendingName = null;
		}
		if (mode == MODE_TAG)
		{
			if (firstTag == null)
				firstTag = tag;
		}
		else if (mode == MODE_WRITE)
		{
			WNode node = new WNode(tag);
			// The first tag opened becomes the root; later ones nest under the open element.
			if (writeStack.isEmpty())
				writeRoot = node;
			else
				top().children.add(node);
			writeStack.add(node);
		}
		else
		{
			Element element;
			// readObject hands over the element already found, so the object's own tag name is not
			// matched here.
			if (pendingElement != null)
			{
				element = pendingElement;
				pendingElement = null;
			}
			else
				element = childElement(current(), tag);
			readStack.add(element);
		}
	}

	public void endTag()
	{
		if (mode == MODE_WRITE)
			writeStack.remove(writeStack.size() - 1);
		else if (mode == MODE_READ)
			readStack.remove(readStack.size() - 1);
	}

	/**
	 * Null values and values equal to the default are not written; a missing attribute reads as
	 * the default.
	 */
	public String attributeString(String name, String value, String defaultValue)
	{
		if (mode == MODE_WRITE)
		{
			// Skipping the default loses nothing: a missing attribute reads back as that same
			// default.
			if (value != null && !value.equals(defaultValue))
				top().attributes.put(name, value);
			return value;
		}
		if (mode == MODE_READ)
		{
			Element e = current();
			if (e != null && e.hasAttribute(name))
				return e.getAttribute(name);
			return defaultValue;
		}
		return value;
	}

	public double attributeFloat(String name, double value, double defaultValue)
	{
		// Value 2 with default 2 gives "2.0" both times, so nothing is written.
		String s = attributeString(name, Double.toString(value), Double.toString(defaultValue));
		// Only read mode parses; text that is not a number throws NumberFormatException.
		return mode == MODE_READ ? Double.parseDouble(s.trim()) : value;
	}

	/**
	 * A child element holding only text: written unless null or equal to the default.
	 */
	public String childString(String name, String value, String defaultValue)
	{
		if (mode == MODE_WRITE)
		{
			if (value != null && !value.equals(defaultValue))
			{
				WNode node = new WNode(name);
				node.text = value;
				top().children.add(node);
			}
			return value;
		}
		if (mode == MODE_READ)
		{
			Element e = childElement(current(), name);
			if (e == null)
				return defaultValue;
			String text = textOf(e);
			// An element with no text reads as the empty string, not as the default.
			return text == null ? "" : text;
		}
		return value;
	}

	public int childInt(String name, int value, int defaultValue)
	{
		String s = childString(name, Integer.toString(value), Integer.toString(defaultValue));
		// Trimmed before parsing; an empty element reads as "" and throws NumberFormatException.
		return mode == MODE_READ ? Integer.parseInt(s.trim()) : value;
	}

	/**
	 * The text inside the current element. Reading gives null when the element has no text.
	 */
	public String textContent(String value)
	{
		if (mode == MODE_WRITE)
		{
			if (value != null)
				top().text = value;
			return value;
		}
		if (mode == MODE_READ)
			return textOf(current());
		return value;
	}

	/**
	 * The child is stored in an element called name (whatever tag its own onSerialize opens).
	 * Reading creates the object with child.newInstance(), or from the prototype registered under
	 * name when child is null; a missing element leaves child as it is.
	 */
	public <T extends SerializableImpl> T serializeChildName(T child, String name)
	{
		if (mode == MODE_WRITE)
		{
			if (child != null)
			{
				// The next beginTag, the child's own, takes name instead of its tag.
				pendingName = name;
				child.onSerialize(this);
				pendingName = null;
			}
			return child;
		}
		if (mode == MODE_READ)
		{
			Element e = childElement(current(), name);
			if (e == null)
				return child;
			return readObject(e, child);
		}
		return child;
	}

	/**
	 * The items are written inside a wrapper element called name, each in its own tag; a null
	 * array writes nothing. Reading makes each item from the prototype registered for its tag; a
	 * missing wrapper leaves the array as it is.
	 */
	@SuppressWarnings("unchecked")
	public <T> Array<T> serializeArrayName(Array<T> array, String name)
	{
		if (mode == MODE_WRITE)
		{
			if (array != null)
			{
				beginTag(name);
				for (int i = 0; i < array.length(); i++)
					if (array.$(i) != null)
						((SerializableImpl) array.$(i)).onSerialize(this);
				endTag();
			}
			return array;
		}
		if (mode == MODE_READ)
		{
			Element wrapper = childElement(current(), name);
			if (wrapper == null)
				return array;
			Array<T> result = new Array<T>();
			for (Node n = wrapper.getFirstChild(); n != null; n = n.getNextSibling())
				if (n.getNodeType() == Node.ELEMENT_NODE)
					result.push((T) readObject((Element) n, null));
			return result;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	private <T extends SerializableImpl> T readObject(Element element, T sample)
	{
		SerializableImpl prototype = sample;
		if (prototype == null)
			prototype = prototypes.get(element.getTagName());
		if (prototype == null)
			throw new Error("Unknown tag " + element.getTagName() + ".");
		SerializableImpl object = prototype.newInstance();
		// Set right before onSerialize so its first beginTag takes element.
		pendingElement = element;
		object.onSerialize(this);
		pendingElement = null;
		return (T) object;
	}

	private WNode top()
	{
		return writeStack.get(writeStack.size() - 1);
	}

	private Element current()
	{
		return readStack.isEmpty() ? null : readStack.get(readStack.size() - 1);
	}

	private static Element childElement(Element parent, String name)
	{
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(name))
				return (Element) n;
		return null;
	}

	private static String textOf(Element e)
	{
		if (e == null)
			return null;
		StringBuilder sb = null;
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
			{
				if (sb == null)
					sb = new StringBuilder();
				sb.append(n.getNodeValue());
			}
		}
		return sb == null ? null : sb.toString();
	}

	private static void escape(StringBuilder sb, String s, boolean attribute)
	{
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append(attribute ? "&quot;" : "\""); break;
				// In attributes, line breaks and tabs are escaped, since a parser turns them into
				// spaces there.
				case '\n': sb.append(attribute ? "&#10;" : "\n"); break;
				// Escaped in text too, since a parser turns \r\n into \n.
				case '\r': sb.append("&#13;"); break;
				case '\t': sb.append(attribute ? "&#9;" : "\t"); break;
				default: sb.append(c);
			}
		}
	}

	/**
	 * An element under construction in write mode.
	 */
	private static class WNode
	{
		String tag;
		Map<String, String> attributes = new LinkedHashMap<String, String>();
		ArrayList<WNode> children = new ArrayList<WNode>();
		String text;

		WNode(String tag)
		{
			this.tag = tag;
		}

		void write(StringBuilder sb)
		{
			sb.append('<').append(tag);
			for (Map.Entry<String, String> a : attributes.entrySet())
			{
				sb.append(' ').append(a.getKey()).append("=\"");
				escape(sb, a.getValue(), true);
				sb.append('"');
			}
			// An element with no text and no children is written self-closed, e.g. <a x="1"/>.
			if (text == null && children.isEmpty())
			{
				sb.append("/>");
				return;
			}
			sb.append('>');
			if (text != null)
				escape(sb, text, false);
			for (WNode child : children)
				child.write(sb);
			sb.append("</").append(tag).append('>');
		}
	}
}
