/*
 * Parses a structure made of a coverage offset and a counted list of MathValueRecord entries, read
 * in sequence from one reader, and renders it as JSON through serialize.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class ExtendedShapeCoverageTable {
	public int topAccentCoverage;
	public int topAccentAttachmentCount;
	public Array<MathValueRecord> topAccentAttachment;

	public ExtendedShapeCoverageTable(Bytes bytes) {
		TrueTypeTools t = TrueTypeTools.newReader(bytes);
		// Kept as a raw offset; the coverage data it points to is not read here.
		topAccentCoverage = t.readOffset();
		topAccentAttachmentCount = t.readUInt16();
		topAccentAttachment = new Array<MathValueRecord>();
		for (int i = 0; i < topAccentAttachmentCount; i++) {
			topAccentAttachment.push(new MathValueRecord(t));
		}
	}

	public String toString() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}

	public Hash<Object> serialize() {
		SortedHash<Object> r = new SortedHash<Object>();
		r.set("topAccentCoverage", topAccentCoverage);
		r.set("topAccentAttachmentCount", topAccentAttachmentCount);
		Array<Object> l= new Array<Object>();
		// Loops up to the stored count, so topAccentAttachment must hold at least that many
		// records, as the constructor builds it.
		for(int i=0; i<topAccentAttachmentCount;i++){
			l.push(topAccentAttachment.$(i).serialize());
		}
		r.set("topAccentAttachment", l);
		return r;
	}

}
