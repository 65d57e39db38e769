package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.system.Base64;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

/**
 * Base class for one table directory entry and its raw bytes. Subclasses override readTable to
 * parse and serialize to describe their fields.
 */
public class TableTTF
{
	//Table Directory fields
	protected int tag; //the tag eg."head" or x68656164
	protected int checkSum;
	protected int offset; //offset from beginning of TrueType font file
	protected int len; //length of this table
	protected Bytes bytes;
	
	public TableTTF(int tag, int checkSum, int offset, int len, Bytes bytes)
	{
		this.tag = tag;
		this.checkSum = checkSum;
		this.offset = offset;
		this.len = len;
		this.bytes = bytes;
	}
	
	public void setBytes(Bytes b)
	{
		this.bytes = b;
	}
	
	public Bytes getBytes()
	{
		return bytes;
	}
	
	public int getTag()
	{
		return tag;
	}
	
	public int getCheckSum()
	{
		return checkSum;
	}
	
	public int getOffset()
	{
		return offset;
	}
	
	public int getLen()
	{
		return len;
	}
	
	/**
	 * @return Tag of this table in human-readable (string) form.
	 */
	public String getStringTag()
	{
		return TrueTypeTools.getStringTag(this.tag);
	}
	
	public String toString()
	{
		JSon js = new JSon();
		js.setAddNewLines(true);
		return js.encodeObject(serialize());
	}
	
	public void readTable()
	{
		
	}
	
	/**
	 * Calculate the checksum of this table
	 * @return Calculated checksum
	 */
	public int calcTableChecksum()
	{
		int sum = 0;
		int n = 0;
		TrueTypeTools t;
		
		// The checksum sums 32-bit words. A length that is not a multiple of 4 is zero-padded,
		// e.g. len 6 gives an 8-byte buffer whose last word ends in two zero bytes.
		if (len % 4 != 0)
		{
			/*
			 * reading length is multiple of 4, must add padding zero bytes when necessary
			 * */
			
			// Initializes to zero
			byte[] buf = Bytes.alloc((len + 3) & (~3)).getData();
			
			//Copy data
			TrueTypeTools.copyBytes(buf, bytes.getData(), 0, len);
			
			
			//Create table tools
			t = TrueTypeTools.newReader(Bytes.ofData(buf));
		}
		else
		{
			t = TrueTypeTools.newReader(this.bytes);
		}
		
		while(n < this.len)
		{
			// int overflow wraps, which gives the sum modulo 2^32.
			sum += t.readUInt32();
			n+=4;
		}
		
		return sum;	
	}
	
	protected void reconstruct(byte[] b)
	{
		reconstructImpl(Bytes.ofData(b), b.length);
	}
	
	/**
	 * Table bytes and length are replaced together so that len keeps matching bytes.
	 */
	protected void reconstructImpl(Bytes bytes, int len)
	{
		this.bytes = bytes;
		this.len = len;
	}
	
	public void setOffset(int offset)
	{
		this.offset = offset;
	}
	
	public Hash<Object> serialize()
	{
		SortedHash<Object> h = new SortedHash<Object>();
		h.set("tag", TrueTypeTools.getStringTag(tag));
		Base64 b64 = new Base64();
		Bytes b = b64.encodeBytes(bytes);
		h. set("bytes", b.toString());
		return h;
	}
	
	public void validate(TrueTypeFont ttf) {
	}
}
