/*
 * Parses and rebuilds a font's cmap table. readTable reads the header and encoding records, and
 * builds a CmapFormat4 and a CmapFormat12 object from the first subtable of each of those formats
 * that a record points to. indexFormats records where each object sits in cmapFormatSubtables, and
 * every lookup, serialization and rebuild goes through that index. reconstructModePDF and
 * reconstructTable each write a new header and the kept encoding records with fresh offsets, then
 * append the subtable bytes to the same writer and hand the result to TableTTF.reconstruct.
 * reconstructTable also drops the records it does not keep, and drops format 12 when no code point
 * needs it.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.common.WInteger;
import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

////////////////////////////////////////////////////////////////////////////////////
///// TABLE CMAP
public class TableCmap extends TableTTF
{
	
	
	private int version;
	private int numberSubtables;
	/**
	 * Maps a format number written as a string ("0", "4", "12") to its position in
	 * cmapFormatSubtables; these positions must be shifted whenever that list gains or loses an
	 * entry in front of them.
	 */
	private Hash<Integer> indexFormats;
	/**
	 * Every encoding record read, in file order, including records whose subtable format is
	 * neither 4 nor 12.
	 */
	private Array<CmapEncodingSubtable> cmapEncodingSubtables;
	/**
	 * Holds at most one subtable per format, typed as Object, so each use casts it according to
	 * indexFormats.
	 */
	private Array<Object> cmapFormatSubtables;
	
	public TableCmap(final int tag, final int checksum, final int offset, final int len, final Bytes bytes)
	{
		super(tag, checksum, offset, len, bytes);
		this.cmapEncodingSubtables = new Array<CmapEncodingSubtable>();
		this.cmapFormatSubtables = new Array<Object>();
		this.indexFormats = new Hash<Integer>();
	}
		
	private void addCmapEncodingSubtables(final CmapEncodingSubtable pair)
	{
		this.cmapEncodingSubtables.push(pair);
	}
	
			
	/**
	 * Returns the larger of the format 4 and format 12 character counts, matching each list
	 * position against the stored index of each format.
	 */
	public int getNChars()
	{
		int n = 0;
		for (int i = 0; i < this.cmapFormatSubtables.length(); ++i)
		{
			if (this.indexFormats.get("4").intValue() == i)
			{
				n = WInteger.max(((CmapFormat4)this.cmapFormatSubtables.$(i)).getNChars(), n);
			}
			else if (this.indexFormats.get("12").intValue() == i)
			{
				n = WInteger.max(((CmapFormat12)this.cmapFormatSubtables.$(i)).getNChars(), n);
			}
		}
		return n;
	}
	
	/**
	 * Format 12 takes priority because it can hold code points above 0xFFFF; with neither format
	 * present the result is an empty array.
	 */
	public int[] getChars()
	{
		if (this.indexFormats.exists("12"))
		{
			return (((CmapFormat12)this.cmapFormatSubtables.$(this.indexFormats.get("12").intValue()))).getChars();
		}
		else if (this.indexFormats.exists("4"))
		{
			return (((CmapFormat4)this.cmapFormatSubtables.$(this.indexFormats.get("4").intValue()))).getChars();
		}
		else
		{
			return new int[0];
		}
	}
	
	@Override
	public void readTable()
	{
		TrueTypeTools tool = TrueTypeTools.newReader(this.bytes);
		this.version = tool.readUInt16();
		this.numberSubtables = tool.readUInt16();
		for (int i = 0; i < this.numberSubtables; i++)
		{
			int platformID = tool.readUInt16();
			int encodingID = tool.readUInt16();
			int offsetSubtable = tool.readUInt32();
			this.addCmapEncodingSubtables(new CmapEncodingSubtable(platformID, encodingID, offsetSubtable));
		
			// Format subtable
			short format = (short)(((Std.getByte$(this.bytes.getData(), offsetSubtable + 0))&0xFF) << 8 | (Std.getByte$(this.bytes.getData(), offsetSubtable + 1))&0xFF);
					
			// Only the first subtable of each format is parsed; later records that point at the
			// same format stay in cmapEncodingSubtables without a subtable object of their own.
			if (format == 4 && !this.indexFormats.exists("4"))
			{
				// In format 4 the uint16 length follows the format field, at offset + 2.
				int length = TrueTypeTools.readShortFrom2Bytes((byte)(Std.getByte$(this.bytes.getData(), (offsetSubtable + 2))), (byte)(Std.getByte$(this.bytes.getData(), (offsetSubtable + 3)))) & 0xFFFF;
				// Subtable bytes
				Bytes b = this.subBytes(offsetSubtable, length);
					
				CmapFormat4 format4 = new CmapFormat4(b);
				indexFormats.set("4", cmapFormatSubtables.length());
				cmapFormatSubtables.push(format4);					
			}
			else if (format == 12 && !indexFormats.exists("12"))
			{
				// Format 12 has a 16-bit format field and a 16-bit reserved field before its
				// 32-bit length, hence offset + 4.
				int len = TrueTypeTools.readIntFrom4Bytes((byte)(Std.getByte$(this.bytes.getData(), (offsetSubtable + 4))), (byte)(Std.getByte$(this.bytes.getData(), (offsetSubtable + 5))), 
						(byte)(Std.getByte$(this.bytes.getData(), (offsetSubtable + 6))), (byte)(Std.getByte$(this.bytes.getData(), (offsetSubtable + 7))));		
				// Subtable bytes
				Bytes b = this.subBytes(offsetSubtable, len);
					
				CmapFormat12 format12 = new CmapFormat12(b);
				indexFormats.set("12", cmapFormatSubtables.length());
				cmapFormatSubtables.push(format12);
			}
		}		
	}
	
	
	private Bytes subBytes(final int pos, final int len)
	{
		int size = this.bytes.getData().length;
		// pos > size - len tests pos + len > size without int overflow, so bad offsets or lengths
		// from the file end in this exception rather than in a slice outside bytes.
		if (pos < 0 || len < 0 || pos > size - len)
		{
			throw new IllegalArgumentException("Table cmap: subtable out of range");
		}
		return this.bytes.sub(pos, len);
	}
	
	// Cmap to String
	private String stringify()
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	@Override
	public Hash<Object> serialize()	
	{
		SortedHash res = new SortedHash();
		res.set("tag", TrueTypeTools.getStringTag(tag));
		res.set("numberSubtables", numberSubtables);
		Array encodingSubtables = new Array();
		for (int i = 0; i < cmapEncodingSubtables.length(); ++i)
		{
			encodingSubtables.push(cmapEncodingSubtables.$(i).serialize());
		}
		res.set("encodingSubtables", encodingSubtables);
		
		// Only the format 4 and format 12 entries are emitted, so a format 0 added by
		// reconstructModePDF does not appear in the output.
		Array formatSubtables = new Array();
		for (int i = 0; i < cmapFormatSubtables.length(); ++i)
		{
			// Format 4
			if (indexFormats.exists("4") && indexFormats.get("4").intValue() == i)
			{
				formatSubtables.push(((CmapFormat4)cmapFormatSubtables.$(i)).serialize());
			}
			
			// Format 12
			if (indexFormats.exists("12") && indexFormats.get("12").intValue() == i)
			{
				formatSubtables.push(((CmapFormat12)cmapFormatSubtables.$(i)).serialize());
			}
		}
		res.set("formatSubtables", formatSubtables);
		return res;
	}
	
	// Functions to manage the table
	
	public int getGlyphIndex(final int charIndex)
	{
		int pos = 0;
		pos = (((CmapFormat4)this.cmapFormatSubtables.$(this.indexFormats.get("4").intValue()))).getGlyphIndex(charIndex);
		if (pos != -1)
		{
			return pos;
		}
		else {
			// Example: for 0x1F600 format 4 yields -1, and because the value is above 65535 the
			// format 12 subtable is asked when one exists; for a code point up to 65535 the -1 is
			// returned as is.
			if (charIndex <= 65535 || !this.indexFormats.exists("12"))
			{
				return pos;
			}
			else
			{
				return (((CmapFormat12)this.cmapFormatSubtables.$(this.indexFormats.get("12").intValue()))).getGlyphIndex(charIndex);
			}
		}
	}
	
	public void reconstructModePDF(final ArrayInt charIndex, final int[] glyphPos)
	{
		TrueTypeTools writer = TrueTypeTools.newWriter();
		writer.writeUInt16(this.version);
		// one record per encoding record of platform 1 or 3, the only ones written below
		this.numberSubtables = 0;
		for (int i = 0; i < this.cmapEncodingSubtables.length(); i++)
		{
			int platformID = (this.cmapEncodingSubtables.$(i)).getPlatformID();
			if (platformID == 1 || platformID == 3)
			{
				this.numberSubtables++;
			}
		}
		writer.writeUInt16(this.numberSubtables);
		
		// Format 0 is built from charIndex alone, without glyphPos.
		CmapFormat0 format0 = new CmapFormat0(null);
		format0.reconstruct(charIndex);
		// Inserting at 0 shifts every existing subtable up by one, so the stored indices are
		// moved to match.
		this.cmapFormatSubtables.insert(0, format0);
		this.indexFormats.set("4", this.indexFormats.get("4").intValue() + 1);
		if (this.indexFormats.exists("12"))
		{
			this.indexFormats.set("12", this.indexFormats.get("12").intValue() + 1);
		}
		this.indexFormats.set("0", 0);
		
		CmapFormat4 format4 = ((CmapFormat4)this.cmapFormatSubtables.$(this.indexFormats.get("4").intValue()));
		format4.reconstructModePDF(charIndex, glyphPos);
		
		for (int i = 0; i < this.cmapEncodingSubtables.length(); i++)
		{
			CmapEncodingSubtable cmapSub = this.cmapEncodingSubtables.$(i);
			int platformID = cmapSub.getPlatformID();
			int pos = 0;
			// Example: with two kept records, format 0 starts at 4 + 16 = 20 and format 4 starts
			// at 20 + 262 = 282.
			if (platformID == 1)
			{
				// 4-byte header + 8 bytes per encoding record, so format 0 starts right after the
				// records.
				pos = 4 + 8 * this.numberSubtables;
				cmapSub.setOffset(pos);
				cmapSub.setPlatformSpecificID(0);
				cmapSub.reload(writer);
			}
			else if (platformID == 3)
			{
				// The format 0 subtable is 6 header bytes plus 256 one-byte glyph indices (262), and
				// format 4 is written right after it.
				pos = 4 + 8 * this.numberSubtables + 262;
				cmapSub.setOffset(pos);
				cmapSub.setPlatformSpecificID(0);
				cmapSub.reload(writer);
			}
		}
		// The subtable bytes go after the records in this order, format 0 then format 4, which is
		// the layout the offsets set above assume.
		format0.reloadBytes(writer);
		format4.reloadBytes(writer);
		super.reconstruct(writer.getBytes());
		
	}
	
	
	//Modifies the table to include a new expanded format4 subtable with the new glyphPos
	public void reconstructTable(final ArrayInt charIndex, final int[] glyphPos)
	{
		TrueTypeTools writer = TrueTypeTools.newWriter();
		
		writer.writeUInt16(this.version);
	
		boolean isCmapFormat12 = false;
		// A single code point above 0xFFFF is enough to keep a format 12 subtable.
		for (int i = charIndex.length() - 1; i >= 0; i--)
		{
			if (charIndex.$(i) > 65535)
			{
				isCmapFormat12 = true;
				break;
			}
		}

		// One record per encoding record kept: those with encoding ID 1 (format 4), plus those
		// with encoding ID 10 (format 12) when some code point is above 0xFFFF
		this.numberSubtables = 0;
		for (int i = 0; i < this.cmapEncodingSubtables.length(); i++)
		{
			int encodingID = (this.cmapEncodingSubtables.$(i)).getPlatformSpecificID();
			if (encodingID == 1 || (isCmapFormat12 && encodingID == 10))
			{
				this.numberSubtables++;
			}
		}
		writer.writeUInt16(this.numberSubtables);
			
			
		// Rebuilding the format 4 subtable
		CmapFormat4 format4 = (CmapFormat4)this.cmapFormatSubtables.$(this.indexFormats.get("4").intValue());
		format4.reconstruct(charIndex, glyphPos);

		if (isCmapFormat12)
		{
			// start = 4-byte header + 8 bytes per encoding record. The format 12 subtable follows
			// format 4, so it starts at start + format4.getLen().
			int start = 4 + 8 * this.numberSubtables;
			// Example: with two kept records start is 20, and a 100-byte format 4 puts format 12
			// at 120.
			int pos = start + format4.getLen();
			for (int i = 0; i < this.cmapEncodingSubtables.length(); i++)
			{
				CmapEncodingSubtable cmapSub = this.cmapEncodingSubtables.$(i);
	
				if ((this.cmapEncodingSubtables.$(i)).getPlatformSpecificID() == 1)
				{
					cmapSub.setOffset(start);
					cmapSub.reload(writer);
				}
				else if (cmapSub.getPlatformSpecificID() == 10)
				{
					cmapSub.setOffset(pos);
					cmapSub.reload(writer);
				}
			}
		}
		else
		{
			// Modifying the existing encoding subtable
			int pos = 4 + 8 * this.numberSubtables;
			for (int i = 0; i < this.cmapEncodingSubtables.length(); i++)
			{
				CmapEncodingSubtable cmapSub = this.cmapEncodingSubtables.$(i);
				if ((this.cmapEncodingSubtables.$(i)).getPlatformSpecificID() == 1)
				{
					cmapSub.setOffset(pos);
					cmapSub.reload(writer);
				}
			}
		}

		// Restart the scan after each removal
		int i = 0;
		// Dropping the other records makes the list length equal numberSubtables, which validate
		// compares.
		while (i < this.cmapEncodingSubtables.length() && this.cmapEncodingSubtables.length() != 0)
		{
			int encodingID = (this.cmapEncodingSubtables.$(i)).getPlatformSpecificID();
			if (encodingID != 1 && !(isCmapFormat12 && encodingID == 10))
			{
				this.cmapEncodingSubtables.splice(i, 1);
				i = 0;
			}
			else
			{
				i++;
			}
		}
		// Format 4 bytes are appended before any format 12 bytes, matching the offsets written
		// into the records.
		format4.reloadBytes(writer);
		
		////////////////////////////////////////////////////////////////////////////////
		/// Reconstruction of previous subtable cmap format 12
		if (this.indexFormats.exists("12"))
		{
			CmapFormat12 format12 = (CmapFormat12) this.cmapFormatSubtables.$(this.indexFormats.get("12").intValue());
			if (isCmapFormat12)
			{
				format12.reconstruct(charIndex, glyphPos);
				format12.reloadBytes(writer);
			}
			else
			{
				// Delete format12 if it does not contain codepoints >0xFFFF
				int index12 = this.indexFormats.get("12").intValue();
				this.cmapFormatSubtables.remove(format12);
				this.indexFormats.remove("12");
				// Removing format 12 moves later entries down by one; for example, with format 12
				// at 0 and format 4 at 1, format 4 moves to 0.
				if (this.indexFormats.get("4").intValue() > index12)
				{
					this.indexFormats.set("4", this.indexFormats.get("4").intValue() - 1);
				}
			}
		}

		super.reconstruct(writer.getBytes());
	}
	
	public String getCmapFormat()
	{
		String res = "";
		// Keys come out space-separated with a trailing space, in the hash's iteration order,
		// giving for example "4 12 ".
		Iterator<String> it = this.indexFormats.keys();
		while (it.hasNext())
		{
			String key = it.next();
			res = res + key + " ";
		}
		return res;
	}
	
	public boolean isHasFormat12()
	{
		return indexFormats.exists("12");
	}
	
	/**
	 * Validate TableCmap
	 */
	@Override
	public void validate(TrueTypeFont trueTypeFont)
	{
		// Checks the header count against the records held first, then lets each format 4 and
		// format 12 subtable validate itself, with format 4 also receiving this table.
		trueTypeFont.checkValidateInt("Table cmap: Invalid ", "numberSubtables", "cmapEncodingSubtables.length()", this.numberSubtables, this.cmapEncodingSubtables.length(), this.stringify());	
		
		// Format subtables
		for (int i = 0; i < cmapFormatSubtables.length(); i++)
		{
			// Format 4
			if (this.indexFormats.exists("4") && this.indexFormats.get("4").intValue() == i)
			{
				((CmapFormat4)cmapFormatSubtables.$(i)).validate(this, trueTypeFont);
			}
			
			// Format 12
			if (this.indexFormats.exists("12") && this.indexFormats.get("12").intValue() == i)
			{
				((CmapFormat12)cmapFormatSubtables.$(i)).validate(trueTypeFont);
			}
		}
	}
}
