package com.braberex.std;

import com.braberex.system.Utf8;

/**
 * A byte buffer. The public field bytes and getData() are the live backing array; text goes in
 * and out as UTF-8.
 */
public class Bytes {

	public byte[] bytes;

	private Bytes(byte[] data) {
		this.bytes = data;
	}

	/**
	 * Returns a zero-filled buffer of the given length.
	 */
	public static Bytes alloc(int length) {
		return new Bytes(new byte[length]);
	}

	/**
	 * Wraps the array without copying, so later changes to it show in this buffer.
	 */
	public static Bytes ofData(byte[] data) {
		return new Bytes(data);
	}

	public static Bytes ofString(String s) {
		return new Bytes(Utf8.toBytes(s));
	}

	public byte[] getData() {
		return bytes;
	}

	public int length() {
		return bytes.length;
	}

	public int get(int pos) {
		// The mask gives 0 to 255 instead of Java's signed byte, e.g. byte -1 gives 255.
		return bytes[pos] & 0xFF;
	}

	/**
	 * Returns a copy of len bytes from pos.
	 */
	public Bytes sub(int pos, int len) {
		// A range past the end throws IndexOutOfBoundsException from arraycopy.
		byte[] out = new byte[len];
		System.arraycopy(bytes, pos, out, 0, len);
		return new Bytes(out);
	}

	public String toHex() {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (int i = 0; i < bytes.length; i++) {
			// High nibble first; the mask removes the sign, so byte -1 gives "ff".
			sb.append(Character.forDigit((bytes[i] >> 4) & 0xF, 16));
			sb.append(Character.forDigit(bytes[i] & 0xF, 16));
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return Utf8.fromBytes(bytes);
	}
}
