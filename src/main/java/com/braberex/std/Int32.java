/*
 * Boxes one int: ofInt wraps it and toInt returns it unchanged.
 */
package com.braberex.std;

public class Int32 {
	int x;

	private Int32 (int x) {
		this.x = x;
	}

	public static Int32 ofInt(int i) {
		return new Int32(i);
	}

	public int toInt() {
		return x;
	}

}
