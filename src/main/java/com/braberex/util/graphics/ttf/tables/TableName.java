/*
 * Reads the naming table. A short header gives the record count and the start of the string
 * storage. Each record is then read, its string decoded from the table bytes, and the record
 * stored as a SubtableName. While reading, the first strings with name IDs 4, 5 and 13 are also
 * kept for quick access as the name, version and license. serialize exposes the header and every
 * record.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class TableName extends TableTTF {

	private int format;
	private int count;
	/**
	 * Start of the string storage, measured from the beginning of this table; each record's offset
	 * is added to it.
	 */
	private int stringOffset;
	private Array<SubtableName> subtablesName;
	private String name;
	private String version;
	private String license;
	
	public TableName(int tag, int checkSum, int offset, int len, Bytes bytes) {
		super(tag, checkSum, offset, len, bytes);
		subtablesName = new Array<SubtableName>();
	}

	public void readTable() {
		TrueTypeTools tt = TrueTypeTools.newReader(bytes);
		this.format = tt.readUInt16();
		this.count = tt.readUInt16();
		this.stringOffset = tt.readUInt16();
		// Replaces the list made by the constructor, so calling readTable again does not append
		// duplicate records.
		this.subtablesName = new Array<SubtableName>();
		for (int i = 0; i < count; ++i) {
			int platformID = tt.readUInt16();
			int encodingID = tt.readUInt16();
			int languageID = tt.readUInt16();
			int nameID = tt.readUInt16();
			int length = tt.readUInt16();
			int offset = tt.readUInt16();
			// For example, stringOffset 100 and a record offset of 20 decode length bytes starting
			// at byte 120 of the table data, with platformID choosing the decoding.
			String stringValue = TrueTypeTools.bytes2string(bytes.getData(), (stringOffset + offset), length,  platformID);
			SubtableName subt = new SubtableName(platformID, encodingID, languageID, nameID, stringValue, length, offset);
			subtablesName.push(subt);
			// The null checks keep the first matching record, so later records with the same ID,
			// such as another platform's copy, are ignored.
			if (nameID == 4 && this.name == null) this.name = stringValue;
			else if (nameID == 5 && this.version == null) this.version = stringValue;
			else if (nameID == 13 && this.license == null) this.license = stringValue;
		}	
	}
	
	private String stringify() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(this.serialize());
	}
	
	public Hash<Object> serialize() {
		Hash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		h.set("format", format);
		h.set("count", count);
		h.set("stringOffset", stringOffset);
		Array<Object> subtableArray = new Array<Object>();
		// Iterates up to count. After readTable, that matches the list length; before it, count is
		// 0 and the array stays empty.
		for(int i = 0; i<count; i++) {
			subtableArray.push(subtablesName.$(i).serialize());
		}
		h.set("nameRecords", subtableArray);
		return h;
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public String getLicense() {
		return license;
	}
}
