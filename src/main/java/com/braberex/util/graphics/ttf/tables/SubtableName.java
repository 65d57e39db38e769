/*
 * Holds one name record: its platform, encoding, language and name IDs, its length and offset, and
 * its decoded string, all of which serialize and toString expose for JSON output.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Hash;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class SubtableName
{
	private int platformID;
	private int platformSpecificID;
	private int languageID;
	private int nameID;
	private int len;
	private int offset;
	/**
	 * Decoded text of the record, stored as given; len and offset have no getters, so they reach
	 * callers only through serialize.
	 */
	private String value;
	
	public int getPlatformID()
	{
		return this.platformID;
	}
	
	public int getPlatformSpecificID()
	{
		return this.platformSpecificID;
	}
	
	public int getLanguageID()
	{
		return this.languageID;
	}
	
	public int getNameID()
	{
		return this.nameID;
	}
	
	
	public SubtableName(final int platformID, final int platformSpecificID, final int languageID, final int nameID, final String value, final int len, final int offset)
	{
		this.platformID = platformID;
		this.platformSpecificID = platformSpecificID;
		this.languageID = languageID;
		this.nameID = nameID;
		this.len = len;
		this.offset = offset;
		this.value = value;
	}
	
	
	@Override
	public String toString()
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	public Hash<Object> serialize()
	{
		SortedHash res = new SortedHash();
		res.set("platformID", this.platformID);
		res.set("platformSpecificID", this.platformSpecificID);
		res.set("languageID", this.languageID);
		res.set("nameID", this.nameID);
		res.set("value", this.value);
		res.set("len", this.len);
		res.set("offset", this.offset);
		return res;
	}
};
