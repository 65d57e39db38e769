/*
 * A list of integers built on Vector<Integer> with JavaScript-style calls. Every sort entry point
 * runs the same ascending insertion sort, whatever comparator is passed.
 */
package com.braberex.std;

import java.util.Comparator;
import java.util.Vector;

public class ArrayInt extends Vector<Integer> {
	
	/**
	 * Each element from index 1 is shifted left past larger predecessors, so equal values keep
	 * their order. For example, [3,1,2] becomes [1,3,2] and then [1,2,3].
	 */
	private void sort() {
		// Sort the vector of integers (Insertion sort)
		for (int i = 1; i < length(); i++) {
			int j = i, value = get(i); 
			while ((j > 0) && (get(j - 1) > value)) {
				set(j, get(j - 1));
				j--;
			}
			set(j, value);
		}
	}
	
	@Override
	public void sort(Comparator c) {
		sort();
	}
	
	public void sort$() {
		sort();
	}
	
	public void sort$(Comparator c) {
		sort();
	}
	
	public void insert(int pos, int x) {
		insertElementAt(x, pos);
	}
	
	public ArrayInt splice(int pos, int len) {
		ArrayInt temp = new ArrayInt();
		temp.setSize(len);
		for(int i = 0; i < len; i++)
			temp.set(i, get(i + pos));
		removeRange(pos, pos + len);
		return temp;
	}
	
	public int length() {
		return size();
	}
	
	public int $(int i) {
		return get(i).intValue();
	}
	
	public void $(int i, int s) {
		if (i == size())
			setSize(i + 1);
		set(i, s);
	}
	
	public ArrayInt concat(ArrayInt a) {
		ArrayInt w = (ArrayInt)clone();
		w.addAll(a);
		return w;
	}

	public void push(int x) {
		add(x);
	}
	
	public int pop() {
		return remove(size() - 1).intValue();
	}
	
	@Override
	public String toString() {
		String ret = "";
		for (int i = 0; i < length(); i++) {
			ret += "i[" + i + "]: " + get(i);
			if (i < length() - 1) ret += "\n";
		}
		return ret;
	}
}
