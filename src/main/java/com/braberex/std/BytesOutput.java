/*
 * Builds a byte buffer by writing primitives through a DataOutputStream layered on a
 * ByteArrayOutputStream, and returns the result as Bytes through getBytes. Writes of 16-bit and
 * wider integers, floats and doubles go through DataOutputStream in big-endian order. Only the
 * 24-bit writers consult bigEndian. The range-checked writers throw Error before writing anything,
 * and IOExceptions are rethrown wrapped in Error.
 */
package com.braberex.std;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class BytesOutput {
	
	private static final int INT16_MIN = -32768;
	private static final int INT16_MAX = 32767;
	
	private static final int UINT16_MIN = 0;
	private static final int UINT16_MAX = 65535;
	
	private static final int INT24_MIN = -8388608;
	private static final int INT24_MAX = 8388607;
	
	private static final int UINT24_MIN = 0;
	private static final int UINT24_MAX = 16777215;
	
	
	private ByteArrayOutputStream baos;
	private DataOutputStream dos;
	public boolean bigEndian;
	
	public BytesOutput() {
		// The local buffer is stored through setStreams, so getBytes later reads from this same
		// buffer.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		setStreams(baos, new DataOutputStream(baos));
		bigEndian = true;
	}
	
	/**
	 * Lets package code supply an existing buffer. bigEndian still defaults to true.
	 */
	BytesOutput(ByteArrayOutputStream baos) {
		this(baos, new DataOutputStream(baos));
	}

	BytesOutput(ByteArrayOutputStream baos, DataOutputStream dos) {
		setStreams(baos, dos);
		bigEndian = true;
	}

	private  void setStreams(ByteArrayOutputStream baos, DataOutputStream dos) {
		this.baos = baos;
		this.dos = dos;
	}
	
	public void close() {
		try{
			dos.close();
		}catch(IOException e) {
			throw new Error(e);
		}
	}

	public void flush() {
		try{
			dos.flush();
		}catch(IOException e){
			throw new Error(e);
		}
	}
	
	public void writeLong(long b) {
		try{
			dos.writeLong(b);
		}catch(IOException e){
			throw new Error(e);
		}
	}
	
	public void writeByte(int b) {
		try{
			dos.writeByte(b);
		}catch(IOException e){
			throw new Error(e);
		}
	}
	
	public void writeBytes(Bytes bytes, int pos, int len) {
		try{
			dos.write(bytes.getData(), pos, len);
		}catch(IOException e){
			throw new Error(e);
		}
	}
	
	public void write(Bytes bytes) {
		try{
			dos.write(bytes.getData());
		}catch(IOException e){
			throw new Error(e);
		}
	}
	
	public void writeInt16(int value) {
		// Accepts -32768..32767. Anything else throws, and the stream is left untouched.
		if (value >= INT16_MIN && value <= INT16_MAX){
			try {
				dos.writeShort(value);
			}catch (IOException e) {
				throw new Error(e);
			}
		}else{
			throw new Error("value out of range: " + value);
		}
	}
	
	public void writeUInt16(int value) {
		if (value >= UINT16_MIN && value <= UINT16_MAX){
			try {
				// Values 32768..65535 keep the same low 16 bits when cast to short, so 65535 is
				// written as the bytes FF FF.
				dos.writeShort((short) value);
			}catch (IOException e) {
				throw new Error(e);
			}
		}else{
			throw new Error("value out of range: " + value);
		}
	}

	public void writeInt24(int value) {
		if (value >= INT24_MIN && value <= INT24_MAX){
			writeInt24Sub(value);
		}else{
			throw new Error("value out of range:" + value);
		}
	}

	public void writeUInt24(int value) {
		if (value >= UINT24_MIN && value <= UINT24_MAX){
			writeInt24Sub(value);
		}else {
			throw new Error("value out of range: " + value);
		}
	}

	/**
	 * Writes three bytes in the order chosen by bigEndian. For example, 0x123456 gives 12 34 56
	 * when true and 56 34 12 when false. writeByte keeps only the low 8 bits, so for a negative
	 * value, value >> 16 still yields its top byte.
	 */
	private void writeInt24Sub(int value) {
		if (bigEndian){
			writeByte(value >> 16);
			writeByte((value >> 8) & 0xFF);
			writeByte(value & 0xFF);
		}else{
			writeByte(value & 0xFF);
			writeByte((value >> 8) & 0xFF);
			writeByte(value >> 16);
		}
	}

	public void writeInt32(int value) {
		try{
			dos.writeInt(value);
		} catch(IOException e) {
			throw new Error(e);
		}
	}

	public void writeInt32(Int32 value) {
		try{
			dos.writeInt(value.toInt());
		} catch(IOException e) {
			throw new Error(e);
		}
	}

	public void writeFloat(float f){
		try{
			dos.writeFloat(f);
		}catch(IOException e) {
			throw new Error(e);
		}
	}
	
	public void writeDouble(double d) {
		try{
			dos.writeDouble(d);
		}catch(IOException e) {
			throw new Error(e);
		}
	}
	
	/**
	 * writeUTF writes a two-byte length prefix followed by modified UTF-8, and it fails for text
	 * that encodes to more than 65535 bytes.
	 */
	public void writeString(String str) {
		try{
			dos.writeUTF(str);
		}catch(IOException e) {
			throw new Error(e);
		}
	}
	
	/**
	 * Flushes first so that bytes buffered in the data stream reach the array. The returned
	 * snapshot does not change with later writes.
	 */
	public Bytes getBytes() {
		try{
			dos.flush();
		}catch(IOException e) {
			throw new Error(e);
		}
		return Bytes.ofData(baos.toByteArray());
	}

}
