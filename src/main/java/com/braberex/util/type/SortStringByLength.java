/*
 * Sorting happens in the constructor on the array passed in. Longer strings are placed first
 * because compare returns 1 whenever str1 is shorter, and getSorted hands back that array.
 */
package com.braberex.util.type;

import com.braberex.std.Array;

public class SortStringByLength implements Comparator<String> {
	private Array<String> arrayToSort;
	
	public SortStringByLength(Array<String> arrayToSort) {
		this.arrayToSort = arrayToSort;
		Arrays.sort(this.arrayToSort, this);
	}
	
	public Array<String> getSorted() {
		return arrayToSort;
	}

	@Override
	public int compare(String str1, String str2) {
		if (str1.length() < str2.length()) {
			return 1;
		} else {
			return -1;
		}
	}
}
