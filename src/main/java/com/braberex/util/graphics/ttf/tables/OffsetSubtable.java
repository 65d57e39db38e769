/*
 * Holds the five header fields of a font's offset subtable as the caller gives them, checks
 * numTables against the font's table list, and serializes the fields for JSON output.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class OffsetSubtable
{
	private int scalerType;
	private int numTables;
	private int searchRange;
	private int entrySelector;
	private int rangeShift;
	
	
	
	public OffsetSubtable(final int scalerType, final int numTables, final int searchRange, final int entrySelector, final int rangeShift)
	{
		this.scalerType = scalerType;
		this.numTables = numTables;
		this.searchRange = searchRange;
		this.entrySelector = entrySelector;
		this.rangeShift = rangeShift;
	}
	public int getScalerType()
	{
		return this.scalerType;
	}
	
	public int getNumTables()
	{
		return this.numTables;
	}
	
	public int getSearchRange()
	{
		return this.searchRange;
	}
	
	public int getEntrySelector()
	{
		return this.entrySelector;
	}
	
	public int getRangeShift()
	{
		return this.rangeShift;
	}
	
	
	
	public Hash<Object> serialize()
	{
		Hash res = new SortedHash();
		res.set("scalerType", this.scalerType);
		res.set("numTables", this.numTables);
		res.set("searchRange", this.searchRange);
		res.set("entrySelector", this.entrySelector);
		res.set("rangeShift", this.rangeShift);
		return res;
	}
	
	@Override
	public String toString()
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	
	
	/**
	 * Reports through the font's checkValidateInt when numTables differs from the number of tables
	 * the font holds, passing this header as JSON for context.
	 */
	public void validate(TrueTypeFont font)
	{
		font.checkValidateInt("OffsetSubtable: Field numTables", "tables.length", "offsetSubtable.getNumTables()", font.getTables().length(), this.getNumTables(), this.toString());
	}
	/**
	 * Fixed at 12 bytes: a 32-bit scaler type plus four 16-bit fields.
	 */
	public int getSize()
	{
		return 12;
	}
	public int getNChars()
	{
		return 0;
	}
	/**
	 * Lowers only numTables; searchRange, entrySelector and rangeShift keep the values passed to
	 * the constructor.
	 */
	public void decreaseNumTables()
	{
		this.numTables--;
	}
};
