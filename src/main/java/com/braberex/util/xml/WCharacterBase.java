package com.braberex.util.xml;

import java.text.Normalizer;

/**
 * Character classes used by the parsers, the compact MathML code and the renderers. Arguments
 * are Unicode code points.
 */
public class WCharacterBase
{

	public static boolean isLetter(int c)
	{
		return Character.isLetter(c);
	}

	public static boolean isDigit(int c)
	{
		return Character.isDigit(c);
	}

	/**
	 * The Greek and Coptic block, U+0370 to U+03FF.
	 */
	public static boolean isGreek(int c)
	{
		return c >= 0x370 && c <= 0x3FF;
	}

	/**
	 * The Thai block, U+0E00 to U+0E7F.
	 */
	public static boolean isThai(int c)
	{
		return c >= 0xE00 && c <= 0xE7F;
	}

	/**
	 * Characters that make up an mi: letters, digits excluded so that a lone digit is an mn.
	 */
	public static boolean isIdentifier(int c)
	{
		return Character.isLetter(c);
	}

	/**
	 * Characters that make up an mo: punctuation, symbols and the invisible operators U+2061 to
	 * U+2064, except the characters with a meaning of their own in the compact code: \ { }.
	 */
	public static boolean isOp(int c)
	{
		// Checked first: these are punctuation to Character.getType and would otherwise count.
		if (c == '\\' || c == '{' || c == '}')
		{
			return false;
		}
		// The invisible operators are format characters, which getType does not list as symbols.
		if (c >= 0x2061 && c <= 0x2064)
		{
			return true;
		}
		switch (Character.getType(c))
		{
			case Character.MATH_SYMBOL:
			case Character.CURRENCY_SYMBOL:
			case Character.MODIFIER_SYMBOL:
			case Character.OTHER_SYMBOL:
			case Character.DASH_PUNCTUATION:
			case Character.START_PUNCTUATION:
			case Character.END_PUNCTUATION:
			case Character.CONNECTOR_PUNCTUATION:
			case Character.OTHER_PUNCTUATION:
			case Character.INITIAL_QUOTE_PUNCTUATION:
			case Character.FINAL_QUOTE_PUNCTUATION:
				return true;
			default:
				return false;
		}
	}

	/**
	 * Returns the character without its diacritics, e.g. "e" for U+00E9; other characters come
	 * back as they are.
	 */
	public static String stripAccent(int c)
	{
		// NFD splits a precomposed letter into base plus combining marks; e.g. U+00E9 gives e and
		// U+0301.
		String decomposed = Normalizer.normalize(new String(Character.toChars(c)), Normalizer.Form.NFD);
		String stripped = decomposed.replaceAll("\\p{M}", "");
		// A lone combining mark strips to nothing and is returned as it was.
		return stripped.length() > 0 ? stripped : new String(Character.toChars(c));
	}
}
