/*
 * Checks Bytes on a UTF-8 string, together with a URL decoding and an MD5 check.
 */
package com.braberex.std;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BytesTest
{
	@Test
	public void codesBytesAsHexAndText()
	{
		Bytes b = Bytes.ofString("h\u00E9");
		assertEquals(3, b.length());
		assertEquals("68c3a9", b.toHex());
		assertEquals(0xC3, b.get(1));
		Bytes sub = b.sub(1, 2);
		sub.getData()[0] = 0;
		assertEquals("h\u00E9", b.toString());
		assertEquals("a b%", StringTools.urlDecode("a b%25"));
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Md5.encode(""));
	}
}
