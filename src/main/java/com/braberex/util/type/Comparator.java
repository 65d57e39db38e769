/*
 * Orders two values for Arrays.sort; a positive result places v1 after v2.
 */
package com.braberex.util.type;

public interface Comparator<T> {
	public int compare(T v1, T v2);
}
