/*
 * True only for values that are neither NaN nor an infinity of either sign.
 */
package com.braberex.util.type;

public class DoubleTools {
	public static boolean isFinite(double f) {
		return !Double.isNaN(f) && f != Double.POSITIVE_INFINITY && f != Double.NEGATIVE_INFINITY;
	}
}
