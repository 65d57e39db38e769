/*
 * Holds the horizontal header fields. readTable parses them in order, reloadBytes writes them back
 * in the same order, and serialize exposes them as a sorted map. numOfLongHorMetrics ties this
 * table to hmtx: TableHmtx.validate compares it with the hmtx pair count, and reconstructTable is
 * the one place that changes it before rewriting the bytes.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class TableHhea extends TableTTF {

	private int version;
	private int ascent;
	private int descent;
	private int lineGap;
	private int advanceWidthMax;
	private int minLeftSideBearing;
	private int minRightSideBearing;
	private int xMaxExtent;
	private int caretSlopeRise;
	private int caretSlopeRun;
	private int caretOffset;
	private int reserved1; //Note -> all reserved fields are int16
	private int reserved2;
	private int reserved3;
	private int reserved4;
	private int metricDataFormat;
	/**
	 * Count of full advance-width and bearing pairs in hmtx. It is read through
	 * getNumOfLongHorMetrics by TableHmtx.validate.
	 */
	private int numOfLongHorMetrics;
	
	public TableHhea(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);
	}
		
	public int getNumOfLongHorMetrics() {
		return numOfLongHorMetrics;
	}
	
	public int getAscent() {
		return ascent;
	}
	
	public int getDescent() {
		return descent;
	}
	
	/**
	 * The read order must stay in step with reloadBytes. Any reordering shifts every later field.
	 */
	public void readTable() {
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		this.version = tt.readFixed();
		this.ascent = tt.readFWord();
		this.descent = tt.readFWord();
		this.lineGap = tt.readFWord();
		this.advanceWidthMax = tt.readUFWord();
		this.minLeftSideBearing = tt.readFWord();
		this.minRightSideBearing = tt.readFWord();
		this.xMaxExtent = tt.readFWord();
		this.caretSlopeRise = tt.readInt16();	
		this.caretSlopeRun = tt.readInt16();
		this.caretOffset = tt.readFWord();
		// The four reserved values are read only to keep the reader aligned. They are written back
		// unchanged by reloadBytes, and serialize leaves them out.
		this.reserved1 = tt.readInt16();
		this.reserved2 = tt.readInt16();
		this.reserved3 = tt.readInt16();
		this.reserved4 = tt.readInt16();	
		this.metricDataFormat = tt.readInt16();
		this.numOfLongHorMetrics = tt.readUInt16();	
	}

	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	/**
	 * Reserved fields are not included, so this map cannot be used alone to rebuild the table's
	 * bytes.
	 */
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		h.set("version", version);
		h.set("ascent", ascent);
		h.set("descent", descent);
		h.set("lineGap", lineGap);
		h.set("advanceWidthMax", advanceWidthMax);
		h.set("minLeftSideBearing", minLeftSideBearing);
		h.set("minRightSideBearing", minRightSideBearing);
		h.set("xMaxExtent", xMaxExtent);
		h.set("caretSlopeRise", caretSlopeRise);
		h.set("caretSlopeRun", caretSlopeRun);
		h.set("caretOffset", caretOffset);	
		h.set("metricDataFormat", metricDataFormat);
		h.set("numOfLongHorMetrics", numOfLongHorMetrics);	
		return h;
	}
	
	/**
	 * nMetrics should equal the hmtx pair count after its own rebuild. For example,
	 * TableHmtx.reconstructTable with [5, 2, 7] keeps glyph 0 plus three entries, so 4 would be
	 * passed here. All other fields keep their read values.
	 */
	public void reconstructTable(int nMetrics) {
		this.numOfLongHorMetrics = nMetrics;
		reloadBytes();
	}
	
	private void reloadBytes() {
		TrueTypeTools tt = TrueTypeTools.newWriter();
		tt.writeFixed(version);
		tt.writeFWord(ascent);
		tt.writeFWord(descent);
		tt.writeFWord(lineGap);
		tt.writeUFWord(advanceWidthMax);
		tt.writeFWord(minLeftSideBearing);
		tt.writeFWord(minRightSideBearing);
		tt.writeFWord(xMaxExtent);		
		tt.writeInt16(caretSlopeRise);	
		tt.writeInt16(caretSlopeRun);
		tt.writeFWord(caretOffset);
		tt.writeInt16(reserved1);
		tt.writeInt16(reserved2);
		tt.writeInt16(reserved3);
		tt.writeInt16(reserved4);
		tt.writeInt16(metricDataFormat);
		tt.writeUInt16(numOfLongHorMetrics);
		super.reconstruct(tt.getBytes());
	}

}
