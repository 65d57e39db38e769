/*
 * Reads back the tagged text written by Serializer, one character at a time from pos, recursing
 * for array elements.
 */
package com.braberex.std;

public class Unserializer {
	private String buf;
	private int pos;
	
	private Unserializer(String s) {
		this.buf = s;
		this.pos = 0;
	}
	
	public static Object run(String buf) {
		Unserializer u = new Unserializer(buf);
		return u.unserialize();
	}
	
	private Object unserialize() {
		int c = Std.charCodeAt(buf, pos++);
		switch (c) {
			case 'n':
				return null;
			// Elements are read until an "h" tag; "u" expands its count into that many nulls,
			// while a single "n" comes through the recursive call.
			case 'a': {
				Array array = new Array();
				while (true) {
					c = Std.charCodeAt(buf, pos);
					if (c == 'h') {
						pos++;
						return array;
					} else if (c == 'u') {
						pos++;
						int nulls = readDigits();
						for (int i = 0; i < nulls; i++) {
							array.push(null);
						}
					} else {
						array.push(unserialize());
					}
				}
			}
			case 'z': {
				return 0;
			}
			case 'i': {
				return readDigits();
			}
			default: {
				throw new Error("Object class not implemented: " + Std.fromCharCode(c) + ".");
			}
		}
	}
	
	private int readDigits() {
		int k = 0;
		int s = 1;
		int c = Std.charCodeAt(buf, pos);
		if (c == '-') {
			s = -1;
			pos++;
			c = Std.charCodeAt(buf, pos);
		}
		// Accumulates decimal digits until a non-digit or the buffer end; "i-42" returns -42, and
		// no digits give 0.
		while (c >= 48 && c <= 57) { // 0 - 9
			k = k * 10 + (c - 48); // '0'
			pos++;
			if (pos >= this.buf.length()) {
				break;
			}
			c = Std.charCodeAt(buf, pos);
		}
		return s * k;
	}
}
