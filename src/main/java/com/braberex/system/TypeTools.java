/*
 * Small conversion helpers: number-to-text formatting, parse checks for strings, identifier
 * character tests, container type checks, ISO-8859-1 encoding, and manual decoding of IEEE 754 bit
 * patterns into numbers.
 */
package com.braberex.system;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Int32;
import com.braberex.std.Std;
import com.braberex.std.StringTools;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class TypeTools {
	public static String floatToString(double value)
	{
		String result;
		// `Double.toString` uses E notation below 1e-3, so 0.0005 would print as "5.0E-4"; this
		// range goes through `DecimalFormat` instead, giving "0.0005".
		if(value > 0.000001 && value <= 0.001)
		{
			DecimalFormat df = new DecimalFormat("#.######");
			DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
			// Forces '.' so output does not depend on the default locale's decimal separator.
			dfs.setDecimalSeparator('.');
			df.setDecimalFormatSymbols(dfs);
			result = df.format(value);
		}
		else
		{
			result = Double.toString(value);
		}

		// Trailing zeros are trimmed only in plain notation: "3.0" becomes "3", while "1.0E10" is
		// left alone and then becomes "1.0e10".
		if(result.contains(".") && !result.contains("E"))
		{
			// [0-9]+(.[0-9]*0)
			// Remove trailing zeros
			while(StringTools.endsWith(result, "0"))
				result = Std.substr(result, 0, result.length() - 1);
			if(StringTools.endsWith(result, "."))
				result = Std.substr(result, 0, result.length() - 1);
		}
		result = result.replace("E", "e");
		return result;
	}

	public static boolean isFloating(String value)
	{
		try
		{
			// `parseDouble` also accepts forms such as "NaN", "Infinity" and surrounding
			// whitespace, so these count as floating.
			Double.parseDouble(value);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	public static boolean isInteger(String value)
	{
		try
		{
			// Values outside the int range fail to parse and return false.
			Integer.parseInt(value);
			return true;
		}
		catch (NumberFormatException nfe)
		{
			return false;
		}
	}

	public static boolean isIdentifierPart(int c)
	{
		return Character.isLetter(c) || Character.isDigit(c) || c == '_';
	}

	public static boolean isIdentifierStart(int c)
	{
		return Character.isLetter(c) || c == '_';
	}

	
	public static <T> boolean isArray(Object x)
	{
		return (x instanceof Array);
	}

	public static <T> boolean isHash(Object x)
	{
		return (x instanceof Hash);
	}
	
	public static Bytes string2ByteData_iso8859_1(String s) {
		try {
			return Bytes.ofData(s.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			throw new Error(e);
		}
    }


	/**
	 * The result is m·2^(e−1075), where 1075 is the exponent bias 1023 plus 52 fraction bits. For
	 * bits 0x3FF0000000000000, e is 1023 and m is 2^52, giving 1.0. When e is 0 (subnormal), the
	 * fraction is shifted left once, so the value is fraction·2^-1074.
	 */
	public static double longBitsToDouble(Long bb, Int32 high, Int32 low)
	{
		// sign
		int sign = bb >> 63 == 0 ? 1 : -1;
		// exponent
		int e = (int) ((bb >> 52) & 0x7ff);
		// mantissa
		double m = (e == 0) ? (bb & 0xfffffffffffffL) << 1
                  : (bb & 0xfffffffffffffL) | 0x10000000000000L;
		return sign * m * Math.pow(2, e - 1075);
	}
	
	/**
	 * This is the single-precision version of the same decoding, using bias 127 plus 23 fraction
	 * bits, hence 150. For example, 0x3F800000 gives e = 127 and m = 2^23, which yields 1.0.
	 */
	public static double intBitsToFloat(int bb)
	{
        int sign = bb >> 31 == 0 ? 1 : -1;
        int e = (bb >> 23) & 0xff;
        double m = (e == 0) ? (bb & 0x7fffff) << 1 : (bb & 0x7fffff) | 0x800000;
        return sign * m * Math.pow(2, e - 150);
	}
}
