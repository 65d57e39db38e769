/*
 * Reads the cvt table into an array of control values with readFWord, and serializes them together
 * with the table tag.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;

public class TableCvt extends TableTTF
{
	/**
	 * Set only by readTable; serialize reads its length, so readTable must run first.
	 */
	int[] controlValues;
	
	public TableCvt(final int tag, final int checksum, final int offset, final int len, final Bytes bytes)
	{
		super(tag, checksum, offset, len, bytes);
	}
	
	// Reads the content of the table
	@Override
	public void readTable()
	{
		TrueTypeTools tool = TrueTypeTools.newReader(this.bytes);
		// The count takes the smaller of the declared length and the buffer size, never below
		// zero, divided by 4; for example, len 40 gives 10 values and an empty buffer gives none.
		int numControlValue = Math.max(0, Math.min(this.len, this.bytes.getData().length)) / 4;
		this.controlValues = Arrays.newIntArray(numControlValue, 0);
		for (int i = 0; i < numControlValue; i++)
		{
			controlValues[i] = tool.readFWord();
		}
	}
	
	private String stringify()
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	@Override
	public Hash<Object> serialize()
	{
		SortedHash res = new SortedHash();
		res.set("tag", TrueTypeTools.getStringTag(tag));
		Array arr = new Array();
		for (int i = 0; i<this.controlValues.length; ++i)
		{
			arr.push(this.controlValues[i]);
		}
		res.set("controlValues", arr);
		return res;
	}
	
}
