/*
 * Covers MathML helpers: the compact code encoder and decoder, HTML pretty-printing, and splitting
 * and stripping root tags.
 */
package com.braberex.util.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MathMLToolsTest
{
	private static final String FRACTION = "<math><mfrac><mi>a</mi><mn>2</mn></mfrac><mo>+</mo><msqrt><mi>x</mi></msqrt></math>";

	@Test
	public void compactCodeRoundTrips()
	{
		String code = new CompactEncode().encode(FRACTION);
		assertEquals("\\Fa2+\\S{x}", code);
		assertEquals(FRACTION, WXmlUtils.serializeXML(new CompactDecode().compactDecode(code)));
	}

	@Test
	public void compactCodeDecodesBeforeAnyEncoderBuiltTheTables()
	{
		// Clears CompactCommon's static tables and flag, so the decoder has to build them itself
		// instead of using tables left by an earlier encoder.
		CompactCommon.initialized = false;
		CompactCommon.tag2encode = CompactCommon.encode2tag = CompactCommon.tag2args = null;
		assertEquals(FRACTION, WXmlUtils.serializeXML(new CompactDecode().compactDecode("\\Fa2+\\S{x}")));
	}

	@Test
	public void prettyPrintShowsEscapedTags()
	{
		String html = new PrettyMathml().toHtml("<math><mi>x</mi></math>");
		assertTrue(html, html.startsWith("<span class='tag'>&lt;math></span>"));
		// In the expected output only opening angle brackets are escaped as &lt;, and closing ones
		// stay as they are.
		assertTrue(html, html.contains("x<span class='tag'>&lt;/mi></span>"));
	}

	@Test
	public void splitsAndStripsRootTags()
	{
		String mathml = MathMLUtils.convertEditor2Newlines("<math display=\"block\"><mrow><mi>a</mi><mspace linebreak='newline'></mspace><mi>b</mi></mrow></math>");
		String[] parts = MathMLUtils.splitRootTag(mathml, "math");
		// In the expected parts, the single-quoted attribute comes back double-quoted and the
		// empty mspace comes back self-closed.
		assertArrayEquals(new String[] { "<math display=\"block\">", "<mrow><mi>a</mi><mspace linebreak=\"newline\"/><mi>b</mi></mrow>", "</math>" }, parts);
		assertEquals("<mi>a</mi><mspace linebreak=\"newline\"/><mi>b</mi>", MathMLUtils.stripRootTag(parts[1], "mrow"));
		// Two sibling mrow elements do not form one enclosing root, so the string comes back
		// unchanged.
		assertEquals("<mrow><mi>a</mi></mrow><mrow/>", MathMLUtils.stripRootTag("<mrow><mi>a</mi></mrow><mrow/>", "mrow"));
	}
}
