/*
 * Static helpers for Java arrays and the project's Array and ArrayInt types: lookup, copying, CSV
 * parsing, set operations and sorting. Object searches match with equals and skip null slots.
 * insertSorted, binarySearch and intersectSorted order values with Reflect.compare and need their
 * input already sorted that way. sort passes the whole range to quicksort, which recurses around
 * the index that partition returns and rearranges the Array in place with a caller-supplied
 * Comparator.
 */
package com.braberex.util.type;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Iterator;
import com.braberex.std.Reflect;
import com.braberex.std.Std;

public class Arrays {
	private Arrays() {
	}

	/**
	 * A negative size throws NegativeArraySizeException.
	 */
	public static int[] newIntArray(int size, int defaultValue) {
		int[] array = new int[size];
		for (int i = array.length - 1; i >= 0; i--) {
			array[i] = defaultValue;
		}
		return array;
	}

	public static <T>boolean isNotEmpty(T[] array) {
		return array != null && array.length > 0;
	}

	/**
	 * An in-range null element is returned as null and is not replaced by defaultValue.
	 */
	public static <T>T getOrDefault(T[] array, int index, T defaultValue) {
		if (array != null) {
			if (index >= 0 && index < array.length) {
				return array[index];
			}
		}
		return defaultValue;
	}



	/**
	 * equals is called on the element, so null slots are skipped and, under the usual equals
	 * contract, a null value is never found.
	 */
	public static <T>int indexOfElement(Array<T> array, T value) {
		int l = array.length();
		for (int i = 0; i < l; ++i)
			if (array.$(i) != null && array.$(i).equals(value))
				return i;
		return -1;
	}

	public static <T>Array<T> fromIterator(Iterator<T> it) {
		Array<T> r = new Array<T>();
		while (it.hasNext()) {
			r.push(it.next());
		}
		return r;
	}

	/**
	 * Trims every comma-separated piece and drops the empty ones, so " a, ,b," gives ["a","b"].
	 */
	public static Array<String> fromCSV(String list) {
		Array<String> r = Std.split(list, ",");
		int i = 0;
		while (i < r.length()) {
			String str = r.$(i).trim();
			if (str.length() > 0) {
				r.$(i, str);
				++i;
			} else {
				// i does not advance here because splice shifts the next piece into slot i.
				r.splice(i, 1);
			}
		}
		return r;
	}

	public static ArrayInt toIntArray(Array<String> a) {
		ArrayInt arr = new ArrayInt();
		Iterator<String> it = a.iterator();
		while (it.hasNext()) {
			arr.push(Std.parseInt(it.next()));
		}
		return arr;
	}

	public static int[] arrayIntToSystemArray(ArrayInt intarray) {
		int[] result = new int[intarray.length()];
		for (int i = 0; i < intarray.length(); i++) {
			result[i] = intarray.$(i);
		}
		return result;
	}

	public static <T>boolean contains(Array<T> a, T elem) {
		return indexOfElement(a, elem) >= 0;
	}

	public static <T>int indexOfElementArray(T[] a, Object value) {
		for (int i=0; i < a.length; i++) {
			if (a[i] != null)
				if (a[i].equals(value))
					return i;
		}
		return -1;
	}

	public static int indexOfElementInt(int[] a, int value) {
		for (int i=0; i < a.length; i++) {
			if (a[i] == value)
				return i;
		}
		return -1;
	}

	public static <T>boolean containsArray(T[] a, Object value) {
		return indexOfElementArray(a, value) >= 0;
	}

	public static boolean containsInt(int[] a, int value) {
		return indexOfElementInt(a, value) >= 0;
	}


	public static <T>void clear(Array<T> a) {
		for(int i = a.length() - 1 ; i >= 0 ; i-- ) {
			a.remove(a.$(i));
		}
	}

	/**
	 * An empty array gives max_idx -1, so nothing happens.
	 */
	public static <T>void sort(Array<T> a, Comparator<T> c) {
		quicksort(a, 0, a.length() - 1, c);
	}

	public static <T>void insertSorted(Array<T> a, T el) {
		insertSortedImpl(a, el, false);
	}

	public static <T>void insertSortedSet(Array<T> a, T el) {
		insertSortedImpl(a, el, true);
	}

	/**
	 * Example: inserting 4 into [1,3,5] gives k=1 (3<4, so i=2), then k=2 (5>4, so j=2), so 4 goes
	 * in at index 2.
	 */
	protected static <T>void insertSortedImpl(Array<T> a, T el, boolean unique) {
		int i = 0;
		int j = a.length();

		while (i < j) {
			int k = (j + i) / 2;
			int cmp_res = Reflect.compare(a.$(k), el);
			// On a match a set insert is skipped; otherwise i = j = k stops the loop and el goes
			// just before the equal element.
			if (cmp_res == 0) {
				if (unique)
					return;
				else
					i = j = k;
			} else if (cmp_res < 0) {
				i = k + 1;
			} else {
				j = k;
			}
		}
		a.insert(i, el);
	}

	/**
	 * If several elements are equal, this may return the index of any one of them.
	 */
	public static <T>int binarySearch(Array<T> a, T el) {
		int i = 0;
		int j = a.length();

		while (i < j) {
			int k = (i + j) / 2;
			int cmp_res = Reflect.compare(a.$(k), el);
			if (cmp_res == 0) {
				return k;
			} else if (cmp_res < 0) {
				i = k + 1;
			} else {
				j = k;
			}
		}
		return -1;
	}

	public static <T>Array<T> copyArray(Array<T> a) {
		Array<T> r = new Array();
		Iterator<T> it = a.iterator();
		while (it.hasNext()) {
			r.push(it.next());
		}
		return r;
	}

	public static <T>void addAll(Array<T> to, Array<T> from) {
		Iterator<T> it = from.iterator();
		while (it.hasNext()) {
			to.push(it.next());
		}
	}

	public static <T>void quicksort(Array<T> a, int min_idx, int max_idx, Comparator<T> c) {
		if (min_idx < max_idx) {
			int pivot_idx = partition(a, min_idx, max_idx, c);
			quicksort(a, min_idx, pivot_idx - 1, c);
			quicksort(a, pivot_idx + 1, max_idx, c);
		}
	}

	/**
	 * The last element is the pivot; firstHigh marks the end of the block of elements that c
	 * places before it (c.compare(pivot, x) > 0).
	 */
	public static <T>int partition(Array<T> a, int min_idx, int max_idx, Comparator<T> c) {
		T pivotVal = a.$(max_idx);
		int firstHigh = min_idx - 1;
		int i;

		for (i = min_idx ; i < max_idx ; i++) {
			if (c.compare(pivotVal, a.$(i)) > 0) {
				firstHigh++;
				if (firstHigh != i) {
					T val = a.$(firstHigh);
					a.$(firstHigh, a.$(i));
					a.$(i, val);
				}
			}
		}

		// Example with natural order on [3,1,2]: 1 swaps to the front ([1,3,2]) and firstHigh
		// becomes 0. Then 3 > 2 swaps slots 1 and 2, giving [1,2,3] and returning pivot index 1.
		if (c.compare(a.$(firstHigh + 1), a.$(max_idx)) > 0) {
			T val = a.$(firstHigh + 1);
			a.$(firstHigh + 1, a.$(max_idx));
			a.$(max_idx, val);
		}
		return firstHigh + 1;
	}

	public static <T>T firstElement(Array<T> a) {
		return a.$(0);
	}

	public static <T>T lastElement(Array<T> a) {
		return a.$(a.length() - 1);
	}

	/**
	 * [1,2,4] and [2,3,4] give [2,4]. A null side yields a copy of the other array, or null if
	 * both are null.
	 */
	public static <T>Array<T> intersectSorted(Array<T> a1, Array<T> a2) {
		if (a1 == null) {
			return a2 == null ? null : copyArray(a2);
		}

		if (a2 == null) {
			return copyArray(a1);
		}

		Array<T> r = new Array();
		int i = 0, j = 0;
		while (i < a1.length() && j < a2.length()) {
			int cmp = Reflect.compare(a1.$(i), a2.$(j));
			if (cmp == 0) {
				r.push(a1.$(i));
				i++;
				j++;
			} else if (cmp < 0) {
				i++;
			} else {
				j++;
			}
		}

		return r;
	}

	/**
	 * Keeps a1's order and duplicates. A null a1 gives an empty Array and a null a2 gives a copy
	 * of a1.
	 */
	public static <T>Array<T> difference(Array<T> a1, Array<T> a2) {
		Array<T> r;

		r = new Array();
		if (a1 == null)
			return r;
		if (a2 == null)
			return copyArray(a1);

		Iterator<T> it = a1.iterator();
		while (it.hasNext()) {
			T val = it.next();
			if (indexOfElement(a2, val) < 0) {
				r.push(val);
			}
		}
		return r;
	}

	/**
	 * Copies into the first array any element of the second array that is not already in it.
	 */
	public static <T>void arrayUnion(Array<T> dest, Array<T> add) {
		Iterator<T> it_add = add.iterator();
		while (it_add.hasNext()) {
			T val = it_add.next();
			if (!dest.contains$(val))
				dest.push(val);
		}
	}

	/**
	 * Returns whether two arrays of the same size have the same set of values.
	 */
	public static <T>boolean equalAsSets(Array<T> a1, Array<T> a2) {
		// Checks that every a2 value is in a1 and every a1 value is in a2, so duplicates cannot
		// make unequal sets pass.
		if (a1 == null || a2 == null)
			return a1 == a2;   // both of them null.
		// Lengths must match, so [1,1,2] and [1,2] are unequal even though they hold the same
		// values.
		if (a1.length() != a2.length())
			return false;

		Iterator<T> it = a2.iterator();
		while (it.hasNext()) {
			T val = it.next();
			if (!a1.contains$(val))
				return false;
		}
		it = a1.iterator();
		while (it.hasNext()) {
			if (!a2.contains$(it.next()))
				return false;
		}
		return true;
	}
}
