package com.braberex.util.json;

import com.braberex.std.StringTools;

/**
 * An integer that JSon writes in a chosen notation instead of decimal. Format 0 (the only one) is
 * hexadecimal, e.g. 0x5F0F3CF5, which JSon.decode reads back as the same int.
 */
public class JSonIntegerFormat
{
	private int value;

	/**
	 * format is not kept, as hexadecimal is the only notation.
	 */
	public JSonIntegerFormat(int value, int format)
	{
		this.value = value;
	}

	@Override
	public String toString()
	{
		return "0x" + StringTools.hex(value, 0);
	}
}
