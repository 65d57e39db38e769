/*
 * Holds the font header fields. readTable parses them in a fixed order from the table's bytes.
 * reloadBytes writes the same fields back in the same order and passes the result to the base
 * class. serialize turns the fields into a sorted map, which stringify encodes as JSON for
 * validation messages. reconstructTable is the only method that changes a field: it forces
 * indexToLocFormat to 1 before rewriting, and validate later checks that value through the owning
 * font.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.StringBuf;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.json.JSonIntegerFormat;
import com.braberex.util.type.SortedHash;

public class TableHead extends TableTTF {

	private int version;
	private int fontRevision;
	private int checkSumAdjustment;
	private int magicNumber;
	private int flags;
	private int unitsPerEm;
	private long created;
	private long modified;
	private int xMin;
	private int yMin;
	private int xMax;
	private int yMax;
	private int macStyle;
	private int lowestRecPPEM;
	private int fontDirectionHint;
	private int indexToLocFormat;
	private int glyphDataFormat;
	
	public TableHead(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);
	}

	public int getCheckSumAdjustment() {
		return checkSumAdjustment;
	}
	
	public int getIndexToLocFormat() {
		return indexToLocFormat;
	}
	
	/**
	 * Each read advances the reader, so this order must match reloadBytes exactly. Swapping two
	 * lines would shift every later field, here and in the rewritten bytes.
	 */
	public void readTable() {
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		this.version = tt.readFixed();
		this.fontRevision = tt.readFixed();
		this.checkSumAdjustment = tt.readUInt32();
		this.magicNumber = tt.readUInt32();
		this.flags = tt.readUInt16();
		this.unitsPerEm = tt.readUInt16();
		this.created = tt.readLongDateTime();
		this.modified = tt.readLongDateTime();
		this.xMin = tt.readFWord();
		this.yMin = tt.readFWord();
		this.xMax = tt.readFWord();
		this.yMax = tt.readFWord();
		this.macStyle = tt.readUInt16();
		this.lowestRecPPEM =tt.readUInt16();
		this.fontDirectionHint = tt.readInt16();
		this.indexToLocFormat = tt.readInt16();
		this.glyphDataFormat = tt.readInt16();	
	}

	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	/**
	 * Lists bits from lowest to highest, with two spaces after each. For example, value 5 with
	 * nBits 3 gives "bit0: 1  bit1: 0  bit2: 1  ".
	 */
	private String printBits(int value, int nBits) {
		StringBuf b = new StringBuf();
		for (int i = 0; i < nBits; ++i) {
			b.add("bit" + i + ": ");
			b.add((value >> i) & 1);
			b.add("  ");
		}
		return b.toString();
	}

	public void reconstructTable() {
		// validate accepts only 1, so this assignment is what lets a rebuilt header pass. Every
		// other field keeps the value read by readTable.
		this.indexToLocFormat = 1;
		reloadBytes();
	}
	
	/**
	 * Mirrors readTable field for field, so reading these bytes back restores the same values.
	 */
	private void reloadBytes() {
		TrueTypeTools tt = TrueTypeTools.newWriter();
		tt.writeFixed(version);
		tt.writeFixed(fontRevision);
		tt.writeUInt32(checkSumAdjustment);
		tt.writeUInt32(magicNumber);
		tt.writeUInt16(flags);
		tt.writeUInt16(unitsPerEm);
		tt.writeLongDateTime(created);
		tt.writeLongDateTime(modified);
		tt.writeFWord(xMin);
		tt.writeFWord(yMin);
		tt.writeFWord(xMax);
		tt.writeFWord(yMax);
		tt.writeUInt16(macStyle);
		tt.writeUInt16(lowestRecPPEM);
		tt.writeInt16(fontDirectionHint);
		tt.writeInt16(indexToLocFormat);
		tt.writeInt16(glyphDataFormat);	
		super.reconstruct(tt.getBytes());
	}
	
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		h.set("version", version);
		h.set("fontRevision",fontRevision);
		// The field is read with readUInt32 into a Java int, which is signed, so it goes through
		// printUInt32 rather than being stored as a raw int.
		h.set("checkSumAdjustment",TrueTypeTools.printUInt32(checkSumAdjustment));
		h.set("magicNumber", new JSonIntegerFormat(magicNumber, 0));
		h.set("flags", new JSonIntegerFormat(flags, 0));
		h.set("unitsPerEm", unitsPerEm);		
		h.set("created", created);
		h.set("modified", modified);
		h.set("xMin", xMin);
		h.set("yMin", yMin);		
		h.set("xMax", xMax);
		h.set("yMax", yMax);	
		h.set("macStyle", new JSonIntegerFormat(macStyle, 0));
		h.set("lowestRecPPEM", lowestRecPPEM);
		h.set("fontDirectionHint", fontDirectionHint);
		h.set("indexToLocFormat", indexToLocFormat);
		h.set("glyphDataFormat", glyphDataFormat);
		return h;
	}

	@Override
	public void validate(TrueTypeFont ttf) {
		// The expected value is 1. Java evaluates the stringify() argument before the call, so the
		// JSON dump is built on every validation, whether or not the check fails.
		ttf.checkValidateInt("Table Head: Invalid field indexToLocFormat", "indexToLocFormat", "1", indexToLocFormat, 1, stringify());
	}
}
