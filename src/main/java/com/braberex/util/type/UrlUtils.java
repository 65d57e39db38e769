/*
 * Percent-encodes text byte by byte after converting it to UTF-8. Letters, digits and the
 * characters in the special set pass through, and every other byte becomes % plus two hex digits.
 */
package com.braberex.util.type;

import com.braberex.std.Bytes;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.Utf8;

public class UrlUtils {
	/**
	 * Character codes of the range ends, read once and used by isAllowed for the letter and digit
	 * ranges.
	 */
	private static int charCodeA = Std.charCodeAt("A",0);
	private static int charCodeZ = Std.charCodeAt("Z",0);
	private static int charCodea = Std.charCodeAt("a",0);
	private static int charCodez = Std.charCodeAt("z",0);
	private static int charCode0 = Std.charCodeAt("0",0);
	private static int charCode9 = Std.charCodeAt("9",0);
	private static boolean isAllowed(int charCode){
		boolean special = "-_.!~*'()".indexOf(Std.fromCharCode(charCode))!=-1;
		return (charCode >= charCodeA  && charCode <= charCodeZ)
				|| (charCode >= charCodea  && charCode <= charCodez)
				|| (charCode >= charCode0  && charCode <= charCode9)
				|| special;
	}

	/**
	 * URL-encodes a string, assuming UTF-8 for extended characters (same behaviour as JavaScript's encodeURIComponent function)
	 *
	 * @param url   the string to be encoded
	 */
	public static String urlComponentEncode(String url) {
		StringBuf res = new StringBuf();
		Bytes bytes = Bytes.ofData(Utf8.toBytes(url));
		int i = 0;
		int c;
		while (i < bytes.length()) {
			// Masking with 0xFF turns the signed byte into 0..255, so a two-byte UTF-8 character
			// yields two %XX groups and a space yields %20.
			c = bytes.get(i++)&0xFF;
			if(isAllowed(c)){
				res.add(Std.fromCharCode(c));
			}else{
				res.add("%");
				res.add(StringTools.hex(c,2));
			}
		}
		return res.toString();
	}
}
