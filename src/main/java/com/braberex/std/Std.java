package com.braberex.std;

import java.util.Random;
import java.util.regex.Pattern;

public class Std {
	private final static EReg POSITIVE_NUMBER = new EReg("^\\+?\\d+$", "g");
	private static Random random;

	public static void trace(Object msg) {
		if (msg == null) {
			System.out.println("null");
		}
		else {
			System.out.println(msg.toString());
		}
	}
	
	public static void trace(int value) {
		System.out.println(value);
	}
	
	public static boolean is(Object value, Class clss) {
		return clss.isInstance(value);
	}

	/**
	 * End index is pos + len: substr("abcdef", 2, 3) gives "cde".
	 */
	public static String substr(String s, int pos, int len) {
		return s.substring(pos, pos + len);
	}

	public static String substr(String s, int pos) {
		return s.substring(pos);
	}

	/**
	 * Java's split drops trailing empty strings: split("a,b,,", ",") gives ["a", "b"].
	 */
	public static Array<String> split(String s, String sep) {
		// The separator is quoted so it is not treated as a regular expression.
		return new Array(s.split(Pattern.quote(sep)));
	}

	public static int parseInt(String s) {
		s = s.trim();
		// "+12" gives 12 and "+1x" gives 0, but a "+" value too large for int throws
		// NumberFormatException.
		if (s.startsWith("+")) {
			if (POSITIVE_NUMBER.match(s)) {
				return Integer.parseInt(s.substring(1));
			} else {
				return 0;
			}
		} else {
			try {
				// Only lowercase "0x" means hex: "0x1F" gives 31. Malformed or out-of-range input
				// gives 0.
				if (StringTools.startsWith(s, "0x"))
					return Integer.parseInt(substr(s, 2), 16);
				else 
					return Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	public static double parseFloat(String s) {
		return Double.valueOf(s);
	}

	public static double parseDouble(String s) {
		return Double.valueOf(s);
	}

	public static String fromCharCode(int charCode) {
		if (Character.charCount(charCode) == 1) {
			return String.valueOf((char)charCode);
		} else {
			return new String(Character.toChars(charCode));
		}
	}

	public static int charCodeAt(String s, int index) {
		return (int) s.charAt(index);
	}

	public static int charCode(char ch) {
		return (int) ch;
	}

	public static <T> void copyInto(Array<T> dst, T[] src) {
		dst.copyInto$(src);
	}

	public static void exit(int code) {
		System.exit(code);
	}

	public static int random(int x) {
		if (random == null) {
			random = new Random();
		}
		// Throws IllegalArgumentException unless x > 0. The result is in [0, x).
		return random.nextInt(x);
	}

	/**
	 * Returns the byte at the given position as an int.
	 */
	public static int getByte$(byte[] a, int pos) {
		// Java bytes are signed, so the result is in -128..127.
		return a[pos];		
	}	

	/**
	 * This method doesn't make any math operation. It is used on generated code to avoid warning when implicit cast from Float to Int is done.
	 */
	public static int int$(int n) {
		return n;
	}


	/**
	 * This method doesn't make any math operation. It is used on generated code to avoid warning when implicit cast from Float to Int is done.
	 */
	public static int int$(double n) {
		// Truncates toward zero: -2.7 gives -2. NaN gives 0, and out-of-range values clamp to the
		// int limits.
		return (int)n;
	}
	
}
