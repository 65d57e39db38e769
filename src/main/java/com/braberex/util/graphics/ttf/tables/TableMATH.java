/*
 * Holds the header of the math layout table: a version and three offsets. readTable parses them,
 * reloadBytes writes them back in the same order, and serialize exposes them together with the
 * table length.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class TableMATH extends TableTTF {

	private int version;
	private int mathConstants;
	private int mathGlyphInfo;
	private int mathVariants;
	private MathConstantsTable mathConstantsTable;
	private MathGlyphInfoTable mathGlyphInfoTable;
	private MathVariantsTable mathVariantsTable;
	
	public TableMATH(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);
	}
	
	/**
	 * Only the version and the three offsets are read; the bytes those offsets point to are not
	 * parsed here.
	 */
	public void readTable() {
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		this.version = (tt.readFixed());
		this.mathConstants = tt.readOffset();
		this.mathGlyphInfo = tt.readOffset();
		this.mathVariants = tt.readOffset();
	}
	
	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	/**
	 * The three subtable entries are added only when set; readTable does not assign them.
	 */
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		// The only serializer in these tables that includes the stored table length.
		h.set("size", this.getLen());
		h.set("tag", TrueTypeTools.getStringTag(tag));
		h.set("version", version);
		h.set("mathConstants", mathConstants);
		h.set("mathGlyphInfo", mathGlyphInfo);
		h.set("mathVariants", mathVariants);
		if (mathConstantsTable != null) h.set("MathConstantsTable", mathConstantsTable.serialize());
		if (mathGlyphInfoTable != null) h.set("MathGlyphInfoTable", mathGlyphInfoTable.serialize());
		if (mathVariantsTable != null) h.set("MathVariantsTable", mathVariantsTable.serialize());
		return h;
	}
	
	/**
	 * No field is changed before the rewrite, so the new bytes contain the same header values that
	 * were read.
	 */
	public void reconstructTable() {
		reloadBytes();
	}
	
	private void reloadBytes() {
		TrueTypeTools tt = TrueTypeTools.newWriter();
		tt.writeFixed(version);
		
		tt.writeOffset(mathConstants);
		tt.writeOffset(mathGlyphInfo);
		tt.writeOffset(mathVariants);
		super.reconstruct(tt.getBytes());
	}
}
