/*
 * Holds a value and a device-table offset, read back to back from a reader that the caller
 * positions, and exposes them as a two-key hash or as JSON.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class MathValueRecord 
{
	public int value;
	public int deviceTable; //offset
	
	public MathValueRecord(TrueTypeTools tools)  {
		// Read unsigned, so value is never negative; the offset below is stored without being
		// followed.
		this.value = tools.readUInt16();
		this.deviceTable = tools.readOffset();
	}
	
	public String toString() {
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	public Hash<Object> serialize() {
		Hash<Object> o = new SortedHash<Object>();
		o.set("value", value);
		o.set("deviceTable", deviceTable);
		return o;
	}

}
