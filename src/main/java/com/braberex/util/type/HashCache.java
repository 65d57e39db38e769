/*
 * A Hash capped at maxSize keys that records first-insertion order in arraySortedKeys. keys()
 * iterates that list, and its front entry is dropped when a new key arrives at capacity. Example:
 * with maxSize 2, setting a, b and then c removes a from both the list and the hash, leaving b and
 * c.
 */
package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;

public class HashCache<T> extends Hash<T> {
	private int maxSize;
	private Array<String> arraySortedKeys;

	public HashCache(int maxSize) {
		this.maxSize = maxSize;
		arraySortedKeys = new Array<>();
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	/**
	 * Returns the live order list, not a copy.
	 */
	public Array<String> getSortedKeys() {
		return arraySortedKeys;
	}

	/**
	 * The hash entry is removed only when the key was in the order list.
	 */
	public boolean remove(String key) {
		boolean removed = arraySortedKeys.remove(key);
		if (removed) {
			return super.remove(key);
		}
		return false;
	}

	public Iterator<String> keys() {
		return arraySortedKeys.iterator();
	}

	public void set(String key, T value) {
		// An existing key keeps its position and only its value is replaced
		if (arraySortedKeys.contains$(key)) {
			super.set(key, value);
			return;
		}
		// Evict the oldest key when the cache is full
		if (arraySortedKeys != null && arraySortedKeys.length() >= maxSize) {
			String keyToRemove = arraySortedKeys.$(0);
			boolean removed = arraySortedKeys.remove(keyToRemove);
			if (removed) {
				super.remove(keyToRemove);
			}
		}
		arraySortedKeys.push(key);
		super.set(key, value);
	}
}
