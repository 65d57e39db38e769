/*
 * Models a format 4 cmap subtable, in which parallel segment arrays map ranges of 16-bit char
 * codes to glyph ids through idDelta or idRangeOffset. Parsing fills the header and the four
 * segment arrays but not glyphIdArray. The two reconstruct methods replace the segments with one
 * single-code segment per kept char code plus the existing last segment, then recompute the
 * binary-search header fields. getGlyphIndex, getChars and getNChars read the segments, validate
 * checks them against maxp, and reloadBytes writes the header, the arrays and any glyphIdArray
 * back in file order.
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

public class CmapFormat4 {
	int format;
	int len;
	int language;
	int segCountX2;
	int segCount;
	int searchRange;
	int entrySelector;
	int rangeShift;
	int[] endCode;
	int reservedPad;
	int[] startCode;
	int[] idDelta;
	int[] idRangeOffset;
	int[] glyphIdArray;

	public CmapFormat4(Bytes bytes) {
		readFormat4(bytes);
	}

	private void readFormat4(Bytes bytes) {
		TrueTypeTools t = TrueTypeTools.newReader(bytes);
		format = t.readUInt16();
		len = t.readUInt16();
		language = t.readUInt16();
		segCountX2 = t.readUInt16();
		// The count is stored doubled, so halving it gives the length of each segment array.
		segCount = segCountX2 / 2;
		searchRange = t.readUInt16();
		entrySelector = t.readUInt16();
		rangeShift = t.readUInt16();
		endCode = Arrays.newIntArray(segCount, 0);
		for (int i = 0; i < segCount; i++) {
			endCode[i] = t.readUInt16();
		}
		reservedPad = t.readInt16();
		startCode = Arrays.newIntArray(segCount, 0);
		for (int i = 0; i < segCount; i++) {
			startCode[i] = t.readUInt16();
		}
		idDelta = Arrays.newIntArray(segCount, 0);
		for (int i = 0; i < segCount; i++) {
			// Kept unsigned from 0 to 65535; lookups add the char code and reduce modulo 65536, so
			// a delta of 65535 acts as -1.
			idDelta[i] = t.readUInt16();
		}
		idRangeOffset = Arrays.newIntArray(segCount, 0);
		for (int i = 0; i < segCount; i++) {
			// The cast reads each offset as a signed 16-bit value, so values above 32767 become
			// negative.
			idRangeOffset[i] = (short)t.readUInt16();
		}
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
		r.set("segCountX2", segCountX2);
		r.set("searchRange", searchRange);
		r.set("entrySelector", entrySelector);
		r.set("rangeShift", rangeShift);
		Array<Object> l = new Array<Object>();
		for (int i = 0; i < endCode.length; i++) {
			l.push(endCode[i]);
		}
		r.set("endCode", l);
		l = new Array<Object>();
		for (int i = 0; i < startCode.length; i++) {
			l.push(startCode[i]);
		}
		r.set("startCode", l);
		l = new Array<Object>();
		for (int i = 0; i < idDelta.length; i++) {
			l.push(idDelta[i]);
		}
		r.set("idDelta", l);
		l = new Array<Object>();
		for (int i = 0; i < idRangeOffset.length; i++) {
			l.push(idRangeOffset[i]);
		}
		r.set("idRangeOffset", l);
		return r;

	}

	public int getLen() {
		return len;
	}

	public int getGlyphIndex(int charCode) {
		for (int i = 0; i < endCode.length; i++) {
			if (endCode[i] >= charCode && startCode[i] <= charCode) {
				// Only segments with a zero range offset are resolved, through the delta; a code
				// in a segment that uses a range offset, or in no segment, gives -1.
				if (idRangeOffset[i] == 0) {
					return (idDelta[i] + charCode) % 65536;
				}
			}
		}
		return -1;
	}

	/**
	 * Like reconstruct, but the first pass also inserts a single fixed segment for
	 * 0xf066 whose range offset points into glyphIdArray.
	 */
	public void reconstructModePDF(ArrayInt charCodes, int[] gids) {
		ArrayInt listA = new ArrayInt();
		for (int i = 0; i < charCodes.length(); i++) {
			if (charCodes.$(i) < 65535) {
				listA.push(charCodes.$(i));
			}
		}
		// n counts the fixed 0xf066 segment, one segment per kept code and the copied last
		// segment.
		int n = listA.length() + 2;
		int[] listEnd = Arrays.newIntArray(n, 0);
		int[] listStart = Arrays.newIntArray(n, 0);
		int[] listDelta = Arrays.newIntArray(n, 0);
		int[] listOffset = Arrays.newIntArray(n, 0);
		int[] listGlyphIdArray = Arrays.newIntArray(listA.length(), 0);

		int k = 0;
		for (int i = 0; i < listA.length(); i++) {
			int charCode = listA.$(i);
			for (int j = 0; j < endCode.length; j++) {
				// j == 0 adds the fixed segment only once, during the first char code's pass;
				// later passes skip it and go straight to matching the code against the old
				// segments.
				if (j == 0 && i > 0) {
					continue;
				}
				if (j == 0) {
					listEnd[k] = 0xf066;
					listStart[k] = 0xf066;
					listDelta[k] = 0;
					// The range offset is 2 * n, and the segment's single glyphIdArray entry is 1.
					listOffset[k] = 2 * n;
					listGlyphIdArray[k] = 1;
					k++;
					continue;
				}
				// Each old segment that contains the code adds one entry, so a code covered by no
				// old segment adds none.
				if ((endCode[j] >= charCode && startCode[j] <= charCode)) {
					listEnd[k] = charCode;
					listStart[k] = charCode;
					// The delta is chosen so that (delta + code) % 65536 equals the glyph id;
					// adding 0x10000 keeps it non-negative when the gid is below the code.
					listDelta[k] = (0x10000 + gids[i] - charCode) % 0x10000;
					listOffset[k] = 0;
					k++;
				}
			}
		}
		// The last slot always copies the original final segment.
		listEnd[listEnd.length - 1] = endCode[endCode.length - 1];
		listStart[listStart.length - 1] = startCode[startCode.length - 1];
		listDelta[listDelta.length - 1] = idDelta[idDelta.length - 1];
		listOffset[listOffset.length - 1] = idRangeOffset[idRangeOffset.length - 1];
		endCode = listEnd;
		startCode = listStart;
		idDelta = listDelta;
		idRangeOffset = listOffset;
		glyphIdArray = listGlyphIdArray;
		segCount = n;
		segCountX2 = segCount * 2;
		searchRange = reconstructSearchRange();
		entrySelector = reconstructEntrySelector();
		rangeShift = reconstructRangeShift();
		// The 16-byte header with reserved pad, four UInt16 arrays of segCount entries, and two
		// bytes per glyphIdArray entry.
		len = 16 + (2 * 4 * segCount) + 2 * glyphIdArray.length;
	}

	/**
	 * Rebuilds the segments so that each given char code below 65535 gets its own
	 * segment mapped to the matching glyph id, keeping the final segment.
	 */
	public void reconstruct(ArrayInt charCodes, int[] gids) {
		ArrayInt listA = new ArrayInt();
		ArrayInt listG = new ArrayInt();
		for (int i = 0; i < charCodes.length(); i++) {
			// Codes from 65535 up are dropped together with their gid, keeping listA and listG
			// aligned.
			if (charCodes.$(i) < 65535) {
				listA.push(charCodes.$(i));
				listG.push(gids[i]);
			}
		}
		int n = listA.length() + 1;

		int[] listEnd = Arrays.newIntArray(n, 0);
		int[] listStart = Arrays.newIntArray(n, 0);
		int[] listDelta = Arrays.newIntArray(n, 0);
		int[] listOffset = Arrays.newIntArray(n, 0);
		int k = 0;
		for (int i = 0; i < listA.length(); i++) {
			int charCode = listA.$(i);
			for (int j = 0; j < endCode.length; j++) {
				if ((endCode[j] >= charCode && startCode[j] <= charCode)) {
					listEnd[k] = charCode;
					listStart[k] = charCode;
					// Example: code 65 mapped to glyph 3 gives (65536 + 3 - 65) % 65536 = 65474,
					// and getGlyphIndex recovers (65474 + 65) % 65536 = 3.
					listDelta[k] = (0x10000 + listG.$(i) - charCode) % 0x10000;
					listOffset[k] = 0;
					k++;
				}
			}
		}
		listEnd[listEnd.length - 1] = endCode[endCode.length - 1];
		listStart[listStart.length - 1] = startCode[startCode.length - 1];
		listDelta[listDelta.length - 1] = idDelta[idDelta.length - 1];
		listOffset[listOffset.length - 1] = idRangeOffset[idRangeOffset.length - 1];
		endCode = listEnd;
		startCode = listStart;
		idDelta = listDelta;
		idRangeOffset = listOffset;
		segCount = n;
		segCountX2 = segCount * 2;
		searchRange = reconstructSearchRange();
		entrySelector = reconstructEntrySelector();
		rangeShift = reconstructRangeShift();
		len = 16 + (2 * 4 * segCount); // 16 bytes of header plus four UInt16 values per segment
	}

	private int reconstructSearchRange() {
		// The largest power of two not above segCount, doubled. Example: segCount 5 gives w = 2
		// and a searchRange of 8.
		int w = (int) (Math.log((double) segCount) / Math.log(2.0));
		return (int) (Math.pow(2.0, w) * 2);
	}

	private int reconstructEntrySelector() {
		// log2(searchRange / 2); a searchRange of 8 gives 2.
		return (int) ((Math.log(searchRange / 2) / Math.log(2.0)));
	}

	private int reconstructRangeShift() {
		// For segCount 5 and searchRange 8: 10 - 8 = 2.
		return 2 * segCount - searchRange;

	}

	public void reloadBytes(TrueTypeTools tools) {
		tools.writeUInt16(format);
		tools.writeUInt16(len);
		tools.writeUInt16(language);
		// The stored segment count comes from endCode's length, not from segCountX2.
		tools.writeUInt16(endCode.length * 2);
		tools.writeUInt16(searchRange);
		tools.writeUInt16(entrySelector);
		tools.writeUInt16(rangeShift);
		for (int i = 0; i < endCode.length; i++) {
			tools.writeUInt16(endCode[i]);
		}
		tools.writeUInt16(reservedPad);
		for (int i = 0; i < startCode.length; i++) {
			tools.writeUInt16(startCode[i]);
		}
		for (int i = 0; i < idDelta.length; i++) {
			tools.writeUInt16(idDelta[i]);
		}
		for (int i = 0; i < idRangeOffset.length; i++) {
			tools.writeUInt16(idRangeOffset[i]);
		}
		// Parsing leaves glyphIdArray null, so glyph entries are written only for a table that has
		// gone through reconstructModePDF.
		if (glyphIdArray != null) {
			for (int i = 0; i < glyphIdArray.length; i++) {
				tools.writeUInt16(glyphIdArray[i]);
			}
		}
	}

	public int[] getChars() {
		int[] r = Arrays.newIntArray(getNChars(), 0);
		int k = 0;
		for (int i = 0; i < segCount; i++) {
			// Inclusive ranges, laid out segment by segment in array order, matching the size from
			// getNChars.
			for (int j = startCode[i]; j <= endCode[i]; j++) {
				r[k++] = j;
			}
		}
		return r;
	}
	

	public void validate(TableCmap cmap, TrueTypeFont ttf) {
		int numChars = getNChars();
		TableMaxp maxp = ttf.getTableMaxp();
		//if there is a format 12 table, does not check the numGlyphs here
		if(!cmap.isHasFormat12()){
			ttf.checkValidateInt("CmapFormat4: Invalid number of glyf", "maxp.getNumGlyphs()", "nChars", maxp.getNumGlyphs(), numChars, toString());
		}
		for (int i = 0; i < segCount; i++) {
			if (startCode[i] > endCode[i]) {
				throw new Error("Incorrect startCode[" + i + "]:" + startCode[i] + " and endCode[" + i + "]:" + endCode[i] + " => startCode cannot be > endCode");
			} else {
				// Checks the glyph reached through idDelta at both ends of the segment, ignoring
				// idRangeOffset; each must lie in 0 to numGlyphs - 1.
				int j = (startCode[i] + idDelta[i]) % 65536;
				if (j < 0 || j >= maxp.getNumGlyphs())
					throw new Error("Incorrect delta " + idDelta[i]);
				j = j + endCode[i] - startCode[i];
				if (j < 0 || j >= maxp.getNumGlyphs())
					throw new Error("Incorrect delta " + idDelta[i]);
			}
		}
		// 16 + 8 * segCount is the length that reconstruct produces, which writes no glyphIdArray.
		ttf.checkValidateInt("CmapFormat4: Invalid field len", "len", "16 + 8 * segCount", len, 16 + 8 * segCount, toString());
		ttf.checkValidateInt("CmapFormat4: Invalid field segCountX2 ", "segCountX2", "2*segCount", segCountX2, 2 * segCount, toString());

	}

	public int getNChars() {
		int n = 0;
		for (int i = 0; i < segCount; i++) {
			n += endCode[i] - startCode[i] + 1;
		}
		return n;
	}
}
