/*
 * Static string helpers: JDK wrappers, URL encoding and decoding, whitespace trimming and hex
 * formatting.
 */
package com.braberex.std;

import com.braberex.system.Utf8;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class StringTools {

	public static String replace(String s, String search, String replace) {
		return s.replace(search, replace);
	}

	public static boolean startsWith(String s, String start) {
		return s.startsWith(start);
	}

	public static boolean endsWith(String s, String end) {
		return s.endsWith(end);
	}

	/**
	 * Form encoding in UTF-8, so "ab cd" becomes "ab+cd".
	 */
	public static String urlEncode(String url) {
		try {
			return URLEncoder.encode(url, "utf-8");
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
	}

	public static void main(String[] args) {
		System.out.println(urlEncode("ab cd"));
	}

	/**
	 * Decode a URL string. %XX sequences are decoded.
	 */
	public static String urlDecode(String s) {
		// fast path, does not contain '%'
		if (s.indexOf("%") < 0) {
			return s;
		}

		// Each '%' takes the next two characters as one hex byte, and other code points add the
		// bytes Utf8.toBytes gives them, with four bytes reserved per input character; "a%20b"
		// yields the bytes a, 0x20, b.
		Iterator<Integer> it = Utf8.getIterator(s);
		Bytes bytes = Bytes.alloc(s.length() * 4);
		int pos = 0;
		while(it.hasNext()) {
			int ch = it.next();
			if (ch == '%') {
				int ch1 = it.next();
				int ch2 = it.next();
				int code = Integer.parseInt("" + (char)ch1 + (char)ch2, 16);
				bytes.bytes[pos++] = (byte)code;
			} else {
				byte[] bytesch = Utf8.toBytes(Utf8.uchr(ch));
				for (int i = 0; i < bytesch.length; i++) {
					bytes.bytes[pos++] = bytesch[i];
				}				
			}
		}
		return Utf8.fromBytes(bytes.sub(0, pos).getData());
	}

	public static boolean isSpace(String s, int pos)
	{
		// Out-of-range positions are non-space; codes 9 to 13 and 32 are space.
		if(s.length() <= 0 || pos < 0 || pos >= s.length())
		{
			return false;
		}
		else
		{
			int c = Std.charCodeAt(s, pos);
			return ((c > 8 && c < 14) || c == 32);
		}
	}

	public static String trim(String s)
	{
		int l = s.length();
		if(l <= 0)
		{
			return s;
		}
		else
		{
			// For "  ab " r stops at 2 and l2 at 4, giving "ab"; l2 never passes r, so all-space
			// input gives "".
			int r = 0;
			int l2 = l;
			while ((r < l) && isSpace(s, r)) r++;
			while ((l2 > r) && isSpace(s, l2-1)) l2--;
			return Std.substr(s, r, l2 - r);
		}
	}

	public static String hex(int value, int minLength)
	{
		// Negative values print in two's complement, e.g. -1 gives "FFFFFFFF"; padding only
		// lengthens, as hex(255, 4) gives "00FF".
		String s = Integer.toHexString(value).toUpperCase();
		while(s.length() < minLength) s = "0" + s;
		return s;
	}

	public static int compare(String a, String b) {
		return Reflect.compare(a, b);
	}

}
