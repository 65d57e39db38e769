/*
 * Builds shared lookup tables from one packed tag list, mapping each MathML tag to a short code,
 * the code back to the tag, and the tag to an argument-count spec. It also provides character and
 * string classifiers. The encoder and decoder both call staticInit before using encodeTag,
 * decodeTag or args, since the hashes stay null until then. The first call fills them; later calls
 * return at once.
 */
package com.braberex.util.xml;

import com.braberex.std.Hash;
import com.braberex.std.Std;

public class CompactCommon
{

	/**
	 * Flat '@'-separated triples of tag name, short code and argument spec, so the field count
	 * must stay a multiple of three. A spec is an exact child count, a minimum count ending in
	 * '+', or 'T' for a text-bearing token.
	 */
	public static String TAG_LIST = "mi@I@T@mn@N@T@mo@O@T@mtext@E@T@mrow@W@0+@mfrac@F@2@msqrt@S@1+@mroot@R@2@mstyle@Y@1+@merror@me@1+@mpadded@pa@1+@mphantom@ph@1+@mfenced@C@0+@menclose@en@1+@msub@B@2@msup@P@2@msubsup@bp@3@munder@U@2@mover@V@2@munderover@uv@3@mmultiscripts@mu@1+@mtable@T@0+@mlabeledtr@la@1+@mtr@_@0+@mtd@_1@1+@mstack@st@0+@mlongdiv@lo@3+@msgroup@sg@0+@msrow@sr@0+@mscarries@sc@0+@mscarry@sa@1+@maction@ac@1+@math@_@1+";

	static boolean initialized = false;
	static Hash<String> tag2encode;
	static Hash<String> encode2tag;
	static Hash<String> tag2args;

	public CompactCommon()
	{
		staticInit();
	}

	public static void staticInit()
	{
		if (initialized)
		{
			return;
		}
		initialized = true;

		tag2encode = new Hash<String>();
		encode2tag = new Hash<String>();
		tag2args = new Hash<String>();

		String[] split = TAG_LIST.split("@");
		for (int i = 0; i < split.length; i += 3)
		{
			// A tag listed twice is a fatal error while the tables are being built, not a silent
			// overwrite.
			if (tag2encode.exists(split[i]))
			{
				throw new Error("Esisting tag: " + split[i]);
			}

			tag2encode.set(split[i], split[i + 1]);

			// The code "_" is left out of the reverse map, so several tags may share it without
			// clashing. Those tags can be encoded but never decoded from a code.
			if (!split[i + 1].equals("_"))
			{
				if (encode2tag.exists(split[i + 1]))
				{
					throw new Error("Esisting encoding " + split[i + 1] + " for tag: " + split[i]);
				}
				encode2tag.set(split[i + 1], split[i]);
			}

			// Arguments
			String a = split[i + 2];

			// Only these nine specs are accepted. The decoder parses the numeric ones with
			// parseInt after stripping nothing, so specs with '+' must never reach that path.
			if (!(a.equals("0") || a.equals("1") || a.equals("2") || a.equals("3") || a.equals("0+") || a.equals("1+") || a.equals("2+") || a.equals("3+") || a.equals("T")))
			{
				throw new Error("Unknown argument number " + a);
			}

			tag2args.set(split[i], a);
		}
	}

	// char "0" and the charcode 58 ":" are handled as Digit
	public static boolean isDigit(int c)
	{
		return c >= 48 && c <= 58;
	}

	public static boolean isLetter(int c)
	{
		// Letters and operators are defined by WCharacterBase, so what counts as an identifier
		// follows its tables, not ASCII ranges.
		return WCharacterBase.isIdentifier(c);
	}

	public static boolean isOperator(int c)
	{
		return WCharacterBase.isOp(c);
	}

	/**
	 * An empty string returns false from this method and from isMn and isMo. Otherwise every char
	 * must pass the test, e.g. "ab" is an identifier but "a1" is not.
	 */
	public static boolean isMi(String str)
	{
		if (str.length() > 0)
		{
			int len = str.length();
			for (int i = 0; i < len; ++i)
			{
				if (!WCharacterBase.isIdentifier(Std.charCodeAt(str, i)))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean isMn(String str)
	{
		if (str.length() > 0)
		{
			int len = str.length();
			for (int i = 0; i < len; ++i)
			{
				if (!WCharacterBase.isDigit(Std.charCodeAt(str, i)))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	public static boolean isMo(String str)
	{
		if (str.length() > 0)
		{
			int len = str.length();
			for (int i = 0; i < len; ++i)
			{
				if (!WCharacterBase.isOp(Std.charCodeAt(str, i)))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * Tags missing from the table come back unchanged, so unknown elements are written under their
	 * full name.
	 */
	public static String encodeTag(String tag)
	{
		String s = tag2encode.get(tag);
		if (s == null)
		{
			return tag;
		}
		else
		{
			return s;
		}
	}

	public static String decodeTag(String code)
	{
		String s = encode2tag.get(code);
		if (s == null)
		{
			return code;
		}
		else
		{
			return s;
		}
	}

	public static String args(String tag)
	{
		return tag2args.get(tag);
	}

	// mrow, mtd and mtr have the same behaviour
	public static boolean isGenericTag(String tag)
	{
		return tag.equals("mrow") || tag.equals("mtd") || tag.equals("mtr");
	}

	/**
	 * True when the spec ends in '+', e.g. "0+" for mrow. Tags not in the table give false rather
	 * than an error.
	 */
	public static boolean isVariableChilds(String tag)
	{
		String t = tag2args.get(tag);
		if (t != null)
		{
			return t.endsWith("+");
		}
		else
		{
			return false;
		}
	}

}
