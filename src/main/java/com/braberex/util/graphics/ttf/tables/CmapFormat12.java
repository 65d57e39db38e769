/*
 * Models a format 12 cmap subtable, whose groups map runs of consecutive char codes,
 * startCharCode[i] through endCharCode[i], to consecutive glyph ids starting at startGlyphCode[i].
 * The three parallel arrays are filled by parsing, or by reconstruct with one single-code group
 * per char code. getGlyphIndex, getChars and getNChars walk them, validate checks them against the
 * font's maxp glyph count, and reloadBytes writes the header and groups back.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;

public class CmapFormat12 {
	int format;
	int len;
	int language;
	int nGroups;
	int[] startCharCode;
	int[] endCharCode;
	int[] startGlyphCode;

	public CmapFormat12(Bytes bytes) {
		readFormat12(bytes);
	}

	private void readFormat12(Bytes bytes) {
		TrueTypeTools t = TrueTypeTools.newReader(bytes);
		format = t.readFixed32();
		len = t.readUInt32();
		language = t.readUInt32();
		nGroups = t.readUInt32();
		// Rejects a count that comes back negative in an int, or one that needs more bytes than
		// the stated length: the 16-byte header leaves room for (len - 16) / 12 groups, so a len
		// of 40 allows at most 2.
		if (nGroups < 0 || len < 16 || nGroups > (len - 16) / 12) {
			throw new Error("Incorrect value of nGroups: " + nGroups + " for len: " + len);
		}
		startCharCode = Arrays.newIntArray(nGroups, 0);
		endCharCode = Arrays.newIntArray(nGroups, 0);
		startGlyphCode = Arrays.newIntArray(nGroups, 0);
		for (int i = 0; i < nGroups; i++) {
			startCharCode[i] = t.readUInt32();
			endCharCode[i] = t.readUInt32();
			startGlyphCode[i] = t.readUInt32();
		}

	}

	/**
	 * Number of unicode points represented in this subtable.
	 */
	public int getNChars() {
		int nChars = 0;
		for (int i = 0; i < startCharCode.length; i++) {
			// Each group adds its inclusive span, so codes 0x41 to 0x43 count as 3.
			nChars += endCharCode[i] - startCharCode[i] + 1;
		}
		return nChars;
	}

	public int[] getChars() {
		int[] r = Arrays.newIntArray(getNChars(), 0);
		int k = 0;
		for (int i = 0; i < startCharCode.length; i++) {
			for (int j = startCharCode[i]; j <= endCharCode[i]; j++) {
				// r is sized by getNChars, so k ends exactly at r.length when every group has
				// start no greater than end.
				r[k++] = j;
			}
		}
		return r;
	}

	public String toString() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}

	public Hash<Object> serialize() {
		SortedHash<Object> r = new SortedHash<Object>();
		r.set("format", format);
		r.set("len", len);
		r.set("language", language);
		r.set("nGroups", nGroups);
		Array<Object> startCharCodeList = new Array<Object>();
		for (int i : startCharCode) {
			startCharCodeList.push(i);
		}
		r.set("startCharCode", startCharCodeList);
		Array<Object> endCharCodeList = new Array<Object>();
		for (int i : endCharCode) {
			endCharCodeList.push(i);
		}
		r.set("endCharCode", endCharCodeList);
		Array<Object> startGlyphCodeList = new Array<Object>();
		for (int i : startGlyphCode) {
			startGlyphCodeList.push(i);
		}
		r.set("startGlyphCode", startGlyphCodeList);
		return r;
	}

	/**
	 * Requires the group count to match all three arrays and each group to run forward. Both the
	 * first glyph and the last one, startGlyphCode plus the span, must lie below maxp's glyph
	 * count, and the length must agree with the group count.
	 */
	public void validate(TrueTypeFont ttf) {
		int numChars = getNChars();
		if (!((nGroups == startCharCode.length) && (nGroups == endCharCode.length) && (nGroups == startGlyphCode.length)))
			throw new Error("Incorrect value of nGroups: " + nGroups + "\n" + toString());
		if (numChars < 0) {
			throw new Error("Incorrect number of chars: " + numChars + "\n" + toString());
		}
		TableMaxp maxp = ttf.getTableMaxp();
		for (int i = 0; i < startCharCode.length; i++) {
			if (startCharCode[i] > endCharCode[i])
				throw new Error("Incorrect startCharCode and endCharCode\n" + toString());
			if (startGlyphCode[i] < 0 || startGlyphCode[i] >= maxp.getNumGlyphs())
				throw new Error("Incorrect glyph code " + startGlyphCode[i] + "\n" + toString());
			if ((startGlyphCode[i] + endCharCode[i] - startCharCode[i]) < 0
					|| (startGlyphCode[i] + endCharCode[i] - startCharCode[i]) >= maxp.getNumGlyphs())
				throw new Error("Incorrect glyph code " + startGlyphCode[i] + "\n" + toString());
		}
		// The length must equal the 16-byte header plus 12 bytes per group.
		ttf.checkValidateInt("CmapFormat12: Invalid field len", "len", "16 + 12 * nGroups", len, 16 + 12 * nGroups, toString());
		ttf.checkValidateInt("CmapFormat12: Invalid field nGroups", "nGroups", "startCharCode.length", nGroups, startCharCode.length, toString());
	}

	public void reconstruct(ArrayInt charCodes, int[] gids) {
		// Each char code becomes its own one-code group with equal start and end, so gids must
		// hold at least charCodes.length() ids in the same order.
		nGroups=charCodes.length();
		int[] listA = Arrays.newIntArray(nGroups, 0);
		int[] listB = Arrays.newIntArray(nGroups, 0);
		int[] listC = Arrays.newIntArray(nGroups, 0);
		for (int i = 0; i < charCodes.length(); i++) {
			int charCode = charCodes.$(i);
			listA[i]=charCode;
			listB[i]=charCode;
			listC[i]=gids[i];			
		}
		endCharCode=listB;
		startCharCode=listA;
		startGlyphCode=listC;
		len=16+12*nGroups;
	}

	public void reloadBytes(TrueTypeTools tools) {
		// 0x000C0000 is format 12 in the high 16 bits and a zero reserved field in the low 16
		// bits.
		tools.writeUInt32(0x000C0000);
		tools.writeUInt32(len);
		tools.writeUInt32(language);
		tools.writeUInt32(nGroups);
		for(int i=0;i<nGroups;i++){
			tools.writeUInt32(startCharCode[i]);
			tools.writeUInt32(endCharCode[i]);
			tools.writeUInt32(startGlyphCode[i]);
		}		
	}

	public int getGlyphIndex(int charCode) {
		// Linear scan in which the first group containing charCode wins, and -1 means no group
		// covers it. Example: a group 0x41 to 0x43 starting at glyph 5 maps 0x42 to 6.
		for (int i = 0; i < endCharCode.length; i++) {
			if (endCharCode[i] >= charCode && startCharCode[i] <= charCode) {
				return startGlyphCode[i] + charCode - startCharCode[i];
			}
		}
		return -1;
	}

}
