/*
 * Parses a MathVariants structure from its body bytes: a fixed header, then one offset per
 * vertical and per horizontal glyph construction, then each construction table sliced out of the
 * same bytes and parsed by MathGlyphConstructionTable. Each slice runs from its own offset to the
 * next listed offset, so the offsets must rise in the order they are listed. A slice that would
 * have a negative length or run past the end makes the constructor throw. serialize turns the read
 * fields and nested tables into a hash, which toString encodes as JSON.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;

public class MathVariantsTable
{
	public int minConnectorOverlap;
	public int vertGlyphCoverage;
	public int horizGlyphCoverage;
	public int vertGlyphCount;
	public int horizGlyphCount;
	/**
	 * Offsets from the start of bytes, in the order read; index i here matches vertical entry i of
	 * mathGlyphConstructionTableArray.
	 */
	public int[] vertGlyphConstruction;
	public int[] horizGlyphConstruction;
	/**
	 * All parsed construction tables: the vertGlyphCount vertical ones first, then the
	 * horizGlyphCount horizontal ones, so horizontal entry j sits at index vertGlyphCount + j.
	 */
	public Array<MathGlyphConstructionTable> mathGlyphConstructionTableArray;
	
	
	
	
	public MathVariantsTable(final Bytes bytes)
	{
		// bytes must be the body of the structure
		TrueTypeTools srcReader = TrueTypeTools.newReader(bytes);
		minConnectorOverlap = srcReader.readUInt16();
		vertGlyphCoverage = srcReader.readOffset();
		horizGlyphCoverage = srcReader.readOffset();
		vertGlyphCount = srcReader.readUInt16();
		horizGlyphCount = srcReader.readUInt16();
		vertGlyphConstruction = Arrays.newIntArray(vertGlyphCount, 0);
		for (int i = 0; i< vertGlyphCount; i++) {
			vertGlyphConstruction[i] = srcReader.readOffset();
		}
		horizGlyphConstruction = Arrays.newIntArray(horizGlyphCount, 0);
		for (int i = 0; i< horizGlyphCount; i++) {
			horizGlyphConstruction[i] = srcReader.readOffset();
		}
		// Each construction table spans up to the offset of the next one
		mathGlyphConstructionTableArray = new Array<MathGlyphConstructionTable>();
		for (int i = 0; i < vertGlyphCount - 1; i++)
		{
			mathGlyphConstructionTableArray.push(new MathGlyphConstructionTable(subBytes(bytes, vertGlyphConstruction[i], vertGlyphConstruction[i +1] - vertGlyphConstruction[i])));
		}
		// The last vertical table ends where the first horizontal one starts, or at the end of
		// bytes when there is no horizontal one.
		int bodyEnd = bytes.getData().length;
		if (vertGlyphCount > 0)
		{
			// Example: vertical offsets 20 and 40, horizontal offset 60 and 90 bytes in all give
			// the slices [20,40), [40,60) and [60,90).
			int vertEnd = horizGlyphCount > 0 ? horizGlyphConstruction[0] : bodyEnd;
			mathGlyphConstructionTableArray.push(new MathGlyphConstructionTable(subBytes(bytes, vertGlyphConstruction[vertGlyphConstruction.length - 1], vertEnd - vertGlyphConstruction[vertGlyphConstruction.length - 1])));
		}
		for (int i = 0; i < horizGlyphCount - 1; i++)
		{
			mathGlyphConstructionTableArray.push(new MathGlyphConstructionTable(subBytes(bytes, horizGlyphConstruction[i], horizGlyphConstruction[i +1] - horizGlyphConstruction[i])));
		}
		if (horizGlyphCount > 0)
		{
			mathGlyphConstructionTableArray.push(new MathGlyphConstructionTable(subBytes(bytes, horizGlyphConstruction[horizGlyphCount - 1], bodyEnd - horizGlyphConstruction[horizGlyphCount - 1])));
		}
	}

	private static Bytes subBytes(final Bytes bytes, final int pos, final int len)
	{
		int size = bytes.getData().length;
		// pos > size - len is the form of pos + len > size that cannot overflow; a negative len
		// comes from offsets listed out of order.
		if (pos < 0 || len < 0 || pos > size - len)
		{
			throw new IllegalArgumentException("MathVariants: construction table out of range");
		}
		return bytes.sub(pos, len);
	}

	
	
	@Override
	public String toString()
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	public Hash<Object> serialize()
	{
		SortedHash res = new SortedHash();
		res.set("minConnectorOverlap", this.minConnectorOverlap);
		res.set("vertGlyphCoverage", this.vertGlyphCoverage);
		res.set("horizGlyphCoverage", this.horizGlyphCoverage);
		res.set("vertGlyphCount", this.vertGlyphCount);
		res.set("horizGlyphCount", this.horizGlyphCount);
		Array vertArr = new Array();
		for (int i = 0; i < this.vertGlyphConstruction.length; ++i)
		{
			vertArr.push(((Object)this.vertGlyphConstruction[i]));
		}
		res.set("vertGlyphConstruction", vertArr);
		
		Array horizArr = new Array();
		for (int i = 0; i < this.horizGlyphConstruction.length; ++i)
		{
			horizArr.push(((Object)this.horizGlyphConstruction[i]));
		}
		res.set("horizGlyphConstruction", horizArr);
		
		Array mathGlyphArr = new Array();
		for (int i = 0; i < this.mathGlyphConstructionTableArray.length(); ++i)
		{
			mathGlyphArr.push(this.mathGlyphConstructionTableArray.$(i).serialize());
		}
		res.set("mathGlyphConstructionTableArray", mathGlyphArr);
		return res;
	}
	
	
	
};
