/*
 * Holds one cmap encoding record, the platform ID, platform-specific ID and byte offset of a
 * subtable, and writes it back as two UInt16 values followed by a UInt32, eight bytes in all;
 * serialize feeds the JSON text that toString returns.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class CmapEncodingSubtable {
	protected int platformID;
	protected int platformSpecificID;
	/**
	 * Written as a UInt32 by reload; setOffset replaces it.
	 */
	protected int offset;
	Bytes bytes;

	public CmapEncodingSubtable(int platformID, int platformSpecificID, int offset) {
		super();
		this.platformID = platformID;
		this.platformSpecificID = platformSpecificID;
		this.offset = offset;
	}

	public String toString() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}

	public void setOffset(int i) {
		this.offset=i;
		
	}

	/**
	 * Fields are written in on-disk order: platform ID, platform-specific ID, then offset.
	 */
	public void reload(TrueTypeTools tools) {
		tools.writeUInt16(platformID);
		tools.writeUInt16(platformSpecificID);
		tools.writeUInt32(offset);
		
	}

	public Hash<Object> serialize() {
		SortedHash<Object> r = new SortedHash<Object>();
		r.set("platformID", platformID);
		r.set("platformSpecificID", platformSpecificID);
		r.set("offset", offset);
		return r;
	}

	public int getPlatformID() {
		return platformID;
	}

	public int getPlatformSpecificID() {
		return platformSpecificID;
	}

	public void setPlatformSpecificID(int i) {
		platformSpecificID=i;
	}


}
