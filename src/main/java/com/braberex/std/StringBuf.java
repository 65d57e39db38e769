package com.braberex.std;

public class StringBuf {

	private StringBuffer sb;

	public StringBuf() {
		sb = new StringBuffer();
	}

	/**
	 * A null argument appends the text "null".
	 */
	public void add(Object d) {
		sb.append(d);
	}

	/**
	 * Takes a code point; values above 0xFFFF append two chars.
	 */
	public void addChar(int c) {
		sb.append(new String(Character.toChars(c)));
	}

	/**
	 * Appends the substring of str starting at @pos position and @len characters long
	 */
	public void addSub(String str, int pos, int len) {
		sb.append(str, pos, pos + len);
	}

	public String toString() {
		return sb.toString();
	}

	public int length()
	{
		return sb.length();
	}
}
