/*
 * Tests JSON decoding and encoding for nested values, escapes, null, exponents, small doubles and
 * hex integers, mostly by checking that values survive encoding and decoding again.
 */
package com.braberex.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.braberex.std.Array;
import com.braberex.std.Hash;

import org.junit.Test;

public class JSonTest
{
	@Test
	public void decodesAndEncodesNestedValues()
	{
		// The decoder accepts single-quoted keys and hex literals, so 0x1F reads as 31.
		Hash<Object> h = JSon.getHash(JSon.decode("{'a': [1, 2.5, \"x\\ny\", true], \"b\": {\"c\": 0x1F}}"));
		Array<Object> a = JSon.getArray(h.get("a"));
		// Whole numbers decode as Integer and numbers with a fraction as Double.
		assertEquals(1, a.$(0));
		assertEquals(2.5, a.$(1));
		assertEquals("x\ny", a.$(2));
		assertEquals(31, JSon.getHash(h.get("b")).get("c"));
		assertTrue(JSon.compare(h, JSon.decode(JSon.encode(h)), 0));
		assertTrue(JSon.isJson("[1]"));
		// An object that is cut off is not JSON.
		assertFalse(JSon.isJson("{\"a\""));
	}

	@Test
	public void readsNullsEscapedSlashAndExponentSign()
	{
		Hash<Object> h = JSon.getHash(JSon.decode("{\"a\": null, \"u\": \"http:\\/\\/x\", \"e\": 1e+2}"));
		assertNull(h.get("a"));
		assertEquals("http://x", h.get("u"));
		// An exponent number decodes as a Double even when its value is whole, so 1e+2 gives
		// 100.0.
		assertEquals(100.0, h.get("e"));
	}

	@Test
	public void writesNullAndWholeDoublesAsJson()
	{
		Array<Object> a = new Array<Object>();
		a.push(null);
		a.push(2.0);
		// Spaces are stripped so that only the tokens are compared, and 2.0 is written as 2.
		assertEquals("[null,2]", JSon.encode(a).replace(" ", ""));
	}

	@Test
	public void writesSmallDoublesThatReadBack()
	{
		Array<Object> a = new Array<Object>();
		a.push(2e-7);
		// A value as small as 2e-7 must be written in a form that decodes to the same double.
		assertEquals(2e-7, JSon.getArray(JSon.decode(JSon.encode(a))).$(0));
	}

	@Test
	public void writesIntegerFormatAsHexThatReadsBack()
	{
		Hash<Object> h = new Hash<Object>();
		h.set("magic", new JSonIntegerFormat(0x5F0F3CF5, 0));
		// The integer format value decodes back to the same int it was built from.
		assertEquals(0x5F0F3CF5, JSon.getHash(JSon.decode(JSon.encode(h))).get("magic"));
	}
}
