/*
 * Structurally compares two MathML strings and builds a marked-up diff of them. compare reports
 * whether both trees match once adjacent text is merged, whitespace normalized, and comments and
 * namespace declarations ignored. diff walks both trees in parallel and writes a merged tree in
 * which mismatching nodes are wrapped in deleted, added or changed elements. Each public entry
 * point first stores both inputs' MathML prefixes in fields that name matching and namespace
 * declaration read later. An optional transformer then rewrites the markers, and an optional flag
 * appends both inputs as annotation-xml inside semantics.
 */
package com.braberex.util.mathml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.util.type.Arrays;
import com.braberex.util.xml.WXmlUtils;

public class MathMLComparator
{
	static final String MATHML_ANNOTATION_BEFORE_NAME = "wrs-compare-before";
	static final String MATHML_ANNOTATION_AFTER_NAME = "wrs-compare-after";
	private static final String MATHML_NAMESPACE_URI = "http://www.w3.org/1998/Math/MathML";
	private DiffTransformerInterface diffTransformer = null;
	/**
	 * Local names, without prefix, that applyTransformation sends to transformTokenElement.
	 */
	private Array<String> tokenElements;
	/**
	 * Inside these containers, and also inside tokens and the document, diff marks a mismatched
	 * before child deleted and retries the next one against the same after child instead of
	 * pairing them as changed.
	 */
	private Array<String> unorderedArgElements;

	private boolean annotateComparisonInputs = false;
	/**
	 * A null prefix means the root is not math in the MathML namespace, and an empty one means
	 * unprefixed MathML; targetNamespace holds a prefix, not a URI, and prefers the before side.
	 */
	private String beforeMMLPrefix, afterMMLPrefix, targetNamespace;

	public MathMLComparator()
	{
		tokenElements = Arrays.fromCSV("mi,mn,mo,mtext,ms,mspace");
		unorderedArgElements = Arrays.fromCSV("math,mrow");
	}

	public boolean compare(String before, String after)
	{
		Xml beforeDoc = WXmlUtils.safeParseXML(before);
		Xml afterDoc = WXmlUtils.safeParseXML(after);
		beforeMMLPrefix = deduceMathMLPrefix(beforeDoc.firstElement(), null);
		afterMMLPrefix = deduceMathMLPrefix(afterDoc.firstElement(), null);
		targetNamespace = beforeMMLPrefix != null ? beforeMMLPrefix : afterMMLPrefix;
		return compare(beforeDoc, afterDoc);
	}

	/**
	 * Recursive: node headers must match, then the normalized child lists pairwise and at equal
	 * length, so 3 matching children against 4 still fails; text and other leaves have null child
	 * lists and match only other leaves.
	 */
	private boolean compare(Xml a, Xml b)
	{
		if (!compareIgnoringChildren(a, b)) return false; // Ignore default namespace change
		Array<Xml> ac = getNormalizedChildren(a);
		Array<Xml> bc = getNormalizedChildren(b);

		if (ac != null && bc != null)
		{
			Iterator<Xml> ai = ac.iterator();
			Iterator<Xml> bi = bc.iterator();
			while (ai.hasNext() && bi.hasNext())
			{
				if (!compare(ai.next(), bi.next()))
				{
					return false;
				}
			}
			return !ai.hasNext() && !bi.hasNext();
		}
		else
		{
			return ac == null && bc == null;
		}
	}

	public String diff(String before, String after)
	{
		Xml beforeDoc = WXmlUtils.parseXML(before);
		Xml afterDoc = WXmlUtils.parseXML(after);
		beforeMMLPrefix = deduceMathMLPrefix(beforeDoc.firstElement(), null);
		afterMMLPrefix = deduceMathMLPrefix(afterDoc.firstElement(), null);
		targetNamespace = beforeMMLPrefix != null ? beforeMMLPrefix : afterMMLPrefix;

		Xml ret = Xml.createDocument();
		diff(ret, beforeDoc, afterDoc);

		if (diffTransformer != null)
		{
			applyTransformation(ret);
		}

		if (annotateComparisonInputs)
		{
			Xml mathRoot = ret.firstElement();
			// With no colon, indexOf gives -1, so the whole name is kept and prefix stays null.
			int prefixPos = mathRoot.nodeName.indexOf(":");
			String nodeName = mathRoot.nodeName.substring(prefixPos + 1);
			String prefix = prefixPos > 0 ? mathRoot.nodeName.substring(0, prefixPos) : null;

			// When the root is not math, for example a changed marker left without a transformer,
			// it is moved under a new unprefixed math that declares the MathML namespace.
			if (!nodeName.equals("math"))
			{
				Xml math = ret.createElement$("math");
				math.set("xmlns", MATHML_NAMESPACE_URI);
				math.addChild(WXmlUtils.importXml(mathRoot, math));
				ret.removeChild(mathRoot);
				ret.addChild(math);
				mathRoot = math;
				prefix = null;
			}

			// semantics takes one presentation child before its annotations, so several root
			// elements are first gathered into an mrow; with none, semantics holds only the
			// annotations.
			int elemCount = WXmlUtils.getChildElementCount(mathRoot);
			Xml semantics = mathRoot.createElement$(prefixed("semantics", prefix));
			if (elemCount > 1)
			{
				Xml mrow = mathRoot.createElement$(prefixed("mrow", prefix));
				Array<Xml> elements = WXmlUtils.getElements(mathRoot);
				for (int i = 0; i < elements.length(); i ++)
				{
					mrow.addChild(WXmlUtils.importXml(elements.$(i), mrow));
					mathRoot.removeChild(elements.$(i));
				}
				semantics.addChild(mrow);
			}
			else if (elemCount == 1)
			{
				Xml elem = WXmlUtils.importXml(mathRoot.firstElement(), semantics);
				mathRoot.removeChild(mathRoot.firstElement());
				semantics.addChild(elem);
			}

			Xml beforeAnnotation = createMathMLAnnotation(mathRoot, beforeDoc, MATHML_ANNOTATION_BEFORE_NAME, prefix);
			Xml afterAnnotation = createMathMLAnnotation(mathRoot, afterDoc, MATHML_ANNOTATION_AFTER_NAME, prefix);
			semantics.addChild(beforeAnnotation);
			semantics.addChild(afterAnnotation);

			mathRoot.addChild(semantics);
		}

		return WXmlUtils.serializeXML(ret);
	}

	private static String prefixed(String localName, String prefix)
	{
		return prefix != null && prefix.length() > 0 ? prefix + ":" + localName : localName;
	}

	public void setAnnotateComparisonInputs(boolean annotate)
	{
		this.annotateComparisonInputs = annotate;
	}

	/**
	 * Walks the tree depth first: each element is offered to the transformer, a non-null result
	 * takes its place at the same index, and only elements left unreplaced are descended into.
	 */
	private void applyTransformation(Xml parent)
	{
		Array<Xml> children = Arrays.fromIterator(parent.iterator());
		int size = children.length();
		for (int i = 0; i < size; i ++)
		{
			Xml elem = children.$(i);
			if (elem.nodeType == Xml.Element)
			{
				Xml newElem = null;
				if (isTokenElement(elem))
				{
					newElem = diffTransformer.transformTokenElement(elem, targetNamespace);
				}
				else
				{
					newElem = diffTransformer.transformRegularElement(elem, targetNamespace);
				}

				if (newElem != null)
				{
					parent.removeChild(elem);
					parent.insertChild(newElem, i);
				}
				else
				{
					applyTransformation(elem);
				}
			}
		}

		// Declare the namespaces for the prefix types in the output diff
		if (parent.nodeType == Xml.Element && parent.parent$() != null && parent.parent$().nodeType == Xml.Document)
		{
			if (beforeMMLPrefix != null)
			{
				String xmlns = beforeMMLPrefix.length() > 0 ? "xmlns:" + beforeMMLPrefix : "xmlns";
				if (parent.get(xmlns) == null)
					parent.set(xmlns, MATHML_NAMESPACE_URI);
			}
			if (afterMMLPrefix != null)
			{
				String xmlns = afterMMLPrefix.length() > 0 ? "xmlns:" + afterMMLPrefix : "xmlns";
				if (parent.get(xmlns) == null)
					parent.set(xmlns, MATHML_NAMESPACE_URI);
			}
		}
	}

	private boolean isUnorderedArgumentElement(Xml elem)
	{
		int pos = elem.nodeName.indexOf(":");
		String localName = elem.nodeName.substring(pos + 1);
		return unorderedArgElements.contains$(localName);
	}

	private boolean isTokenElement(Xml elem)
	{
		int pos = elem.nodeName.indexOf(":");
		String localName = elem.nodeName.substring(pos + 1);
		return tokenElements.contains$(localName);
	}

	/**
	 * Merges the children of a and b into output node o using two cursors. Heads that match
	 * ignoring children are copied shallowly from a and diffed recursively. Otherwise, inside an
	 * ordinary element the pair becomes changed, while inside math, mrow, a token or the document
	 * the a child becomes deleted and only i advances. Leftovers become deleted or added. For
	 * example, mrow [mi x, mo +, mi y] against [mo +, mi y] yields mrow(deleted(mi x), mo +, mi
	 * y).
	 */
	private void diff(Xml o, Xml a, Xml b)
	{
		Array<Xml> ac = getNormalizedChildren(a);
		Array<Xml> bc = getNormalizedChildren(b);

		Array<Xml> r = new Array();

		int i = 0;
		int j = 0;
		int sizea = ac != null ? ac.length() : 0;
		int sizeb = bc != null ? bc.length() : 0;
		while (i < sizea && j < sizeb)
		{
			Xml aCurr = ac.$(i);
			Xml bCurr = bc.$(j);

			if (compareIgnoringChildren(aCurr, bCurr))
			{
				Xml m = WXmlUtils.importXmlWithoutChildren(aCurr, o);
				r.push(m);
				diff(m, aCurr, bCurr);
				i ++;
				j ++;
			}
			else if (o.nodeType == Xml.Element && !isUnorderedArgumentElement(o) && !isTokenElement(o))
			{
				// compare elements in a fixed way
				r.push(wrappedCopy(o, aCurr, bCurr, "changed"));
				i ++;
				j ++;
			}
			else
			{
				// unordered comparison between args in the given element
				// try deleting the current element in 'a' and compare with next siblings
				r.push(wrappedCopy(o, aCurr, null, "deleted"));
				i += 1;
			}
		}

		while (i < sizea)
		{
			r.push(wrappedCopy(o, ac.$(i), null, "deleted"));
			i ++;
		}

		while (j < sizeb)
		{
			r.push(wrappedCopy(o, bc.$(j), null, "added"));
			j ++;
		}

		// At document level several results are grouped in a single changed element
		if (o.nodeType == Xml.Document && r.length() > 1)
		{
			Xml changed = o.createElement$("changed");
			o.addChild(changed);
			o = changed;
		}

		Iterator<Xml> rit = r.iterator();
		while (rit.hasNext())
		{
			o.addChild(rit.next());
		}
	}

	public void setDiffTransformer(DiffTransformerInterface scheme)
	{
		this.diffTransformer = scheme;
	}

	/**
	 * Returns the prefix of a math root, empty when unprefixed, if its matching xmlns attribute is
	 * absent or is the MathML URI, and null otherwise; an m:math declaring xmlns:m as that URI
	 * gives "m". A non-null prefix argument is returned unchanged.
	 */
	private String deduceMathMLPrefix(Xml elem, String prefix)
	{
		if (prefix != null)
			return prefix;

		int pos = elem.nodeName.indexOf(":");
		String localName = elem.nodeName.substring(pos + 1);
		if (!localName.equals("math"))
			return prefix;

		String namespacePrefix = elem.nodeName.substring(0, Math.max(0, pos));
		String xmlnsAttrName = namespacePrefix.length() != 0 ? "xmlns:" + namespacePrefix : "xmlns";
		String xmlnsAttrValue = elem.get(xmlnsAttrName);

		if (xmlnsAttrValue == null || xmlnsAttrValue.equals(MATHML_NAMESPACE_URI))
			return namespacePrefix;
		else
			return null;
	}

	/**
	 * Local names must match, and prefixes must be equal or be the before prefix on a and the
	 * after prefix on b, so argument order matters; with prefixes "m" and "", m:mi matches mi.
	 */
	private boolean equalElementNames(Xml a, Xml b)
	{
		int posa = a.nodeName.indexOf(":");
		int posb = b.nodeName.indexOf(":");
		String localna = a.nodeName.substring(posa + 1);
		String localnb = b.nodeName.substring(posb + 1);
		if (!localna.equals(localnb))
			return false;
		String prefa = a.nodeName.substring(0, Math.max(0, posa));
		String prefb = b.nodeName.substring(0, Math.max(0, posb));

		return prefa.equals(beforeMMLPrefix) && prefb.equals(afterMMLPrefix) || prefa.equals(prefb);
	}

	private boolean compareIgnoringChildren(Xml a, Xml b)
	{
		if (a == null || b == null)
			return a == null && b == null;
		int type = a.nodeType;
		if (type != b.nodeType)
			return false;

		// Elements
		if (type == Xml.Element)
			return equalElementNames(a, b) && compareAttributes(a, b);

		// Pcdata or CDATA
		if (type == Xml.PCData || type == Xml.CData)
			return WXmlUtils.getNodeValue(a).equals(WXmlUtils.getNodeValue(b));

		// Document nodes match at this level; any other node type never does.
		if (type == Xml.Document)
			return true;

		return false;
	}

	/**
	 * Checks each side's attributes against the other, so an attribute present on one side only
	 * fails; values compare after whitespace normalization, and xmlns declarations are skipped so
	 * a prefix change alone is no difference.
	 */
	private boolean compareAttributes(Xml a, Xml b)
	{
		// Compare all a attributes
		Iterator<String> ait = a.attributes();
		while (ait.hasNext())
		{
			String attrName = ait.next();
			// Ignore namespace declarations (xmlns and xmlns:foo)
			if (attrName.equals("xmlns") || StringTools.startsWith(attrName, "xmlns:"))
				continue;
			// Compare each attribute value accounting for whitespace normalization
			if (b.get(attrName) == null)
				return false;
			else if (!WXmlUtils.normalizeWhitespace(a.get(attrName)).equals(WXmlUtils.normalizeWhitespace(b.get(attrName))))
				return false;
		}

		// Compare all b attributes
		Iterator<String> bit = b.attributes();
		while (bit.hasNext())
		{
			String attrName = bit.next();
			// Ignore namespace declarations (xmlns and xmlns:foo)
			if (attrName.equals("xmlns") || StringTools.startsWith(attrName, "xmlns:"))
				continue;
			if (a.get(attrName) == null)
				return false;
			String av = WXmlUtils.normalizeWhitespace(a.get(attrName));
			if (!WXmlUtils.normalizeWhitespace(b.get(attrName)).equals(av))
				return false;
		}
		return true;
	}

	/**
	 * With src2 this gives outerName(deleted(src1), added(src2)); otherwise outerName wraps a copy
	 * of src1 alone.
	 */
	private Xml wrappedCopy(Xml parent, Xml src1, Xml src2, String outerName)
	{
		Xml ret = parent.createElement$(outerName);
		if (src2 != null)
		{
			ret.addChild(wrappedCopy(parent, WXmlUtils.importXml(src1, parent), null, "deleted"));
			ret.addChild(wrappedCopy(parent, WXmlUtils.importXml(src2, parent), null, "added"));
		}
		else
		{
			ret.addChild(WXmlUtils.importXml(src1, parent));
		}
		return ret;
	}

	/**
	 * Returns null for nodes that cannot have children. Runs of text and CDATA are joined into one
	 * new PCData node, comments are skipped without ending a run, and runs left empty after
	 * normalization are dropped; text "a", a comment, then text "b" give one node built from "ab".
	 */
	private Array<Xml> getNormalizedChildren(Xml parent)
	{
		if (parent.nodeType != Xml.Document && parent.nodeType != Xml.Element)
		{
			return null;
		}

		Array<Xml> children = new Array();
		String currentPCData = null;
		Iterator<Xml> ait = parent.iterator();
		while (ait.hasNext())
		{
			Xml child = ait.next();
			boolean isCDATA = child.nodeType == Xml.CData;
			boolean isPCData = child.nodeType == Xml.PCData;
			if (isCDATA || isPCData)
			{
				// CDATA is treated as PCDATA here
				String s = WXmlUtils.getNodeValue(child);

				if (s != null)
					currentPCData = currentPCData == null ? s : currentPCData + s;
			}
			else if (child.nodeType != Xml.Comment)
			{
				if (currentPCData != null)
				{
					currentPCData = getNormalizedValue(parent, currentPCData);
					if (currentPCData != null && currentPCData.length() > 0)
					{
						Xml pcdata = parent.createPCData$(currentPCData);
						children.push(pcdata);
					}
				}
				currentPCData = null;
				children.push(child);
			}
		}

		if (currentPCData != null)
		{
			currentPCData = getNormalizedValue(parent, currentPCData);
			if (currentPCData != null && currentPCData.length() > 0)
			{
				Xml pcdata = parent.createPCData$(currentPCData);
				children.push(pcdata);
			}
		}

		return children;
	}

	private static String getNormalizedValue (Xml parent, String value)
	{
		int prefixPos = parent.nodeName.indexOf(":");
		String nodeName = parent.nodeName.substring(prefixPos + 1);
		// Whitespace is kept as is only inside cs elements and at document level.
		if (parent.nodeType == Xml.Element && !nodeName.equals("cs"))
		{
			return WXmlUtils.normalizeWhitespace(value);
		}
		else
		{
			return value;
		}
	}

	/**
	 * Builds an annotation-xml with the given name and encoding application/xml, holding a copy of
	 * the given document.
	 */
	private Xml createMathMLAnnotation(Xml mathRoot, Xml annotatedXml, String name, String prefix)
	{
		Xml annotation = mathRoot.createElement$(prefixed("annotation-xml", prefix));
		annotation.set("name", name);
		annotation.set("encoding", "application/xml");
		annotation.addChild(WXmlUtils.importXml(annotatedXml, mathRoot));
		return annotation;
	}
}
