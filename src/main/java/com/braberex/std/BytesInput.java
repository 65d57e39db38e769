/*
 * Reads primitives in DataInputStream's big-endian order, and UTF-8 strings, from one stream built
 * from either an InputStream or a Bytes buffer. Every read advances that shared stream.
 * IOExceptions, including running past the end of input, are rethrown wrapped in Error.
 */
package com.braberex.std;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BytesInput {
	
	private DataInputStream dis;
	public boolean bigEndian;
	
	public BytesInput(InputStream is){
		dis = new DataInputStream(is);
	}
	
	public BytesInput(Bytes b) {
		b.getData();
		
		dis = new DataInputStream(new ByteArrayInputStream(b.getData()));
		try {
			// On a fresh ByteArrayInputStream, reset returns to position 0, so reading starts at
			// the first byte.
			dis.reset();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	public InputStream getInputStream(){
		return dis;
	}
	
	/**
	 * Reports the bytes available without blocking. For a Bytes source, that is the number still
	 * unread.
	 */
	public int length$() {
		try {
			return dis.available();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	public int readByte() {
		try {
			return (int) dis.readByte();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	public int readInt32() {
		try {
			return dis.readInt();
		} catch (IOException e) {
			throw new Error(e);
		}
	}
	
	/**
	 * Returns the signed 32-bit value as read. No 31-bit masking is applied.
	 */
	public int readInt31() {
		// We don't have unsigned. The fact is that we are not able to store a System.UInt32.
		return readInt32();
	}
	
	public int readUInt8() {
		try {
			return dis.readUnsignedByte();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public float readFloat() {
		try {
			return dis.readFloat();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public double readDouble() {
		try {
			return dis.readDouble();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/**
	 * Reads exactly len bytes and decodes them as UTF-8, so len counts bytes, not characters. If
	 * fewer bytes remain, an Error is thrown.
	 */
	public String readString(int len) {
		try {
			Bytes b = Bytes.alloc(len);
			dis.readFully(b.getData(), 0, len);
			return new String(b.getData(), "UTF-8");
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public int readInt16() {
		try {
			return dis.readShort();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	public int readUInt16() {
		try {
			return dis.readUnsignedShort();
		} catch (IOException e) {
			throw new Error(e);
		}
	}

	/**
	 * One read call may fill fewer than len bytes, and the count actually read is not returned.
	 */
	public void readBytes(Bytes b, int pos, int len) {
		try {
			dis.read(b.getData(), pos, len);
		} catch (IOException e) {
			throw new Error(e);
		}
	}
}
