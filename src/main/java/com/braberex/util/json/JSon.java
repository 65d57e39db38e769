/*
 * Converts values to JSON text and back. encodeImpl picks an encoder from the runtime type and
 * recurses into hashes and arrays; primitive arrays are first boxed into an Array, and any other
 * type raises an Error. With addNewLines set, getDepth decides which containers are spread over
 * indented lines, and depth and lastDepth carry the indentation through nested calls. Decoding is
 * recursive descent over the current character c, which is advanced by nextToken and skipBlanks.
 * The static get* helpers cast decoded values, and compare matches two trees, allowing a tolerance
 * on doubles.
 */
package com.braberex.util.json;

import com.braberex.common.WInteger;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Type;
import com.braberex.system.TypeTools;
import com.braberex.system.Utf8;
import com.braberex.util.xml.WCharacterBase;

public class JSon extends StringParser
{

	public static String encode(Object o)
	{
		JSon js = new JSon();
		return js.encodeObject(o);
	}
	
	public String encodeObject(Object o)
	{
		StringBuf sb = new StringBuf();
		// Resets the nesting depth so a reused instance indents each new output from the left
		// margin.
		this.depth = 0;
		encodeImpl(sb, o);
		return sb.toString();
	}
	
	private void encodeImpl(StringBuf sb, Object o)
	{
		if (o == null)
		{
			sb.add("null");
		}
		else if (TypeTools.isHash(o))
		{
			encodeHash(sb, (Hash) o);
		}
		else if (TypeTools.isArray(o))
		{
			encodeArray(sb, (Array) o);
		}
		else if (o instanceof int[])
		{
			encodeArrayInt(sb, (int[]) o);
		}
		else if (o instanceof double[])
		{
			encodeArrayDouble(sb, (double[]) o);
		}
		else if (o instanceof boolean[])
		{
			encodeArrayBoolean(sb, (boolean[]) o);
		}
		else if (o instanceof String)
		{
			encodeString(sb, (String) o);
		}
		else if (o instanceof Integer)
		{
			encodeInteger(sb, (Integer) o);
		}
		else if (o instanceof Long)
		{
			encodeLong(sb, (Long) o);
		}
		else if (o instanceof JSonIntegerFormat)
		{
			encodeIntegerFormat(sb, (JSonIntegerFormat) o);
		}
		else if (o instanceof Boolean)
		{
			encodeBoolean(sb, (Boolean)o);
		}
		else if (o instanceof Double)
		{
			encodeFloat(sb, (Double)o);
		}
		
		else
			throw new Error("Impossible to convert to json object of type " + Type.getClass(o));
	}
	
	/**
	 * Emits members in the order h.keys() yields them, with each value encoded recursively.
	 */
	private void encodeHash(StringBuf sb, Hash<Object> h)
	{
		// A hash of plain values scores 1+2=3 and is broken over lines. An empty hash scores 2 and
		// stays inline as "{}".
		boolean newLines = addNewLines && getDepth(h) > 2;
		
		depth++;
		// Saves the indent of the most recent newLine, so the closing brace lines up with the line
		// on which this hash opened.
		int myDepth = lastDepth;
		sb.add("{");
		if (newLines)
			newLine(depth, sb);
		
		Iterator<String> e = h.keys();
		boolean first = true;
		while (e.hasNext())
		{
			if (first)
			{
				first = false;
			}
			else
			{
				sb.add(",");
				if (newLines)
					newLine(depth, sb);
			}
			String key = e.next();
			encodeString(sb, key);
			sb.add(":");
			encodeImpl(sb, h.get(key));
		}
		
		if (newLines)
			newLine(myDepth, sb);
		
		sb.add("}");
		depth--;
	}
	
	private void encodeArray(StringBuf sb, Array<Object> v)
	{
		// An array of plain values scores 1+1=2 and stays on one line. An array that contains a
		// hash scores at least 4 and is broken over lines.
		boolean newLines = addNewLines && getDepth(v) > 2;
		depth++;
		int myDepth = lastDepth;
		
		sb.add("[");
		if (newLines)
			newLine(depth, sb);
		for (int i = 0; i < v.length(); i++)
		{
			Object o = v.$(i);
			if (i > 0)
			{
				sb.add(",");
				if (newLines)
					newLine(depth, sb);
			}
			encodeImpl(sb, o);
		}
		
		if (newLines)
			newLine(myDepth, sb);
		
		sb.add("]");
		depth--;
	}
	
	private void encodeArrayInt(StringBuf sb, int v[])
	{
		Array<Object> v2 = new Array<Object>();
		for (int i = 0; i < v.length; i++)
			v2.push(v[i]);
		encodeArray(sb, v2);
	}
	
	private void encodeArrayDouble(StringBuf sb, double v[])
	{
		Array<Object> v2 = new Array<Object>();
		for (int i = 0; i < v.length; i++)
			v2.push(v[i]);
		encodeArray(sb, v2);
	}
	
	private void encodeArrayBoolean(StringBuf sb, boolean v[])
	{
		Array<Object> v2 = new Array<Object>();
		for (int i = 0; i < v.length; i++)
			v2.push(v[i]);
		encodeArray(sb, v2);
	}
	
	private void encodeString(StringBuf sb, String s)
	{
		// Backslashes are doubled first so the backslashes added by the later replacements are not
		// doubled again. For example, a quote becomes \" and not \\\". Other control characters
		// pass through unchanged.
		s = StringTools.replace(s, "\\", "\\\\");
		s = StringTools.replace(s, "\"", "\\\"");
		s = StringTools.replace(s, "\r", "\\r");
		s = StringTools.replace(s, "\n", "\\n");
		s = StringTools.replace(s, "\t", "\\t");
		
		sb.add("\"");
		sb.add(s);
		sb.add("\"");
	}
	private void encodeInteger(StringBuf sb, Integer i)
	{
		sb.add("" + i);
	}
	
	private void encodeBoolean(StringBuf sb, Boolean b)
	{
		sb.add(b ? "true" : "false");
	}
	
	private void encodeFloat(StringBuf sb, double d)
	{
		sb.add(TypeTools.floatToString(d));
	}
	
	private void encodeLong(StringBuf sb, Long i)
	{
		sb.add("" + i);
	}
	
	private void encodeIntegerFormat(StringBuf sb, JSonIntegerFormat i)
	{
		sb.add(i.toString());
	}
	
	
	public static Object decode(String str)
	{
		JSon json = new JSon();
		return json.localDecodeString(str);
	}
	
	private Object localDecodeString(String str)
	{
		// init loads str into the cursor inherited from StringParser. localDecode then reads a
		// single value starting at the first non-blank character.
		init(str);
		return localDecode();
	}
	
	private Object localDecode()
	{
		skipBlanks();
		if (c == '{')
		{
			return decodeHash();
		}
		else if (c == '[')
		{
			return decodeArray();
		}
		else if (c == '\"')
		{
			return decodeString();
		}
		else if (c == '\'')
		{
			// Single quotes are also accepted as string delimiters, and decodeString closes on the
			// same kind of quote it opened with.
			return decodeString();
		}
		else if (c == '-' || (c >= '0' && c <= ':'))
		{
			return decodeNumber();
		}
		else if (c == 't' || c == 'f' || c == 'n')
		{
			return decodeBooleanOrNull();
		}
		else
		{
			throw new Error("Unrecognized char " + c);
		}
	}
	
	private Object decodeBooleanOrNull()
	{
		StringBuf sb = new StringBuf();
		// Reads every consecutive letter, so "nul" and "trueish" both fail as unknown keywords.
		while (WCharacterBase.isLetter(c)) {
			sb.addChar(c);
			nextToken();
		}
		String word = sb.toString();
		if (word.equals("true"))
			return true;
		else if (word.equals("false"))
			return false;
		else if (word.equals("null"))
			return null;
		else
			throw new Error("Unrecognized keyword \"" + word + "\".");
	}
	
	private String decodeString()
	{
		StringBuf sb = new StringBuf();
		// The opening character becomes the terminator, so a string opened with ' ends only at the
		// next unescaped '.
		int d = c;

		nextToken();
		while (c != d)
		{
			if (c == '\\')
			{
				nextToken();
				if (c == 'n')
				{
					sb.add("\n");
				}
				else if (c == 'r')
				{
					sb.add("\r");
				}
				else if (c == '\"')
				{
					sb.add("\"");
				}
				else if (c == '\'')
				{
					sb.add("\'");
				}
				else if (c == 't')
				{
					sb.add("\t");
				}
				else if (c == '\\')
				{
					sb.add("\\");
				}
				else if (c == '/')
				{
					sb.add("/");
				}
				else if (c == 'u')
				{
					// four hexadecimal digits follow
					nextToken();
					String code = Utf8.uchr(c);

					nextToken();
					code += Utf8.uchr(c);
					
					nextToken();
					code += Utf8.uchr(c);
					
					nextToken();
					code += Utf8.uchr(c);
					
					// "0x0041" parses to 65, which is appended as "A".
					int dec = Std.parseInt("0x" + code);
					sb.add(Utf8.uchr(dec));
				}
				else
				{
					throw new Error("Unknown scape sequence '\\" + Utf8.uchr(c) + "'");
				}
			}
			else
				sb.add(Std.fromCharCode(c));
			nextToken();
		}
		// Steps past the closing delimiter so the caller sees the next character.
		nextToken();
		return sb.toString();
	}
	
	private Object decodeNumber()
	{
		StringBuf sb = new StringBuf();
		
		boolean hex = false;
		boolean floating = false;
		// The first character may be '-'. An 'x' right after a character marks hex, e.g. 0x1F.
		// '.', 'e' or 'E' switches to floating and then also allows '-' and '+', so 1e-3 parses as 0.001.
		do
		{
			sb.add(Std.fromCharCode(c));
			nextToken();

			//is hexadecimal?
			if (c == 'x')
			{
				hex = true;
				sb.add(Std.fromCharCode(c));
				nextToken();
			}
			//is floating point?
			if (c == '.' || c == 'E' || c == 'e')
			{
				floating = true;
			}
		}while ((c >= '0' && c <= ':')
			|| (hex && isHexDigit(c))
			|| (floating && (c == '.' || c == 'E' || c == 'e' || c == '-' || c == '+'))); 
		
		if (floating)
		{
			return Std.parseFloat(sb.toString());
		}
		else
		{
			return Std.parseInt(sb.toString());
		}
	}
	
	private Hash<Object> decodeHash()
	{
		Hash<Object> h = new Hash<Object>();
		nextToken();
		skipBlanks();
		// Handles "{}" here, because the loop below expects each member to start with a key.
		if (c == '}')
		{
			nextToken();
			return h;
		}
		while (c != '}')
		{
			// The key is read with the current character as its delimiter, so it should begin with
			// a quote.
			String key = decodeString();
			skipBlanks();
			if (c != ':')
			{
				throw new Error("Expected ':'.");
			}
			nextToken();
			skipBlanks();
			Object o = localDecode();
			// Hash rejects null values, so a null member is left out and reads back as null.
			if (o != null) h.set(key, o);
			skipBlanks();
			// After a comma, a "}" ends the loop, so "{\"a\":1,}" is accepted.
			if (c == ',')
			{
				nextToken();
				skipBlanks();
			}
			else if (c != '}')
			{
				throw new Error("Expected ',' or '}'. " + getPositionRepresentation());
			}
		}
		nextToken();
		return h;
	}
	
	private Array<Object> decodeArray()
	{
		Array<Object> v = new Array<Object>();
		nextToken();
		skipBlanks();
		if (c == ']')
		{
			nextToken();
			return v;
		}
		while (c != ']')
		{
			Object o = localDecode();
			// Unlike decodeHash, the array keeps null elements, so "[null]" has length 1.
			v.push(o);
			skipBlanks();
			if (c == ',')
			{
				nextToken();
				skipBlanks();
			}
			else if (c != ']')
			{
				throw new Error("Expected ',' or ']'.");
			}
		}
		nextToken();
		return v;
	}
	
	/**
	 * When true, encodeHash and encodeArray may break containers over indented lines.
	 */
	boolean addNewLines;
	/**
	 * Current nesting level while encoding. It is raised on entering a container and lowered on
	 * leaving it.
	 */
	int depth;
	/**
	 * Indent written by the last newLine call, read back to place a closing bracket.
	 */
	private int lastDepth;
	
	/**
	 * Scores a value's nesting for layout: 1 for a scalar, the deepest child +1 for an array, and
	 * the deepest child +2 for a hash. For example, an array holding one hash of numbers scores
	 * 1+2+1=4.
	 */
	public static int getDepth(Object o)
	{
		if (TypeTools.isHash(o))
		{
			Hash<Object> h = (Hash) o;
			int m = 0;
			// A hash holding "_left_" or "_right_" is scored only through those children, with no
			// +2 for itself.
			if (h.exists("_left_") || h.exists("_right_"))
			{
				if (h.exists("_left_"))
					m = WInteger.max(getDepth(h.get("_left_")), m);
				if (h.exists("_right_"))
					m = WInteger.max(getDepth(h.get("_right_")), m);
				return m;
			}
			Iterator<String> iter = h.keys();
			while (iter.hasNext())
			{
				String key = iter.next();
				m = WInteger.max(getDepth(h.get(key)), m);
			}
			return m + 2;
		}
		else if (TypeTools.isArray(o))
		{
			Array<Object> a = (Array) o;
			int m = 0;
			for (int i = 0; i < a.length(); i++)
				m = WInteger.max(getDepth(a.$(i)), m);
			return m + 1;
		}
		else
			return 1;
	}
	
	public void setAddNewLines(boolean addNewLines)
	{
		this.addNewLines = addNewLines;
	}
	
	private void newLine(int depth, StringBuf sb)
	{
		// Writes CRLF and then two spaces for each level, and records that level as lastDepth.
		sb.add("\r\n");
		for (int i = 0; i < depth; i++)
			sb.add("  ");
		this.lastDepth = depth;
	}
	
	/*
	 * Conversion functions for easy usability of results from decode.
	 */
	public static String getString(Object o)
	{
		return (String)o;
	}
	
	public static double getFloat(Object n)
	{
		// Integer values are widened. Any other value, including a Long or null, yields 0.0.
		if (n instanceof Double)
		{
			return (Double)n;
		}
		else if (n instanceof Integer)
		{
			return ((Integer)n) + 0.0;
		}
		return 0.0;
	}
	
	public static int getInt(Object n)
	{
		if (n instanceof Double)
		{
			// Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2. Types other than
			// Double and Integer yield 0.
			return (int) Math.round((double) ((Double)n));
		}
		else if (n instanceof Integer)
		{
			return (Integer)n;
		}
		return 0;
	}
	
	public static boolean getBoolean(Object b)
	{
		return (Boolean)b;
	}
	
	public static Array<Object> getArray(Object a)
	{
		return (Array) a;
	}
	
	public static Hash<Object> getHash(Object a)
	{
		return (Hash) a;
	}
	
	public static Array<Hash<Object>> getHashArray(Object a)
	{
		return (Array) a;
	}
	
	/**
	 * Whether str is text that decode accepts.
	 */
	public static boolean isJson(String str)
	{
		// Every parse failure, including the Errors thrown by the decoder, is caught and reported
		// as false.
		try
		{
			decode(str);
			return true;
		}
		catch (Throwable t)
		{
			return false;
		}
	}
	
	public static boolean compare(Object a, Object b, double eps)
	{
		if (TypeTools.isHash(a))
		{
			boolean isBHash = TypeTools.isHash(b);
			if (!isBHash)
			{
				return false;
			}
			Hash<Object> ha = (Hash) a;
			Hash<Object> hb = (Hash) b;
			
			// Keys are looked up by name, so member order does not matter. Moving b's iterator in
			// step with a's only checks that both hashes have the same number of members.
			Iterator<String> it = ha.keys();
			Iterator<String> itb = hb.keys();
			while (it.hasNext())
			{
				if (!itb.hasNext())
					return false;
				itb.next();
				String key = it.next();
				if (!hb.exists(key) || !compare(ha.get(key), hb.get(key), eps))
					return false;
			}
			if (itb.hasNext())
				return false;
			return true;
		}
		else if (TypeTools.isArray(a))
		{
			boolean isBArray = TypeTools.isArray(b);
			if (!isBArray)
			{
				return false;
			}
			
			Array<Object> aa = (Array) a;
			Array<Object> ab = (Array) b;
			
			// Arrays must match element by element in order.
			if (aa.length() != ab.length())
				return false;
			for (int i = 0; i < aa.length(); i++)
				if (!compare(aa.$(i), ab.$(i), eps))
					return false;
			return true;
		}
		else if (a instanceof String)
		{
			if(!(b instanceof String))
				return false;
			return a.equals(b);
		}
		else if (a instanceof Integer)
		{
			// Types must match exactly, so Integer 1 and Double 1.0 compare unequal.
			if(!(b instanceof Integer))
				return false;
			return a.equals(b);
		}
		else if (a instanceof Long)
		{
			boolean isBLong = (b instanceof Long);
			if(!isBLong)
				return false;
			return a.equals(b);
		}
		else if (a instanceof JSonIntegerFormat)
		{
			if(!(b instanceof JSonIntegerFormat))
				return false;
			JSonIntegerFormat ja = (JSonIntegerFormat) a;
			JSonIntegerFormat jb = (JSonIntegerFormat) b;
			return ja.toString().equals(jb.toString());
		}
		else if (a instanceof Boolean)
		{
			if(!(b instanceof Boolean))
				return false;
			return a.equals(b);
		}
		else if(a instanceof Double)
		{
			if(!(b instanceof Double))
				return false;
			double da = getFloat(a);
			double db = getFloat(b);
			// The bounds are inclusive. With eps 0.1, 1.0 and 1.1 compare equal, and 1.0 and 1.2
			// do not.
			return (da >= db - eps) && (da <= db + eps);
		}
		
		
		// If a is none of the types above, the result is true whatever b holds.
		return true;
	}
}
