/*
 * Tests WXmlUtils helpers for reading, copying, serializing and escaping XML, and checks that
 * safeParseXML accepts MathML entities.
 */
package com.braberex.util.xml;

import static org.junit.Assert.assertEquals;

import com.braberex.std.Array;
import com.braberex.std.Xml;

import org.junit.Test;

public class WXmlUtilsTest
{
	@Test
	public void readsCopiesAndEscapes()
	{
		Xml doc = WXmlUtils.parseXML("<r a=\"1\"><t>x &amp; <b>y</b></t><n>2</n><n>3</n></r>");
		Xml root = WXmlUtils.getDocumentElement(doc);
		assertEquals("1", WXmlUtils.getAttribute(root, "a"));
		Xml t = root.firstElement();
		// getInnerText includes the text of the nested b element, while getText keeps only t's own
		// text.
		assertEquals("x & y", WXmlUtils.getInnerText(t));
		assertEquals("x & ", WXmlUtils.getText(t));
		Array<Xml> n = WXmlUtils.getElementsByTagName(root.iterator(), "n");
		assertEquals(2, n.length());
		assertEquals("2", WXmlUtils.getElementContent(n.$(0)));
		// The count is of element children only: t and the two n elements give 3.
		assertEquals(3, WXmlUtils.getChildElementCount(root));

		// Setting an attribute on the imported copy leaves the original root's value unchanged, as
		// the later assertion checks.
		Xml copy = WXmlUtils.importXml(doc, Xml.createDocument());
		WXmlUtils.setAttribute(copy, "a", "<2>");
		// Angle brackets in an attribute value are escaped on output.
		assertEquals("<r a=\"&lt;2&gt;\"><t>x &amp; <b>y</b></t><n>2</n><n>3</n></r>", WXmlUtils.serializeXML(copy));
		assertEquals("1", WXmlUtils.getAttribute(root, "a"));

		assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", WXmlUtils.escapeXmlEntities("a <b> & \"c\""));
		// Known and numeric entities are decoded, while the unknown &zz; is left as it is.
		assertEquals("<\u00A0\u03B1&zz;", WXmlUtils.htmlUnescape("&lt;&nbsp;&#x3B1;&zz;"));
		// Runs of whitespace collapse to one space, and the ends are trimmed.
		assertEquals("a b c", WXmlUtils.normalizeWhitespace("  a \n b\tc "));
	}

	@Test
	public void safeParseAcceptsMathMLEntities()
	{
		Xml doc = WXmlUtils.safeParseXML("<mo>&InvisibleTimes;&alpha;&lt;</mo>");
		assertEquals("\u2062\u03B1<", WXmlUtils.getText(doc.firstElement()));
	}
}
