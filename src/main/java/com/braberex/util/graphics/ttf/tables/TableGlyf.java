/*
 * Holds the glyph records of a glyf table and supports subsetting. readGlyfTable slices each glyph
 * out of the table bytes using an offset array from the caller, and keeps each glyph's raw bytes
 * along with its header values. reconstructTable keeps glyph 0 plus a chosen list of glyphs, then
 * rebuilds the table bytes by concatenating them. Glyphs without data are stored as null, and the
 * bounding box, serialization, length and rebuild loops skip them.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.Glyph;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;

// ----------------------------------------------------------------------------------
// TABLE GLYF
public class TableGlyf extends TableTTF
{
	/**
	 * One slot per glyph index; a slot is null when its glyph has no bytes.
	 */
	private Array<Glyph> glyphs;
	
	public TableGlyf(final int tag, final int checkSum, final int offset, final int len, final Bytes bytes)
	{
		super(tag, checkSum, offset, len, bytes);
	} 
	
	// Reads the glyphs of the glyf table using the given glyph offsets
	public void readGlyfTable(final int[] offsets, final int numGlyphs)
	{
		// offsets needs numGlyphs + 1 entries because glyph i spans offsets[i] to offsets[i + 1];
		// for example, offsets {0, 0, 20} leave glyph 0 null and give glyph 1 its 20 bytes.
		this.glyphs = new Array();
		for (int i = 0; i < numGlyphs; i++)
		{
			this.glyphs.push(null);
		}
		for (int i = 0; i < this.glyphs.length(); i++)
		{
			int lenGlyph = offsets[i + 1] - offsets[i];
			if (lenGlyph <= 0)
			{
				continue;
			}
			// Rejects a glyph whose span falls outside the table bytes; the subtraction form
			// avoids int overflow.
			if (offsets[i] < 0 || offsets[i] > this.bytes.getData().length - lenGlyph)
			{
				throw new IllegalArgumentException("Table Glyf: glyph out of range");
			}
			Bytes glyphBytes = this.bytes.sub(offsets[i], lenGlyph);
			TrueTypeTools reader = TrueTypeTools.newReader(glyphBytes);
			// Only the 10-byte glyph header is parsed here; the contour data stays in the raw
			// bytes kept by setBytes.
			int numberOfContours = reader.readInt16();
			int xMin = reader.readFWord();
			int yMin = reader.readFWord();
			int xMax = reader.readFWord();
			int yMax = reader.readFWord();
			Glyph glyph = new Glyph(numberOfContours, xMin, yMin, xMax, yMax);
			glyph.setBytes(glyphBytes);
			this.glyphs.$(i, glyph);	
		}	
	}
	
	// Bounding box enclosing all the glyphs
	public int[] getBoundingBox()
	{
		// Each coordinate is compared with the same position in every non-null glyph's box, and
		// the result uses those same four positions.
		int minX = 999;
		int minY = 999;
		int maxX = -999; 
		int maxY = -999;
		
		for (int i = 0; i < this.glyphs.length(); i++)
		{
			Glyph glyph = this.glyphs.$(i);
			if (glyph == null) 
			{
				continue;
			}
			int[] box = glyph.getGlyphBoundingBox();
			if (minX > box[0])
			{
				minX = box[0];
			}
			if (minY > box[1])
			{
				minY = box[1];
			}
			if (maxX < box[2])
			{
				maxX = box[2];
			}
			if (maxY < box[3])
			{
				maxY = box[3];
			}
		}
		int[] res = new int[4];
		res[0] = minX;
		res[1] = minY;
		res[2] = maxX;
		res[3] = maxY;
		return res;
	}
	
	
	public String stringify()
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
		for (int i = 0; i < this.glyphs.length(); ++i)
		{
			if (this.glyphs.$(i) != null)
			{
				arr.push(((Object)this.glyphs.$(i).serialize()));
			}
		}
		res.set("glyphs", arr);

		return res;
	}
	
	// Subset methods
	//-----------------------------------------------------------------------------

	// return length of the glyphs
	public int[] getLenOfGlyphs()
	{
		// Entries for null glyphs stay 0.
		int[] lens = Arrays.newIntArray(this.glyphs.length(), 0);
		for (int i = 0; i < this.glyphs.length(); i++)
		{
			if (this.glyphs.$(i) != null)
			{
				lens[i] = this.glyphs.$(i).getLen();
			}
		}
		return lens;
	}
	
	// Updates the table with the new list of glyphs
	public void reconstructTable(final int[] newGlyphIndices)
	{
		// The result has newGlyphIndices.length + 1 slots: slot 0 keeps the old glyph 0 and slot i
		// + 1 takes old glyph newGlyphIndices[i]; for example, indices {5, 9} give glyphs 0, 5 and
		// 9.
		Array<Glyph> glyfNew = new Array<Glyph>();
		
		for (int i = 0; i < newGlyphIndices.length + 1; ++i)
		{
			glyfNew.$(i, null);
		}
		glyfNew.$(0, this.glyphs.$(0));
			
		for (int i = 0; i < newGlyphIndices.length; ++i)
		{
			glyfNew.$(i + 1, this.glyphs.$(newGlyphIndices[i]));
		}
		
		this.glyphs = glyfNew;
		
		// // By reloading, all glyphs (including nulls) that are not moved will be empty.
		this.reloadBytes();
	}
	
	// Reloads the bytes of the table with the glyphs, and updates the table length
	private void reloadBytes()
	{
		// New size of the table
		this.len = 0;
		for (int i = 0; i < this.glyphs.length(); i++)
		{
			if (this.glyphs.$(i) != null)
			{
				this.len += (this.glyphs.$(i).getLen());
			}
		}
		
		// Glyph bytes are copied back to back with nothing between them, so each glyph's new
		// offset is the sum of the lengths before it.
		byte[] bytes = Bytes.alloc(this.len).getData();
		int p = 0;
		for (int i = 0; i < this.glyphs.length(); i++)
		{
			if (this.glyphs.$(i) == null)
			{
				continue;
			}
			for (int j = 0; j < this.glyphs.$(i).getLen(); ++j)
			{
				bytes[p] = this.glyphs.$(i).getBytes().getData()[j];
				p++;
			}
		}
		super.reconstruct(bytes);
	}	
	
	public int getNumGlyphs()
	{
		return this.glyphs.length();
	}

	
	
	@Override
	public void validate(TrueTypeFont trueTypeFont)
	{
		TableMaxp maxp = trueTypeFont.getTableMaxp();
		// The slot count, null slots included, must equal the glyph count in maxp.
		trueTypeFont.checkValidateInt("Table Glyf: Invalid number of glyphs", "glyphs.length", "maxp.getNumGlyphs()", this.glyphs.length(), maxp.getNumGlyphs(), this.stringify());
	}
};
