/*
 * Round-trips hello: its five bytes make two groups of four characters, and the last group is
 * padded with one equals sign.
 */
package com.braberex.system;

import static org.junit.Assert.assertEquals;

import com.braberex.std.Bytes;

import org.junit.Test;

public class Base64Test
{
	@Test
	public void encodesAndDecodesWithPadding()
	{
		Base64 codec = new Base64();
		assertEquals("aGVsbG8=", codec.encodeBytes(Bytes.ofString("hello")).toString());
		assertEquals("hello", codec.decodeBytes(Bytes.ofString("aGVsbG8=")).toString());
	}
}
