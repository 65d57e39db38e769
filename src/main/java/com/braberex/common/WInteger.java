package com.braberex.common;

import com.braberex.std.Std;
import com.braberex.std.StringTools;

/**
 * Utilities for Integer. Mainly represents the missed or not supported Integer
 * java class methods.
 *
 */
public class WInteger
{    
	/**
	 * Returns the maximum value.
	 * 
	 * @param v1 Integer.
	 * @param v2 Integer.
	 * @return The bigger one between v1 and v2.
	 */
	public static int max(int v1, int v2)
	{
		return v1 > v2 ? v1 : v2;
	}

	/**
	 * Returns the minimum value.
	 * 
	 * @param v1 Integer.
	 * @param v2 Integer.
	 * @return The lesser one between v1 and v2.
	 */
	public static int min(int v1, int v2)
	{
		return v1 < v2 ? v1 : v2;
	}

	/**
	 * Returns the hexadecimal representation of the specified Integer.
	 * 
	 * @param v value.
	 * @param nHex Number of hex digits.
	 * @return Hexadecimal string.
	 */
	public static String toHex(int v, int nHex)
	{
		String str= "";
		// Emits one hex digit per step from the low nibble upward; stops early once the remaining
		// value is zero.
		while( v !=0  && nHex > 0 )
		{
			nHex--;
			int v2 = v&15;
			// 55 maps 10..15 to 'A'..'F' and 48 maps 0..9 to '0'..'9'; for example 255 with nHex 4
			// gives "00FF".
			str= Std.fromCharCode(v2+ (v2 >= 10 ? 55 : 48))+str;
			// Arithmetic shift, so a negative v never reaches zero and the loop ends only when
			// nHex runs out.
			v >>= 4;
		}
		// Left-pads with zeros up to nHex digits; with v 0 the result is nHex zeros.
		while( nHex-- > 0 )
			str= "0"+ str;
		return str;
	}

	public static int parseHex(String t) {
		return Std.parseInt("0x"+ t);
	}

	/**
	 * Checks whether string is an integer in base 10 representation.
	 * 
	 * @param str String to be checked.
	 * @return Boolean.
	 */
	public static boolean isInteger(String str) {
        // Surrounding whitespace is ignored, and an empty or sign-only string returns true.
        str = StringTools.trim(str);
        int n = 0;
        int len = str.length();
        // Both checks test the first character only, so at most one leading sign is skipped.
        if (str.startsWith("-")) ++n;
        if (str.startsWith("+")) ++n;
        while (n < len) 
        {
            int c = Std.charCodeAt(str, n);
            if (c < '0' || c > '9') return false;
            ++n;
        }
        return true;
    }
}
