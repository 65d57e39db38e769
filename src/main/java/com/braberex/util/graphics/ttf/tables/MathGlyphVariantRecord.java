/*
 * Holds one variant entry, a glyph ID and an unsigned 16-bit advance, read from a reader that the
 * caller supplies and positions, and renders it as a two-key hash or as JSON.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class MathGlyphVariantRecord {
	public int variantGlyph;
	public int advanceMeasurement;
	
	/**
	 * Takes two values from the caller's reader and leaves it at the next record, which is how
	 * MathGlyphConstructionTable reads its records back to back.
	 */
	public MathGlyphVariantRecord(TrueTypeTools tools) 
	{
		this.variantGlyph = tools.readGlyphID();
		this.advanceMeasurement = tools.readUInt16();
		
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
		o.set("variantGlyph", variantGlyph);
		o.set("advanceMeasurement", advanceMeasurement);
		return o;
	}
}
