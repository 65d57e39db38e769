/*
 * Holds the maximum-profile fields: a version followed by fourteen 16-bit counts. readTable parses
 * them in order, and reloadBytes writes them back in the same order. serialize exposes them as a
 * sorted map. numGlyphs is the one field that is shared: getNumGlyphs feeds the glyph-count checks
 * in TableHmtx.validate and TableLoca.validate, and reconstructG is the only method that changes
 * it before rewriting.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class TableMaxp extends TableTTF {

	private int version;
	/**
	 * Must equal the hmtx pair count plus its bare-bearing count, and the loca offset count minus
	 * one, for those tables to validate.
	 */
	private int numGlyphs;
	private int maxPoints;
	private int maxContours;
	private int maxComponentPoints;
	private int maxComponentContours;
	private int maxZones;
	private int maxTwilightPoints;
	private int maxStorage;
	private int maxFunctionDefs;
	private int maxInstructionDefs;
	private int maxStackElements;
	private int maxSizeOfInstructions;
	private int maxComponentElements;
	private int maxComponentDepth;
	
	public TableMaxp(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);
	}
	
	public int getNumGlyphs() {
		return numGlyphs;
	}

	/**
	 * The read order must match reloadBytes one for one; an inserted or dropped read would shift
	 * every later field.
	 */
	public void readTable() {
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		this.version = tt.readFixed();
		this.numGlyphs = tt.readUInt16();
		this.maxPoints = tt.readUInt16();
		this.maxContours = tt.readUInt16();
		this.maxComponentPoints = tt.readUInt16();
		this.maxComponentContours = tt.readUInt16();
		this.maxZones = tt.readUInt16();	
		this.maxTwilightPoints = tt.readUInt16();	
		this.maxStorage = tt.readUInt16();	
		this.maxFunctionDefs = tt.readUInt16();	
		this.maxInstructionDefs = tt.readUInt16();	
		this.maxStackElements = tt.readUInt16();	
		this.maxSizeOfInstructions = tt.readUInt16();	
		this.maxComponentElements = tt.readUInt16();	
		this.maxComponentDepth = tt.readUInt16();	
	}

	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		h.set("version", version);
		h.set("numGlyphs", numGlyphs);
		h.set("maxPoints", maxPoints);
		h.set("maxContours", maxContours);
		h.set("maxComponentPoints", maxComponentPoints);		
		h.set("maxComponentContours", maxComponentContours);
		h.set("maxZones", maxZones);
		h.set("maxTwilightPoints", maxTwilightPoints);		
		h.set("maxStorage", maxStorage);
		h.set("maxFunctionDefs", maxFunctionDefs);
		h.set("maxInstructionDefs", maxInstructionDefs);		
		h.set("maxStackElements", maxStackElements);
		h.set("maxSizeOfInstructions", maxSizeOfInstructions);
		h.set("maxComponentElements", maxComponentElements);		
		h.set("maxComponentDepth", maxComponentDepth);
		return h;
	}

	/**
	 * Only numGlyphs is replaced. The maximum counts keep their read values, even if the rebuilt
	 * font has fewer glyphs.
	 */
	public void reconstructG(int numGlyphs) {
		this.numGlyphs = numGlyphs;
		reloadBytes();
	}
	
	/**
	 * Mirrors readTable, so reading these bytes back gives the same field values.
	 */
	private void reloadBytes() {
		TrueTypeTools tt = TrueTypeTools.newWriter();
		tt.writeFixed(version);
		tt.writeUInt16(numGlyphs);
		tt.writeUInt16(maxPoints);
		tt.writeUInt16(maxContours);
		tt.writeUInt16(maxComponentPoints);		
		tt.writeUInt16(maxComponentContours);
		tt.writeUInt16(maxZones);
		tt.writeUInt16(maxTwilightPoints);		
		tt.writeUInt16(maxStorage);
		tt.writeUInt16(maxFunctionDefs);
		tt.writeUInt16(maxInstructionDefs);	
		tt.writeUInt16(maxStackElements);
		tt.writeUInt16(maxSizeOfInstructions);
		tt.writeUInt16(maxComponentElements);	
		tt.writeUInt16(maxComponentDepth);
		super.reconstruct(tt.getBytes());
	}

}
