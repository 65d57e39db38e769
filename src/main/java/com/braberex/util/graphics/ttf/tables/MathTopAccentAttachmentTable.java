/*
 * Parses a coverage offset, a count and that many MathValueRecord entries from a byte slice
 * through one reader, in that order. The coverage offset is kept as a plain number, and serialize
 * nests one hash per record under topAccentAttachment.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class MathTopAccentAttachmentTable 
{
	public int topAccentCoverage;
	public int topAccentAttachmentCount;
	public Array<MathValueRecord> topAccentAttachment;
	
	public MathTopAccentAttachmentTable(Bytes bytes)
	{
		TrueTypeTools tools = TrueTypeTools.newReader(bytes);
		this.topAccentCoverage = tools.readOffset();
		// Each record read below continues from where this count ends, so the count must come
		// right before the records.
		this.topAccentAttachmentCount = tools.readUInt16();
		this.topAccentAttachment = new Array<MathValueRecord>();
		for (int i=0; i<topAccentAttachmentCount; i++) 
		{
			this.topAccentAttachment.push(new MathValueRecord(tools));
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
		o.set("topAccentCoverage", topAccentCoverage);
		o.set("topAccentAttachmentCount", topAccentAttachmentCount);
		Array v = new Array();
		// Loops by the stored count rather than the list size, so the two must agree; after
		// construction they do, since the constructor pushes exactly that many records.
		for (int i=0; i<this.topAccentAttachmentCount; i++) 
			v.push(this.topAccentAttachment.$(i).serialize());
		o.set("topAccentAttachment", v);
		return o;
	}	

}
