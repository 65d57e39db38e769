/*
 * Static helpers over Hash: copying entries, finding an entry by key or by value, and listing keys
 * in the Hash's own key iteration order.
 */
package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;

public class HashUtils {
	private HashUtils() {
	}

	public static <T>void putAll(Hash<T> from, Hash<T> to) {
		Iterator<String> it = from.keys();
		while(it.hasNext()) {
			String key = it.next();
			to.set(key, from.get(key));
		}
	}

	/**
	 * Returns the first hash whose param value equals value, or null if none does. equals is
	 * called on that value, so every entry examined needs param set.
	 */
	public static Hash<Object> filterByParam(Array<Hash<Object>> array, String param, String value) {
		for (int i = 0; i < array.length(); i++) {
			com.braberex.std.Hash<Object> arrayEntry = array.$(i);
			if (arrayEntry.get(param).equals(value)) {
				return arrayEntry;
			}
		}
		return null;
	}

	/**
	 * A key mapped to null counts as absent.
	 */
	public static boolean exists(Hash<Object> hash, String key) {
		return hash.get(key) != null;
	}

	public static <T>String getKey(T value, Hash<T> hash) {
		Iterator<String> it = hash.keys();

		while(it.hasNext()) {
			String key = it.next();
			T cont = hash.get(key);
			if (cont.equals(value)) {
				return key;
			}
		}
		return null;
	}

	public static <T>Array<String> getKeys(Hash<T> hash) {
		Iterator<String> it = hash.keys();
		Array<String> a = new Array<String>();

		while(it.hasNext()) {
			a.push(it.next());
		}
		return a;
	}
}
