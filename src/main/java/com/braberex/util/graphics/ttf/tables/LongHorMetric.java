/*
 * Holds one horizontal metric pair, advance width and left side bearing, with a text form and a
 * two-element array form.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.StringBuf;

public class LongHorMetric{
	/**
	 * Byte size of one record: two 16-bit values.
	 */
	public static final int SIZE = 4 ;
	public int advanceWidth;
	public int leftSideBearing; //signed short
	public LongHorMetric(int advanceWidth, int leftSideBearing){
		this.advanceWidth = advanceWidth;
		this.leftSideBearing = leftSideBearing;
	}
	public String toString(){		
		StringBuf str = new StringBuf();
		String LN = "\n";
		str.add("   advanceWidth: " + advanceWidth + LN);
		str.add("   leftSideBearing: " + leftSideBearing + LN);
		return str.toString();		
	}
	/**
	 * The order is advanceWidth, then leftSideBearing.
	 */
	public Array<Object> serialize() {
		Array<Object> r = new Array<Object>();
		r.push(advanceWidth);
		r.push(leftSideBearing);
		return r;
	}
}
