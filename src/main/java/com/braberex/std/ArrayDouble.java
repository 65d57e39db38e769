/*
 * A list of doubles built directly on Vector<Double>. It gives the same JavaScript-style calls as
 * Array, but reads unbox to primitive double.
 */
package com.braberex.std;

import java.util.Vector;

public class ArrayDouble extends Vector<Double> {
	
	public void insert(int pos, double x) {
		insertElementAt(x, pos);
	}
	
	/**
	 * Copies len elements from pos into a new list, then removes that range from this one. If
	 * pos+len runs past the end, get throws before anything is removed.
	 */
	public ArrayDouble splice(int pos, int len) {
		ArrayDouble temp = new ArrayDouble();
		temp.setSize(len);
		for(int i = 0; i < len; i++)
			temp.set(i, get(i + pos));
		removeRange(pos, pos + len);
		return temp;
	}
	
	public int length() {
		return size();
	}
	
	public double $(int i) {
		return get(i).doubleValue();
	}
	
	public void $(int i, double s) {
		if (i == size())
			setSize(i + 1);
		set(i, s);
	}
	
	public ArrayDouble concat(ArrayDouble a) {
		ArrayDouble w = (ArrayDouble)clone();
		w.addAll(a);
		return w;
	}

	public void push(double x) {
		add(x);
	}
	
	public double pop() {
		return remove(size() - 1).doubleValue();
	}
	
	/**
	 * Unboxes the elements into a new primitive array of the same length.
	 */
	public static double [] toSystemArray$(ArrayDouble a) {
		double [] r = new double[a.length()];
		for (int i = 0; i < a.length(); i++) {
			r[i] = a.$(i);
		}
		return r;
	}
}
