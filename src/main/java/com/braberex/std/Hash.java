package com.braberex.std;

import java.util.Hashtable;

/**
 * Usage:
 * Hash<Integer> hashtable = new Hash<Integer>();
 * hashtable.set("key1", new Integer(1));
 * int value = hashtable.get("key1");
 */
public class Hash<T> {
	/**
	 * Hashtable rejects null keys and null values, so set with a null value and get or exists with
	 * a null key throw NullPointerException.
	 */
	private java.util.Hashtable javaHashtable;

	public Hash() {
		javaHashtable = new java.util.Hashtable();
	}

	/**
	 * The given table is wrapped, not copied, so changes through either side show in both. Null
	 * gives an empty table.
	 */
	public Hash(java.util.Hashtable javaHashtable) {
		if (javaHashtable == null) {
			javaHashtable = new java.util.Hashtable();
		}
		this.javaHashtable = javaHashtable;
	}

	public T get(String key) {
		return (T) javaHashtable.get(key);
	}

	public void set(String key, T value) {
		javaHashtable.put(key, value);
	}

	/**
	 * Remove an instance with a key @key from the hashtable.
	 * @param key Key of the instance to be removed
	 * @return true only if a non-null value was removed
	 */
	public boolean remove(String key) {
		return javaHashtable.remove(key) != null;
	}

	/**
	 * Return true only if the given key exists in the hashtable.
	 * @param key Key to look up
	 * @return true only if the key exists in the hashtable
	 */
	public boolean exists(String key) {
		return javaHashtable.containsKey(key);
	}

	/**
	 * Return an Iterator which iterates the keys of Hash
	 */
	public Iterator<String> keys() {
		return new Iterator(javaHashtable.keys());
	}

	///////////////////////
	//$ Hash extra methods
	///////////////////////

	public Hash<T> clone$() {
		// Shallow copy: the table is new but its keys and values are shared.
		return new Hash((java.util.Hashtable) javaHashtable.clone());
	}

	public void clear$() {
		javaHashtable.clear();
	}

	public void putAll$(Hash<T> instance) {
		javaHashtable.putAll(instance.javaHashtable);
	}

	public boolean isEmpty$() {
		return (javaHashtable.size() == 0);
	}

	///////////////////
	//$ Java API
	///////////////////

	public java.util.Hashtable getJavaHashtable() {
		return javaHashtable;
	}
}
