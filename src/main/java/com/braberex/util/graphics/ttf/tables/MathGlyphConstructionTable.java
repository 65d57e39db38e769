/*
 * Reads an offset, a variant count and that many MathGlyphVariantRecord entries from a byte slice
 * through one reader, in that order. Each record takes its values from the same reader, so the
 * records follow one another directly after the header.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class MathGlyphConstructionTable {
	public int glyphAssembly; 
	public int variantCount;
	public Array<MathGlyphVariantRecord> mathGlyphVariantRecord; 
	
	public MathGlyphConstructionTable(Bytes bytes)
	{
		TrueTypeTools tools = TrueTypeTools.newReader(bytes);
		// Kept only as the raw offset value; no assembly data is read from it here.
		this.glyphAssembly = tools.readOffset(); 
		this.variantCount = tools.readUInt16();
		this.mathGlyphVariantRecord = new Array<MathGlyphVariantRecord>();
		// Driven by the count alone, so a count of zero yields an empty list.
		for (int i=0; i<this.variantCount; i++) {
			this.mathGlyphVariantRecord.push(new MathGlyphVariantRecord(tools));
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
		o.set("glyphAssembly", glyphAssembly);
		o.set("variantCount", variantCount);
		Array v = new Array();
		// Loops over the stored count rather than the list, which matches because the constructor
		// pushes exactly variantCount records.
		for (int i=0; i<this.variantCount; i++) 
			v.push(this.mathGlyphVariantRecord.$(i).serialize());
		o.set("mathGlyphVariantRecord", v);
		return o;
	}	
	
}
