/*
 * Reads four offsets from the start of a byte slice. For the first two, when non-zero, it parses
 * the sub-table at that offset into a MathItalicsCorrectionInfoTable or a
 * MathTopAccentAttachmentTable. The other two offsets are only stored, but they still bound the
 * slices handed to the parsed sub-tables. The whole slice is kept so that getSize and subLength
 * can measure against it.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

public class MathGlyphInfoTable 
{
	private Bytes bytes;
	private MathItalicsCorrectionInfoTable mathItalicsCorrectionInfoTable;
	private MathTopAccentAttachmentTable mathTopAccentAttachmentTable;
	private ExtendedShapeCoverageTable extendedShapeCoverageTable;
	
	public int mathItalicsCorrectionInfo; //offset
	public int mathTopAccentAttachment;
	public int extendedShapeCoverage;
	public int mathKernInfo;
	
	public int getSize()
	{
		return this.bytes.getData().length;
	}
	
	/**
	 * Takes the smallest of the four offsets lying strictly between start and the slice length, or
	 * the length itself if none does, and subtracts start. For example, offsets 8, 40, 0 and 120
	 * in a 200-byte slice give subLength(8) = 32 and subLength(40) = 80. A zero entry is never
	 * picked while start is positive.
	 */
	private int subLength(int start)
	{
		int end = this.bytes.getData().length;
		int[] offsets = {this.mathItalicsCorrectionInfo, this.mathTopAccentAttachment, this.extendedShapeCoverage, this.mathKernInfo};
		for (int offset : offsets)
			if (offset > start && offset < end)
				end = offset;
		return end - start;
	}
	
	public MathGlyphInfoTable(Bytes bytes) 
	{
		this.bytes = bytes;
		TrueTypeTools tools = TrueTypeTools.newReader(bytes);
		this.mathItalicsCorrectionInfo = tools.readOffset();
		this.mathTopAccentAttachment = tools.readOffset();
		this.extendedShapeCoverage = tools.readOffset(); 
		// All four offsets must be read before any slicing, since subLength checks every one of
		// them.
		this.mathKernInfo = tools.readOffset();
		
		if (this.mathItalicsCorrectionInfo != 0)
		{
			// The slice runs up to the nearest larger non-zero offset, or to the end of the bytes
			// when no sub-table follows.
			Bytes subBytes = this.bytes.sub(this.mathItalicsCorrectionInfo, subLength(this.mathItalicsCorrectionInfo));
			this.mathItalicsCorrectionInfoTable = new MathItalicsCorrectionInfoTable(subBytes);
		}
			
		if(this.mathTopAccentAttachment != 0)
		{
			// Same sizing rule.
			Bytes subBytes = this.bytes.sub(this.mathTopAccentAttachment, subLength(this.mathTopAccentAttachment));
			this.mathTopAccentAttachmentTable = new MathTopAccentAttachmentTable(subBytes);
		}

	}
	
	public String toString() 
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	public Hash<Object> serialize() 
	{
		Hash<Object> o = new SortedHash<Object>();
		o.set("size",getSize());
		o.set("mathItalicsCorrectionInfo",mathItalicsCorrectionInfo);
		o.set("mathTopAccentAttachment",mathTopAccentAttachment);
		o.set("extendedShapeCoverage",extendedShapeCoverage);
		o.set("mathKernInfo", mathKernInfo);
		// Sub-table entries appear only when their offset was non-zero, and their keys begin with
		// a capital letter, unlike the other keys.
		if (this.mathItalicsCorrectionInfoTable != null)
			o.set("MathItalicsCorrectionInfoTable", this.mathItalicsCorrectionInfoTable.serialize());
		if (this.mathTopAccentAttachmentTable != null)
			o.set("MathTopAccentAttachmentTable", this.mathTopAccentAttachmentTable.serialize());
		return o;
	}	

	
}
