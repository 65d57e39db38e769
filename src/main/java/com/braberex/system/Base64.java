/*
 * A base-64 codec on BaseCode using the standard alphabet: uppercase, lowercase, digits, plus and
 * slash.
 */
package com.braberex.system;

import com.braberex.std.BaseCode;
import com.braberex.std.Bytes;

public class Base64 extends BaseCode
{

	public Base64()
	{
		super(Bytes
				.ofString("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"));
	}
}
