/*
 * Reads and writes big-endian TrueType data types over a BytesInput or a BytesOutput, picked by
 * newReader or newWriter. The private constructor leaves the other stream null, so a reader may
 * only call read methods and a writer only write methods and getBytes. Every read or write adds
 * its size to bytesUsed, which getTotalSizeBytesUsed reports and empty resets. Static helpers
 * combine bytes into numbers, turn tags and name-table bytes into strings, and copy arrays.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.Bytes;
import com.braberex.std.BytesInput;
import com.braberex.std.BytesOutput;
import com.braberex.std.Int32;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;

public class TrueTypeTools {
	
	private BytesOutput bo;
	private BytesInput bi;
	private int bytesUsed;
	
	public static TrueTypeTools newReader(Bytes bs) {
		TrueTypeTools rv = new TrueTypeTools();
		rv.bi = new BytesInput(bs);
		rv.bi.bigEndian = true;
		rv.bytesUsed = 0;
		return rv;
	}
	
	public static TrueTypeTools newWriter() {
		TrueTypeTools rv = new TrueTypeTools();
		rv.bytesUsed = 0;
		rv.bo = new BytesOutput();
		rv.bo.bigEndian = true;
		return rv;
	}
	
	private TrueTypeTools() {
	}
		
	/**
	 * Resets the counter. A writer gets a new buffer, set to big-endian mode like the first one.
	 */
	public void empty() {
		// A reader keeps its BytesInput, so reads continue from the current position while the
		// count restarts at 0.
		this.bytesUsed = 0;
		if (this.bo != null) {
			this.bo = new BytesOutput();
			this.bo.bigEndian = true;
		}
	}
	
	public void writeUInt16(int decimal){
		this.bo.writeUInt16(decimal);
		this.bytesUsed += 2;
	}
	
	public void writeInt16(int decimal){
		this.bo.writeInt16(decimal);
		this.bytesUsed += 2;
	}
	
	public void writeLongDateTime(long decimal){
		// High 32 bits are written first, then the low 32 bits.
		this.bo.writeInt32(Int32.ofInt((int) (decimal >> 32)));
		this.bo.writeInt32(Int32.ofInt((int) decimal));
		this.bytesUsed += 8;
	}
	
	public void writeUFWord(int decimal) {
		writeUInt16(decimal);
	}
	
	public void writeFWord(int decimal) {
		writeInt16(decimal);
	}
	
	public void writeUInt32(int decimal){
		this.bo.writeInt32(Int32.ofInt(decimal));
		this.bytesUsed += 4;
	}
	
	public void writeBytes(Bytes b){
		this.bo.write(b);
		this.bytesUsed += b.length();
	}
	
	public void writeByte(int decimal){
		this.bo.writeByte(decimal);
		this.bytesUsed++;
	}
	
	public void writeFixed(int decimal){
		this.bo.writeInt32(Int32.ofInt(decimal));
		this.bytesUsed += 4;
	}
	
	public void writeUInt8(int decimal) {
		writeByte(decimal);
	}
	
	public void writeGlyphID(int decimal) {
		writeUInt16(decimal);
	}
	
	public int readFixed(){
		this.bytesUsed += 4;
		return this.bi.readInt32();
	}
	
	public int readUFWord(){
		this.bytesUsed += 2;
		// The mask turns the signed read into 0..65535, so bytes FF FF give 65535 instead of -1.
		return this.bi.readInt16()&0xFFFF;
	}
	
	public int readFWord(){
		this.bytesUsed += 2;
		return this.bi.readInt16();
	}
	
	public int readOffset(){
		this.bytesUsed += 2;
		return this.bi.readUInt16();
	}
	
	public int readUInt16(){
		this.bytesUsed += 2;
		return this.bi.readUInt16();
	}
	
	public int readInt16(){
		this.bytesUsed += 2;
		return this.bi.readInt16();
	}
	
	public int readByte(){
		this.bytesUsed ++;
		return this.bi.readByte();
	}
	
	/**
	 * Returned as a signed int, so values of 2^31 or more come out negative; printUInt32 shows
	 * them unsigned.
	 */
	public int readUInt32(){
		this.bytesUsed += 4;
		return this.bi.readInt32();
	}
	
	public int readFixed32() {
		this.bytesUsed += 4;
		return this.bi.readInt32();
	}
	
	public long readLongDateTime(){
		this.bytesUsed += 8;
		// The low word is masked to 32 bits so its sign does not spill into the high word.
		return (((long)this.bi.readInt32()) << 32) | (this.bi.readInt32() & 0xFFFFFFFFL);

	}
	
	public static short readShortFrom2Bytes(byte byte0, byte byte1){
		// For bytes 0x12 and 0x34 the result is 0x1234; masking byte1 keeps a negative byte from
		// setting the high bits.
		short fusion = (short) (byte0 <<8); //byte 0 shift left 8 bits
		fusion = (short) (fusion | (byte1 & 0xFF)); //Fusion with byte 1

		return fusion;
	}

	public static int readIntFrom4Bytes(byte byte0, byte byte1, byte byte2, byte byte3){
		// Each byte is masked before shifting so sign extension does not fill the higher bits;
		// bytes 12 34 56 78 give 0x12345678.
		int fusion = (byte0 &0xFF)<<24; //byte 0 shift left 24 bits
		fusion = (fusion | ((byte1 &0xFF) << 16) );
		fusion = (fusion | ((byte2 &0xFF) << 8) );
		fusion = (fusion | ((byte3 &0xFF)) );

		return fusion;
	}
	
	/**
	 * For bytes 0x70 0x00, fraction is (0x30 << 8) = 12288 and integer is 1, giving 1 +
	 * 12288/16384 = 1.75.
	 */
	public double readF2Dot14(){
		// 1 bit sign, 1 bit integer, 14 bits fraction
		// High byte: -2 is 0x80, -1 is 0xC0, 0 is 0x00, and 1 is 0x40.
		int b0 = this.bi.readByte();
		int b1 = this.bi.readByte();

		int fraction = b1 + ((b0 & 0x3f) << 8);
		int integer = b0 >> 6;
		if (integer >= 2)
			integer -= 4;

		return integer + fraction / 16384.0;
	}
	
	public int readGlyphID() { 
		return readUInt16(); 
	}
	
	public byte[] getBytes(){
		// Only valid on a writer.
		return this.bo.getBytes().getData();
	}
	
	public int getTotalSizeBytesUsed(){
		return this.bytesUsed;
	}
	
	public static String printUInt32(int num){
		// Reinterprets the bits as unsigned, so -1 prints as "4294967295".
		long result = ((long)num & 0xFFFFFFFFL); 
		return ""+result;
	}

	public static String getStringTag(int tag){
		// Takes the four bytes from most to least significant, one character each.
		return Std.fromCharCode(tag>>24 & 0xFF)+Std.fromCharCode(tag>>16 & 0xFF)+Std.fromCharCode(tag>>8 & 0xFF)+Std.fromCharCode(tag & 0xFF);
	}

	public static void copyBytes(byte[] b, byte[] ob, int offset, int length) {
		// Copies length bytes starting at ob[offset] into b from index 0, so b must hold at least
		// length bytes.
		for(int i=0; i<length; i++){
			b[i] = ob[i+offset];
		}
	}

	/**
	 * Platforms 0 and 3 store two big-endian bytes per character, so the byte length is halved;
	 * for example bytes 0x00 0x41 with length 2 give one character of code 0x41. Platform 1 and
	 * any other platform read one byte per character over the full length.
	 */
	public static String bytes2string(byte[] b, int offset, int length, int platform){
		StringBuf sb = new StringBuf();
		int c;
		if(platform == 1){
			length = length;
		} else if (platform == 0 || platform == 3){
			length = length >> 1;
		}
		for(int i=0; i<length; i++){
			if (platform==0 || platform==3) {
				c = Std.getByte$(b,offset+2*i+1) + (Std.getByte$(b,offset+2*i)<<8);
			} else {
				c = Std.getByte$(b,offset+i);
			}
			sb.add(Std.fromCharCode(c));
		}
		return sb.toString();
	}
	
	public void writeOffset(int offset) {
		writeUInt16(offset);
	}
}
