/*
 * Holds per-glyph horizontal metrics: a list of advance-width and bearing pairs, followed by
 * bearing-only entries. The caller supplies both counts to readHmtxTable, taken from the hhea and
 * maxp counts described in the field notes. reconstructTable reorders the pairs and rewrites the
 * bytes. validate checks both lengths against hhea and maxp through the owning font.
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

public class TableHmtx extends TableTTF {

	/**
	 * One entry for each glyph that has its own advance width. It starts empty and is filled only
	 * by readHmtxTable.
	 */
	private Array<LongHorMetric> hMetrics;
	/**
	 * Bearings for the glyphs after the last pair; it stays null until readHmtxTable runs.
	 */
	private int[] leftSideBearing;
	//Note: numOfLongHorMetrics is in hhea table - hMetrics.length
	//Note: numGlyphs is in maxp table - (numGlyphs - hMetrics.length)

	public TableHmtx(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);	
		this.hMetrics = new Array<LongHorMetric>();
	}

	/**
	 * nMetrics is the number of pairs, and nSideBearing is the total glyph count. Pairs are read
	 * first, then the remaining bearings, from the same reader.
	 */
	public void readHmtxTable(int nMetrics, int nSideBearing) {
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		for (int i = 0; i < nMetrics; ++i) {
			int advanceWidth = tt.readUInt16();
			int leftSideBearing = tt.readInt16();
			LongHorMetric a = new LongHorMetric(advanceWidth, leftSideBearing);
			hMetrics.push(a);
		}
		
		// For example, nMetrics 3 and nSideBearing 5 reads three pairs and then 5 - 3 = 2 bare
		// bearings.
		int difference = nSideBearing - nMetrics;
		leftSideBearing = Arrays.newIntArray((difference), 0);
		for (int i = 0; i < leftSideBearing.length; ++i) {
			leftSideBearing[i] = tt.readFWord();
		}
	}
	
	public int getNumOfLongHorMetrics() {
		return hMetrics.length();
	}
	
	/**
	 * Returns a new array on each call, so changing it does not affect hMetrics.
	 */
	public int[] getAdvanceWidths() {
		int len = hMetrics.length();
		int[] a = Arrays.newIntArray(len, 0);
		for (int i = 0; i < len; ++i) {
			a[i] = hMetrics.$(i).advanceWidth;
		}
		return a;
	}

	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		Array<Object> hMetricsArray = new Array<Object>();
		for(int i = 0; i < hMetrics.length(); i++) {
			hMetricsArray.push(hMetrics.$(i).serialize());
		}
		h.set("hMetrics", hMetricsArray);
		Array<Object> leftSideBearingArray = new Array<Object>();
		for(int i = 0; i < leftSideBearing.length; i++) {
			leftSideBearingArray.push(leftSideBearing[i]);
		}
		h.set("leftSideBearing", leftSideBearingArray);
		return h;
	}

	/**
	 * The entries of newGlyphIndices are indexes into the current hMetrics. Entry 0 is
	 * always kept first. For example, [5, 2] gives [old0, old5, old2], a length of
	 * newGlyphIndices.length + 1. Each index must be below the current length. leftSideBearing is
	 * left unchanged.
	 */
	public void reconstructTable(int[] newGlyphIndices) {
		Array<LongHorMetric> a = new Array<LongHorMetric>();
		a.push(hMetrics.$(0));
		for (int i = 0; i < newGlyphIndices.length; i++) {
			a.push(hMetrics.$(newGlyphIndices[i]));
		}
		// leftSideBearing keeps its old length. For validate to pass, the new hMetrics length plus
		// that length must still equal the maxp glyph count.
		hMetrics = a;
		reloadBytes();
	}
	
	/**
	 * Writes all pairs, then all bare bearings, which is the layout readHmtxTable expects.
	 */
	private void reloadBytes() {
		TrueTypeTools tt = TrueTypeTools.newWriter();	
		for (int i = 0; i < hMetrics.length(); i++) {
			tt.writeUInt16(hMetrics.$(i).advanceWidth);
			tt.writeInt16(hMetrics.$(i).leftSideBearing);
		}
		
		for (int i = 0; i < leftSideBearing.length; i++) {
			tt.writeFWord(leftSideBearing[i]);
		}
		super.reconstruct(tt.getBytes());
	}
	
	public void validate(TrueTypeFont ttf) {
		// The first check requires hhea's count to equal the pair count. The second requires pairs
		// plus bare bearings to equal the maxp glyph count.
		int hheaNumOfLongHorMetrics = ttf.getTableHhea().getNumOfLongHorMetrics();
		ttf.checkValidateInt("Table Hmtx: Invalid length for hMetrics ", "numOfLongHorMetrics", "hMetrics.length", 
				hheaNumOfLongHorMetrics, hMetrics.length(), stringify());
		int maxpNumGlyphs = ttf.getTableMaxp().getNumGlyphs();
		ttf.checkValidateInt("Table Hmtx: Invalid length for leftSideBearing ", "hMetrics.length", "leftSideBearing.length", 
				hMetrics.length() + leftSideBearing.length, maxpNumGlyphs, stringify());
	}

}
