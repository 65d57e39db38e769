/*
 * Tests SAXParser event delivery. The first test records starts, attributes, text and ends in
 * order, with MathML entities resolved. The second checks that a comment and blank line before the
 * root still reach the root element.
 */
package com.braberex.util.xml;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SAXParserTest
{
	@Test
	public void reportsElementsAttributesAndResolvedText() throws Exception
	{
		final StringBuilder events = new StringBuilder();
		SAXParser parser = new SAXParser();
		// The resolver supplies the MathML named entities such as &alpha; and &InvisibleTimes;.
		parser.addEntityResolver(new MathMLEntityResolver());
		parser.parse("<math display=\"block\"><mi>&alpha;</mi><mo>&InvisibleTimes;&lt;</mo></math>", new DefaultHandler()
		{
			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts)
			{
				events.append("<" + qName);
				for (int i = 0; i < atts.getLength(); i++)
					events.append(" " + atts.getName(i) + "=" + atts.getValue(i));
				events.append(">");
			}

			@Override
			public void endElement(String uri, String localName, String qName)
			{
				events.append("</" + qName + ">");
			}

			@Override
			public void characters(String ch)
			{
				events.append("[" + ch + "]");
			}
		});
		// &alpha; becomes U+03B1 and &InvisibleTimes; becomes U+2062. The mo text, including the
		// resolved &lt;, arrives as a single characters call.
		assertEquals("<math display=block><mi>[\u03B1]</mi><mo>[\u2062<]</mo></math>", events.toString());
	}

	@Test
	public void skipsBlanksAfterACommentBeforeTheRoot() throws Exception
	{
		final StringBuilder events = new StringBuilder();
		new SAXParser().parse("<!-- header -->\n<r/>", new DefaultHandler()
		{
			@Override
			public void startElement(String uri, String localName, String qName, Attributes atts)
			{
				events.append("<" + qName + ">");
			}
		});
		// Only element starts are recorded, so this checks that parsing gets past the leading
		// comment and newline and reaches r.
		assertEquals("<r>", events.toString());
	}
}
