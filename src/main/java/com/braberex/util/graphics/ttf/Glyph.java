/*
 * Holds one TrueType glyph: its contour count and bounding box from the constructor, plus raw data
 * bytes given later through setBytes. getLen, serialize and toString all read those bytes, so
 * setBytes comes first; serialize puts them Base64-encoded under the single key "glyphDataAll",
 * and toString prints that hash as JSON with new lines.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.system.Base64;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class Glyph {

	
	private int numberOfContours;
	private int xMin, yMin, xMax, yMax;// Bounding box
	private Bytes bytes;

	
	public void setBytes(Bytes bs){
		bytes = bs;
	}
	
	public Bytes getBytes(){
		return bytes;
	}
	
	public int getLen(){
		return bytes.length();
	}
	
	public Glyph(int contours, int xMin, int yMin, int xMax, int yMax) {
		numberOfContours = contours;
		this.xMin = xMin;
		this.yMin = yMin;
		this.xMax = xMax;
		this.yMax = yMax;
	}
	
	/**
	 * Returns a new array each call, ordered xMin, yMin, xMax, yMax.
	 */
	public int[] getGlyphBoundingBox() { //In fword (short)
		int [] coords = new int[4];
		coords[0] = xMin;
		coords[1] = yMin;
		coords[2] = xMax;
		coords[3] = yMax;
		return coords;
	}

	@Override
	public String toString() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}

	public Hash<Object> serialize() {
		SortedHash<Object> h = new SortedHash<Object>();
		h.set("glyphDataAll", (new Base64()).encodeBytes(this.bytes).toString());
		return h;
	}

}
