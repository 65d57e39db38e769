/*
 * Checks CSSUtils conversions. Declaration names come back in camel case, and the colon inside the
 * url value stays part of that value.
 */
package com.braberex.util.css;

import static org.junit.Assert.assertEquals;

import com.braberex.std.Hash;

import org.junit.Test;

public class CSSUtilsTest
{
	@Test
	public void convertsColorsSizesAndDeclarations()
	{
		assertEquals(0xFF8000, CSSUtils.colorToInt("#ff8000"));
		assertEquals("#FF8000", CSSUtils.intToColor(0xFF8000));
		assertEquals(12, CSSUtils.pixelsToInt("12px"));
		Hash<String> h = CSSUtils.cssToHash("font-size: 12px; background:url(http://x/a.png)");
		assertEquals("12px", h.get("fontSize"));
		assertEquals("url(http://x/a.png)", h.get("background"));
	}
}
