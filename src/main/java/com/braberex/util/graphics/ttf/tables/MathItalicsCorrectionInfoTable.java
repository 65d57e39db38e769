/*
 * Parses a coverage offset, a count and that many MathValueRecord entries from a byte slice, all
 * through one reader in that order. The coverage offset is stored only as a number. serialize
 * emits the count together with one nested hash per record.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class MathItalicsCorrectionInfoTable 
{
	public int coverage;
	public int italicsCorrectionCount;
	public Array<MathValueRecord> italicsCorrection;
	
	public MathItalicsCorrectionInfoTable(Bytes bytes)  
	{
		TrueTypeTools tools = TrueTypeTools.newReader(bytes);
		this.coverage = tools.readOffset();
		// The count alone drives the loop: zero yields an empty list, and the slice must hold that
		// many records after the header.
		this.italicsCorrectionCount = tools.readUInt16(); 
		this.italicsCorrection = new Array<MathValueRecord>();
		
		for (int i=0; i<italicsCorrectionCount; i++) 
		{
			this.italicsCorrection.push(new MathValueRecord(tools));
		}
		
	}
	
	public String toString() 
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	public Hash<Object> serialize() 
	{
		Hash<Object> o = new SortedHash<Object>();
		o.set("coverage", coverage);
		o.set("italicsCorrectionCount", italicsCorrectionCount);
		Array v = new Array();
		// Loops by the stored count, which equals the list size because the constructor pushes
		// exactly that many records.
		for (int i=0; i<this.italicsCorrectionCount; i++) 
			v.push(this.italicsCorrection.$(i).serialize());
		o.set("italicsCorrection", v);
		return o;
	}
}
