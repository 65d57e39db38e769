package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

/**
 * XML comparer
 */
public class XmlComparer {
	private boolean equal;
	private Xml xml;
	private Xml doc;
	
	/**
	 * Compares two XML's
	 * 
	 * @param xml0 the first XML
	 * @param xml1 the second XML
	 * @return boolean indicating if they are equal
	 */
	public boolean compare(Xml xml0, Xml xml1) {
		// The flag and the document are reset on every call, so the result of getXml belongs to
		// the last compare only.
		equal = true;
		doc = Xml.createDocument();
		xml = compareImpl(xml0, xml1);
		if (xml == null) {
			// Roots that cannot be paired are reported whole, as left_ and right_ copies, in a TEXT
			// wrapper (display prints no tag for it), since a document holds one element only.
			equal = false;
			xml = doc.createElement$("TEXT");
			xml.addChild(cloneXml("left_", xml0));
			xml.addChild(cloneXml("right_", xml1));
		}
		return equal;
	}
	
	/**
	 * Returns an annotated xml with the differences of the two compared xmls
	 * 
	 * @return an annotated xml with the differences of the two compared xmls
	 */
	public Xml getXml() {
		return xml;
	}
	
	/**
	 * Compares the two xmls, returning the annotated xml
	 * 
	 * @param xml0 the first XML
	 * @param xml1 the second XML
	 * @return annotated xml with the differences
	 */
	public Xml compareImpl(Xml xml0, Xml xml1) {
		if (xml0.nodeType != xml1.nodeType) {
			// Returning null tells compareChildren to stop pairing at this position; the remaining
			// children are then reported as left_ and right_ copies.
			return null;
		}
		if (xml0.nodeType == Xml.PCData || xml0.nodeType == Xml.CData) {
			if (WXmlUtils.getNodeValue(xml0).equals(WXmlUtils.getNodeValue(xml1))) {
				return cloneXml("", xml0);
			}
			return null;
		}
		if (xml0.nodeType == Xml.Element) {
			if (!xml0.nodeName.equals(xml1.nodeName)) {
				return null;
			}
		}
		Xml node;
		if (xml0.nodeType == Xml.Document) {
			// The document node itself is reused as the result for a document root instead of a
			// new element being created.
			node = doc;
		} else {
			node = doc.createElement$(xml0.nodeName);
		}
		// Children are compared before attributes, so the attributes of this node are set after
		// its children are added.
		compareChildren(node, simplify(xml0), simplify(xml1));
		compareAttributes(node, xml0, xml1);
		return node;
	}

	/**
	 * Compares the children of the two xmls
	 * 
	 * @param node the current node
	 * @param children0 the children of the first xml
	 * @param children1 the children of the second xml
	 */
	public void compareChildren(Xml node, Array<Xml> children0, Array<Xml> children1) {
		int size0 = children0.length();
		int size1 = children1.length();
		

		int i0 = 0;
		int i1 = 0;

		// Children are paired by position only, with no realignment: after the first pair that
		// differs, everything from that point on is reported as unmatched. For example, with
		// children [a,b,c] and [a,x,c], a matches, and then b,c are marked left_ while x,c are
		// marked right_.
		if (i0 < size0 && i1 < size1) {
			Xml xml;
			do {
				xml = compareImpl(children0.$(i0), children1.$(i1));
				if (xml != null) {
					node.addChild(xml);
					i0++;
					i1++;
				}
			} while (i0 < size0 && i1 < size1 && xml != null);
		}
		if (node == doc && (i0 < size0 || i1 < size1)) {
			// Unpaired document roots go into a TEXT wrapper, as in compare.
			Xml wrapper = doc.createElement$("TEXT");
			doc.addChild(wrapper);
			node = wrapper;
		}
		while (i0 < size0) {
			// Unmatched left children are wrapped with the left_ prefix, which display shows in
			// green.
			node.addChild(cloneXml("left_", children0.$(i0++)));
			equal = false;
		}
		while (i1 < size1) {
			node.addChild(cloneXml("right_", children1.$(i1++)));
			equal = false;
		}
	}

	/**
	 * Compares the attributes of the xmls
	 * 
	 * @param node XML node compared
	 * @param xml0 the first xml to compare
	 * @param xml1 the second xml to compare
	 */
	public void compareAttributes(Xml node, Xml xml0, Xml xml1) {		
		String[] attributes0 = getAttributes(xml0);
		String[] attributes1 = getAttributes(xml1);

		for (int i0 = 0; i0 < attributes0.length; i0++) {
			boolean found = false;
			String value0 = xml0.get(attributes0[i0]);
			for (int i1 = 0; i1 < attributes1.length; i1++) {
				if (attributes0[i0].equals(attributes1[i1])) {
					found = true;
					String value1 = xml1.get(attributes1[i1]);
					// A matching attribute is copied unprefixed; a different value is kept once
					// from each side, under left_ and right_ names.
					if (value0.equals(value1)) {
						node.set(attributes0[i0], value0);
					} else {
						equal = false;
						node.set("left_" + attributes0[i0], value0);
						node.set("right_" + attributes1[i1], value1);
					}
				}
			}
			if (!found) {
				equal = false;
				node.set("left_" + attributes0[i0], value0);
			}
		}
		// The second pass only adds attributes present on the right side alone; shared names were
		// already handled above.
		for (int i1 = 0; i1 < attributes1.length; i1++) {
			boolean found = false;
			for (int i0 = 0; i0 < attributes0.length; i0++) {
				if (attributes0[i0].equals(attributes1[i1])) {
					found = true;
				}
			}
			if (!found) {
				equal = false;
				node.set("right_" + attributes1[i1], xml1.get(attributes1[i1]));
			}
		}

	}

	/**
	 * Returns the children of the node to compare. Element children are kept.
	 * When the node has element children, text children are trimmed and the
	 * whitespace-only ones are dropped; otherwise text children are kept as they are.
	 * 
	 * @param xml The Xml node to simplify children
	 * @return Array Xml children nodes simplified
	 */
	public Array<Xml> simplify(Xml xml) {
		Array<Xml> list = new Array<Xml>();
		// In mixed content, whitespace between elements is ignored and text is compared trimmed;
		// text-only content must match exactly.
		boolean mixed = xml.firstElement() != null;
		for (Iterator<Xml> it = xml.iterator(); it.hasNext();) {
			Xml child = it.next();
			if (child.nodeType == Xml.Element) {
				list.push(child);
			}
			if ((child.nodeType == Xml.PCData ) || (child.nodeType == Xml.CData)) {
				String val = WXmlUtils.getNodeValue(child);
				if (mixed) {
					if (val.trim().length() > 0) {
						// The trimmed copy is a new node, so the original tree is left unchanged.
						list.push(WXmlUtils.createPCData(xml, val.trim()));
					}
				} else {
					list.push(child);
				}
			}
		}
		return list;
	}

	/**
	 * Gets the attributes of a node
	 * 
	 * @param xml the xml to obtain attributes
	 * @return The attribute array
	 */
	private String[] getAttributes(Xml xml) {
		if (xml.nodeType != Xml.Element) {
			return new String[0];
		}
		int count = 0;
		// Two passes are made because the attribute iterator exposes no count: the first sizes the
		// array, the second fills it.
		for (Iterator<String> keys = xml.attributes(); keys.hasNext();) {
			keys.next(); //Iterate but discard
			count++;
		}
		String[] attributes = new String[count];

		int i = 0;
		for (Iterator<String> keys = xml.attributes(); keys.hasNext();) {
			attributes[i++] = keys.next();
		}
		return attributes;
	}

	/**
	 * Clone a Xml node, Xml children and Xml attributes
	 * 
	 * @param prefix clone prefix
	 * @param xml Xml to clone
	 * @return Xml cloned xml
	 */
	public Xml cloneXml(String prefix, Xml xml) {
		if (xml.nodeType != Xml.Element && xml.nodeType != Xml.Document) {
			if (xml.nodeType == Xml.PCData || xml.nodeType == Xml.CData) {
				String value = xml.getNodeValue$();
				Xml node = xml.nodeType == Xml.PCData ? doc.createPCData$(value) : doc.createCData$(value);
				// Prefixed text is wrapped in a <prefixTEXT> element, because a text node cannot
				// carry the left_ or right_ marker itself.
				if (prefix.length() > 0) {
					Xml parent = doc.createElement$(prefix + "TEXT");
					parent.addChild(node);
					return parent;
				}
				return node;
			}
			// Node types other than text, element and document yield null, which is then passed to
			// addChild.
			return null;
		}
		Xml node;
		if (xml.nodeType == Xml.Element) {
			node = doc.createElement$(prefix + xml.nodeName);
		} else {
			node = Xml.createDocument();
		}

		for (Iterator<Xml> it = xml.iterator(); it.hasNext();) {			
			Xml child = it.next();
			node.addChild(cloneXml(prefix, child));
		}
		for (Iterator<String> it = xml.attributes(); it.hasNext();) {
			String attr = it.next();
			// Attributes get the same prefix, so every part of an unmatched subtree is colored by
			// display.
			node.set(prefix + attr, xml.get(attr));
		}
		return node;
	}

	/**
	 * Gets the differences between the two classes
	 * 
	 * @param name0 the name of the first class to compare
	 * @param name1 the name of the second class to compare
	 * @return The differences between the two classes as an HTML
	 */
	public String detail(String name0, String name1) {
		String ret;
		ret = "<font color='green'>" + name0 + "</font><br/>";
		ret += "<font color='red'>" + name1 + "</font><br/>";
		ret += display(xml, 0);
		return ret;
	}

	/**
	 * Returns the tag name that will be showed in the HTML. For example, it <br>
	 * removes the "left:" prefix. 
	 * 
	 * @param name the tag name to display
	 * @return the tag name treated.
	 */
	private String displayTagName(String name) {
		if (isLeftElement(name)) {
			// The numbers 5 and 6 are the lengths of "left_"/"left:" and "right_"/"right:".
			return Std.substr(name, 5);
		}
		if (isRightElement(name)) {
			return Std.substr(name, 6);
		}
		return name;
	}
	
	/**
	 * Returns if it is a left element or not
	 * 
	 * @param name the name of the element
	 * @return if it is a left element or not
	 */
	private boolean isLeftElement(String name) {
		return name.startsWith("left:") || name.startsWith("left_");
	}
	
	/**
	 * Return if it is a right element or not
	 * 
	 * @param name the name of the element
	 * @return if it is a right element or not
	 */
	private boolean isRightElement(String name) {
		return name.startsWith("right:") || name.startsWith("right_");
	}
	
	/**
	 * Creates an html showing the differences between the two classes
	 * 
	 * @param xml xml to show as an HTML
	 * @param ident identation
	 * @return the differences as an HTML
	 */
	private String display(Xml xml, int ident) {
		if (xml.nodeType == Xml.Document) {
			String html = "";
			for (Iterator<Xml> it = xml.iterator(); it.hasNext();) {
				html += display(it.next(), ident);
			}
			return html;
		}
		if (xml.nodeType == Xml.Element) {
			String tagname = xml.nodeName;
			String start = "";
			String end = "";
			if (isLeftElement(tagname)) {
				start += "<font color='green'>";
				end = "</font>" + end;
			}
			if (isRightElement(tagname)) {
				start += "<font color='red'>";
				end = "</font>" + end;				
			}
			String name = displayTagName(tagname);
			String html = start;
			// TEXT wrappers created by cloneXml print no tag, only their colored content.
			if (!name.equals("TEXT")) {
				html += "<br/>";
				for (int i = 0; i < ident; i++) {
					html += "&nbsp;";
				}
				html += "&lt" + name;
				for (Iterator<String> it = xml.attributes(); it.hasNext();) {
					String attr = it.next();
					String attr2;
					attr2 = attr;
					if (isLeftElement(attr)) {
						html += "<font color='green'>";
					}
					if (isRightElement(attr)) {
						html += "<font color='red'>";
					}
					attr2 = displayTagName(attr);
					html += " " + attr2 + "=\"" + xml.get(attr) + "\"";
					if (isRightElement(attr) || isLeftElement(attr)) {
						html += "</font>";
					}
				}
				html += ">";
			}
			for (Iterator<Xml> it = xml.iterator(); it.hasNext();) {
				html += display(it.next(), ident + 2);
			}
			if (!name.equals("TEXT")) {
				if (xml.firstElement() != null) {
					String firstElem = displayTagName(xml.firstElement().nodeName);
					if (!firstElem.equals("TEXT")) {
						html += "<br/>";
						for (int i = 0; i < ident; i++) {
							html += "&nbsp;";
						}
					}
				}
				html += "&lt/" + name + ">";
			}
			return html + end;
		}
		if (xml.nodeType == Xml.PCData) {
			// The text is escaped twice; this differs from the single escape used for CDATA below.
			return WXmlUtils.htmlEscape(WXmlUtils.htmlEscape(WXmlUtils.getNodeValue(xml)));
		}
		if (xml.nodeType == Xml.CData) {
			return WXmlUtils.htmlEscape("<![CDATA[" + WXmlUtils.getNodeValue(xml) + "]]>");
		}
		return "";
	}
}
