/*
 * String helpers: accent stripping by Unicode code point, zero padding, JavaScript-style slicing,
 * numeric comparison of dotted version strings, single-occurrence replacement and non-overlapping
 * substring counting.
 */
package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.system.Utf8;
import com.braberex.util.xml.WCharacterBase;

public class StringUtils {
	/**
	 * Walks the string as Unicode code points with Utf8.getIterator and maps each one through
	 * WCharacterBase.stripAccent.
	 */
	public static String stripAccents(String str) {
		StringBuf r = new StringBuf();
		final Iterator<Integer> it = Utf8.getIterator(str);
		while (it.hasNext()) {
			r.add(WCharacterBase.stripAccent(it.next()));
		}
		return r.toString();
	}

	/**
	 * The returned string has the least length possible = 'length'
	 * "" -> 00
	 * "5" -> 05
	 * "11" -> 11
	 * "110" -> 110
	 */
	public static String padLeftZeros(String str, int length) {
		// A null str, or one already at least length characters long, is returned unchanged.
		if (str != null && str.length() < length) {
			StringBuf r = new StringBuf();
			int l = str.length();
			while (l < length) {
				r.add("0");
				l++;
			}
			r.add(str);
			return r.toString();
		} else {
			return str;
		}
	}

	/**
	 * Checks if two strings are equals ignoring the accents.
	 */
	public static boolean compareIgnoringAccents(String a, String b) {
		a = StringUtils.stripAccents(a);
		b = StringUtils.stripAccents(b);
		return a.equals(b);
	}

	public static boolean contains(String a, String b) {
		return a.indexOf(b) != -1;
	}

	/**
	 * Negative indices count back from the end, and all indices are clamped to 0..length. For
	 * example, slice("hello", -3, 5) gives "llo", and an end before the start gives "".
	 */
	public static String slice(String s, int startIndex, int endIndex) {
		int length  = s.length();
		if (startIndex < 0) {
			startIndex = IntegerTools.max(0, length + startIndex);
		} else if(startIndex > length) {
			startIndex = length;
		}
		if (endIndex < 0) {
			endIndex = IntegerTools.max(0, s.length() + endIndex);
		} else if(endIndex > length) {
				endIndex = length;
		}
		return Std.substr(s, startIndex, IntegerTools.max(0, endIndex - startIndex));
	}

	public static int compareVersions(String stringV1, String stringV2) {
		Array<String> v1 = Std.split(stringV1, ".");
		Array<String> v2 = Std.split(stringV2, ".");
		int i = 0;
		int newDiff;
		
		for (; i < v1.length(); i++) {
			int vdigit1 = Std.parseInt(v1.$(i));
			int vdigit2 = 0; 
			if (i < v2.length()) {
				vdigit2 = Std.parseInt(v2.$(i));
			}			
			newDiff = vdigit1 - vdigit2;
			if (newDiff != 0) {
				return newDiff;
			}
		}
		
		// v2[j] != 0 or length(v2) > length(v1)
		for (; i < v2.length(); i++) {
			int vdigit2 = Std.parseInt(v2.$(i));
			if (vdigit2 != 0) {
				return -vdigit2;
			}			
		}
		
		return 0;
	}
	
	public static String append(String a, String b) {
		return a + b;
	}
	
	public static String replaceFirstOccurrence(String text, String substr, String newSubstr) {
		if (text == null || text.equals("")) {
			return text;
		}
		int start = text.indexOf(substr); 
		return replaceOccurrenceImpl(text, substr, newSubstr, start);
	}
	
	public static String replaceLastOccurrence(String text, String substr, String newSubstr) {
		if (text == null || text.equals("")) {
			return text;
		}
		int start = text.lastIndexOf(substr); 
		return replaceOccurrenceImpl(text, substr, newSubstr, start);
	}
	
	/**
	 * start must be the match index. The text before it, newSubstr and the text after the match
	 * are joined, so replacing the last "-" in "a-b-c" with "+" gives "a-b+c".
	 */
	private static String replaceOccurrenceImpl(String text, String substr, String newSubstr, int start) {
		if (start == -1) {
			return text;
		}
		StringBuf buf2 = new StringBuf();
		buf2.addSub(text, 0, start);
		buf2.add(newSubstr);
		buf2.addSub(text, start + substr.length(), text.length() - (start + substr.length()));
		return buf2.toString();
	}
	
	/**
	 * Returns -1 for a null argument or an empty substr, since an empty substr would never advance
	 * the search. Matches do not overlap: "aa" occurs once in "aaa".
	 */
	public static int countOccurrences(String str, String substr) {
		if (str == null || substr == null || substr.equals("")) {
			return -1;
		}
		int startIdx = str.indexOf(substr);
		int count = 0;
		while(startIdx != -1) {
		    startIdx = str.indexOf(substr, startIdx + substr.length());
		    ++count;
		}
		return count;
	}
}
