/*
 * Small int helpers, plus a regex test for digit strings with an optional sign.
 */
package com.braberex.util.type;

import com.braberex.std.EReg;

/**
 * Tools for using int values.
 */
public class IntegerTools {
	/**
	 * Zero counts as positive and gives 1.
	 */
	public static int sign(int x) {
		return x >= 0 ? 1 : -1;
	}
	public static int signBool(boolean x) {
		return x ? 1 : -1;
	}
	public static int max(int x, int y) {
		return x > y ? x : y;
	}
	public static int min(int x, int y) {
		return x < y ? x : y;
	}
	/**
	 * Example: clamp(15, 0, 10) is 10 and clamp(-3, 0, 10) is 0.
	 */
	public static int clamp(int x, int min, int max) {
		return min(max(min, x), max);
	}

	/**
	 * The range is half-open, so max itself is out of range.
	 */
	public static boolean inRange(int x, int min, int max) {
		return x >= min && x < max;
	}

	public static boolean isInt(String x) {
		EReg reg = new EReg("[\\+\\-]?\\d+", "");
		return reg.match(x);
	}
}
