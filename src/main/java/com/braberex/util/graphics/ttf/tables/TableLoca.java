/*
 * Maps each glyph to its byte offset in the glyph data. readLocaTable decodes the offsets in long
 * or short form. reconstructTable rebuilds them as running sums of new glyph lengths and rewrites
 * the bytes in the requested form. validate checks the offset count against maxp and each gap
 * against the glyph lengths held by the glyf table.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;

public class TableLoca extends TableTTF {

	private int[] offsets;		//Always Size + 1
	
	public TableLoca(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);
	}

	public int[] getOffsets() {
		return offsets;
	}
	
	/**
	 * nOffsets is the glyph count; one extra offset is read so that the last glyph's end is known.
	 */
	public void readLocaTable(int formatLoca, int nOffsets) {
		boolean longFormat = (formatLoca == 1);
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		offsets = Arrays.newIntArray((nOffsets + 1), 0);
		for (int i = 0; i < offsets.length; ++i) {
			// By operator precedence, "* 2" applies only to the short-format read. Short entries
			// are stored halved and are doubled back here.
			offsets[i] = (longFormat)?tt.readUInt32():tt.readUInt16() * 2;
		}
	}

	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		Array<Object> offsetsArray = new Array<Object>();
		for(int a : offsets) {
			offsetsArray.push(a);
		}
		h.set("offsets", offsetsArray);
		return h;
	}
	
	/**
	 * Offsets are running sums of the lengths. For example, lengths [10, 0, 6] give [0, 10, 10,
	 * 16]: a zero-length glyph shares its start with the next glyph, and the last entry is the
	 * total size.
	 */
	public void reconstructTable(int[] newGlyphLengths, int indexToLocFormat) {
		int[] newOffsets = Arrays.newIntArray(newGlyphLengths.length + 1, 0);
		int sum = 0;
		for (int i = 0; i < newOffsets.length - 1; i++) {
			newOffsets[i] = sum;
			sum += newGlyphLengths[i];
		}
		newOffsets[newOffsets.length - 1] = sum;
		this.offsets = newOffsets;
		reloadBytes(indexToLocFormat);
	}
	
	/**
	 * In short form, each offset is halved on write. An even offset such as 100 is written as 50
	 * and read back as 100, so short form needs even offsets to round-trip.
	 */
	public void reloadBytes(int indexToLocFormat) {
		TrueTypeTools tt = TrueTypeTools.newWriter();
		if (indexToLocFormat == 1) {
			for (int x : offsets) {
				tt.writeUInt32(x);
			}
		}
		else {
			for (int x : offsets) {
				tt.writeUInt16(x / 2);
			}
		}
		super.reconstruct(tt.getBytes());
	}
	
	public void validate(TrueTypeFont ttf) {
		
		int[] lenOfGlyphs = ttf.getTableGlyf().getLenOfGlyphs();
		int maxpNumGlyphs = ttf.getTableMaxp().getNumGlyphs();

		ttf.checkValidateInt("Table Loca: Incorrect number of offsets", "offsets.length-1", 
				"maxp.getNumGlyphs()", offsets.length - 1, maxpNumGlyphs, stringify());
		
		// Each gap between neighbouring offsets must equal that glyph's length in the glyf table.
		// The first mismatch stops validation with an Error naming the glyph index.
		for (int i = 0; i < offsets.length - 1; i++) {
			if (offsets[i+1] - offsets[i] != lenOfGlyphs[i]) {
				throw new Error("Invalid offset with index " + i);
			}
			if (offsets[i+1] < offsets[i]) {
				throw new Error("Invalid offsets subtable");
			}
		}
	}

}
