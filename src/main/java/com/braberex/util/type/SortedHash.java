/*
 * A Hash that also lists its keys in insertion order, which keys() and getSortedKeys return; set
 * keeps an existing key's place. push moves an existing key to the end. For a new key, if at least
 * maxElement keys already exist, push removes the oldest one before adding; a negative maxElement
 * means no limit. Example: with keys a and b and maxElement 2, pushing c leaves b and c.
 */
package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;

public class SortedHash<T> extends Hash<T> {
	private Array<String> arraySortedKeys;
	
	public SortedHash() {
		arraySortedKeys = new Array<String>();
	}
	
	@Override
	public void set(String key, T value) {		
		int indexOfKey = Arrays.indexOfElement(arraySortedKeys, key);
		
		if (indexOfKey >= 0) {
			arraySortedKeys.$(indexOfKey, key);
		} else {
			arraySortedKeys.push(key);
		}		
		super.set(key, value);
	}
	
	public boolean remove(String key) {
		arraySortedKeys.remove(key);
		return super.remove(key);
	}
	
	public Iterator<String> keys() {
		return arraySortedKeys.iterator();
	}
	
	public Array<String> getSortedKeys() {
		return arraySortedKeys;
	}
	
	public void push(String key, T value, int maxElement) {
		int indexOfKey = Arrays.indexOfElement(arraySortedKeys, key);
		if (indexOfKey >= 0) {
			arraySortedKeys.splice(indexOfKey, 1);
			arraySortedKeys.push(key);
		} else {
			if (maxElement >= 0 && arraySortedKeys.length() > 0 &&
				arraySortedKeys.length() >= maxElement) {
				
				String keyToRemove = arraySortedKeys.$(0);
				remove(keyToRemove);
			}
			set(key, value);
		}
	}
}
