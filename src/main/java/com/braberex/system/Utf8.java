/*
 * String helpers whose indexes and lengths count Unicode code points instead of UTF-16 chars, so a
 * surrogate pair counts as one character. Byte conversion uses UTF-8. `charValueAt` is the
 * exception: it indexes raw chars.
 */
package com.braberex.system;

import com.braberex.std.Iterator;

import java.io.UnsupportedEncodingException;

public class Utf8 {
	private Utf8() {}

	public static int charCodeAt(String str, int index) {
		String c = charAt(str, index);
		// `charAt` returns one code point, possibly two chars long, so reading at offset 0
		// recovers the full supplementary value.
		return Character.codePointAt(c, 0);
	}

	public static int charValueAt(String str, int index) {
		return str.charAt(index);
	}

	public static String charAt(String str, int index) {
		return sub(str, index, 1);
	}

	public static String uchr(int c){
		char[] chars = Character.toChars(c);
		return new String(chars);
	}

	public static int getLength(String str) {
		return str.codePointCount(0, str.length());
	}

	public static String sub(String str, int pos, int len) {
		// Both offsets count code points. For "a", then a supplementary character, then "b" (4
		// chars), `sub(s, 1, 1)` returns the two-char supplementary character. Positions past the
		// end throw `IndexOutOfBoundsException`.
		int begin = Character.offsetByCodePoints(str, 0, pos);
		int end = Character.offsetByCodePoints(str, begin, len);
		return str.substring(begin, end);
	}

	public static byte[] toBytes(String str) {
		try {
			return str.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	public static String fromBytes(byte[] bytes){
		try {
			return new String(bytes, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	public static Iterator<Integer> getIterator(String str){
		return new Iterator<Integer>() {
			private int offset = 0;
			private final String source = str;
			private int n = str.length();
			@Override
			public boolean hasNext() {
				return offset < n;
			}

			@Override
			public Integer next() {
				int codepoint = source.codePointAt(offset);
				// Advancing by `charCount` skips both halves of a surrogate pair, so each code
				// point is returned once.
				offset += Character.charCount(codepoint);
				return codepoint;
			}
		};

	}

}
