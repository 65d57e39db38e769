/*
 * Keeps a cursor over a string for hand-written parsers: c holds the current code point and i the
 * index just past it. Once the string is exhausted, c becomes -1. Call init first; nextToken then
 * advances, and it throws when asked to move beyond the end.
 */
package com.braberex.util.json;

import com.braberex.common.WInteger;
import com.braberex.std.Std;
import com.braberex.system.Utf8;

public class StringParser
{

	protected int i;
	protected int n;
	protected int c;
	protected String str;

	public StringParser()
	{
		
	}
	
	public void init(String string)
	{
		str = string;
		i = 0;
		n = string.length();
		// Any value other than -1 works here, so the first nextToken does not throw; an empty
		// string leaves c at -1.
		c = 0;
		nextToken();
	}

	public void skipBlanks()
	{
		while (i < n && isBlank(c))
		{
			nextToken();
		}
	}

	protected void nextToken()
	{
		if (c == -1)
		{
			throw new Error("End of string");
		}
		nextSafeToken();
	}
	
	protected void nextSafeToken()
	{
		if (i < n)
		{
			c = Utf8.charCodeAt(Std.substr(str, i), 0);
			// Advances i by however many string positions the decoded code point occupies.
			i += Utf8.uchr(c).length();
		}
		else
		{
			c = -1;
		}
	}

	protected static boolean isBlank(int c)
	{
		return c == 32 || c == 10 || c == 13 || c == 9 || c == 160;
	}

	/**
	 * Example: i=30, n=100 gives p=30, p1=10, p2=50, showing 20 characters on each side of the
	 * marker.
	 */
	public String getPositionRepresentation()
	{
		int p = WInteger.min(i, n);
		int p1 = WInteger.max(0, i - 20);
		int p2 = WInteger.min(n, i + 20);
		return "..." + Std.substr(str, p1, p - p1) + " >>> . <<<" + Std.substr(str, p, p2 - p);
	}

	public boolean isHexDigit(int c)
	{
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
			|| (c >= 'A' && c <= 'F');
	}
}
