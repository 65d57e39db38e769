/*
 * Writes Array and Integer values as text with one tag letter per value, the form Unserializer
 * reads back.
 */
package com.braberex.std;

public class Serializer {
	private StringBuf buf;
	
	private Serializer() {
		this.buf = new StringBuf();
	}
	
	/**
	 * A single null becomes "n" and a run of k nulls becomes "u" followed by k; zero adds nothing.
	 */
	private void addNulls(int nulls) {
		if (nulls == 1) {
			buf.add("n");
		} else if (nulls > 1) {
			buf.add("u");
			buf.add("" + nulls);
		}
	}

	private void serialize(Object value) {
		Class c = Type.getClass(value);
		// Nulls are counted and flushed before the next non-null element or the closing "h"; e.g.
		// [1, null, null, 0] becomes "ai1u2zh".
		if (c.equals(Array.class)) {
			buf.add("a");
			Array array = (Array) value;
			int nulls = 0;
			for (int i = 0, len = array.length(); i < len; i++) {
				if (array.$(i) == null) {
					nulls++;
				} else {
					addNulls(nulls);
					nulls = 0;
					serialize(array.$(i));
				}
			}
			addNulls(nulls);
			buf.add("h");
		} else if (c.equals(Integer.class)) {
			if (Integer.valueOf(0).equals(value)) {
				buf.add("z");
			} else {
				buf.add("i");
				Integer val = (Integer) value; 
				buf.add("" + val);
			}
		} else {
			throw new Error("Object class not implemented: " + c);
		}
	}
	
	public String toString() {
		return buf.toString();
	}
	
	public static String run(Object value) {
		Serializer serializer = new Serializer();
		serializer.serialize(value);
		return serializer.toString();
	}

}
