/*
 * Models a format 0 cmap subtable, a 256-entry byte table that maps single-byte char codes to
 * glyph ids. It is either parsed from bytes, which also records the lowest and highest mapped
 * codes, or rebuilt from a char code list by reconstruct. reloadBytes then writes the three UInt16
 * header fields and the 256 bytes, and mapCharCode looks codes up in the same array.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;

public class CmapFormat0 {
	int format;
	int len;
	int language;
	/**
	 * Starts all zero, so a null constructor argument leaves every code mapped to glyph 0 and
	 * format, len and language at 0.
	 */
	private int[] glyphIdArray = Arrays.newIntArray(256, 0);
	private int first;
	private int last;

	public CmapFormat0(Bytes bytes) {
		if (bytes != null) {
			readFormat0(bytes);
		}
	}

	private void readFormat0(Bytes bytes) {
		Std.trace("Reading Format 0...");
		TrueTypeTools t = TrueTypeTools.newReader(bytes);
		format = t.readUInt16();
		len = t.readUInt16();
		language = t.readUInt16();
		// -1 marks that no mapped char code has been found yet
		first = -1;
		for (int i = 0; i < glyphIdArray.length; i++) {
			glyphIdArray[i] = t.readByte();
			if (glyphIdArray[i] > 0) {
				if (first == -1) {
					first = i;
				}
				// When no entry is nonzero, last keeps its initial 0 while first stays -1.
				last = i;
			}
			Std.trace("glyphIdArray[" + i + "]: " + glyphIdArray[i]);
		}
	}
	
	public void reconstruct(ArrayInt charCodes){
		format=0;
		// 256 one-byte entries plus three UInt16 header fields: 256 + 6 = 262.
		len=glyphIdArray.length*1/*sizeof(uint8)*/+3*2;
		language=0;
		
		ArrayInt glyphIdByteArrayWL = new ArrayInt();
		for (int i = 0; i < charCodes.length(); i++) {
			// Only codes 0 to 254 are kept, and each is marked with glyph 1; entries not listed
			// keep their earlier values, and first and last are not updated.
			if(charCodes.$(i)<255){
				glyphIdByteArrayWL.push(charCodes.$(i));
			}
		}
		
		for (int i = 0; i < glyphIdByteArrayWL.length(); i++) {
			int charCode = glyphIdByteArrayWL.$(i);
			glyphIdArray[charCode] = 1;
		}
	}
	
	public int getFirst(){
		return first;
	}

	public int getLast() {
		return last;
	}

	public int mapCharCode(int charCode) {
		// Codes outside 0 to 255 map to glyph 0, the same value an unmapped code gives.
		if( 0<=charCode && charCode < 256){
			return glyphIdArray[charCode];
		}
		return 0;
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
		Array<Object> glyphIdArrayList = new Array<Object>();
		for (int i : glyphIdArray) {
			glyphIdArrayList.push(i);
		}
		r.set("glyphIdArray", glyphIdArrayList);
		return r;
	}

	public void reloadBytes(TrueTypeTools tools) {
		tools.writeUInt16(format);
		tools.writeUInt16(len);
		tools.writeUInt16(language);
		for (int i : glyphIdArray) {
			tools.writeByte(i);
		}
	}
}
