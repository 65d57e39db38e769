/*
 * A generic list that wraps one Vector and offers JavaScript-style calls (push, pop, splice,
 * concat, join) along with $-suffixed helpers that map straight onto Vector methods. Every
 * instance method reads or changes that single backing vector. The Vector constructor keeps the
 * caller's vector itself, so changes through either reference show in both. concat and splice
 * build new Arrays and leave their inputs' vectors separate.
 */
package com.braberex.std;

import java.util.Vector;

public class Array<T> implements Iterable<T>{
	private Vector<T> javaVector = new Vector<T>();
	
	public Array() {
		
	}
	
	public Array(T [] javaArray) {
		for(int i = 0; i < javaArray.length; i++) {
			push(javaArray[i]);
		}
	}
	
	public Array(Vector<T> javaVector) {
		this.javaVector = javaVector;
	}
	
	public void insert(int pos, T x) {
		javaVector.insertElementAt(x, pos);
	}
	
	/**
	 * Moves len elements starting at pos into a new Array and shifts the rest down. Each pass
	 * reads index pos again because the previous removal closed the gap. For example,
	 * [a,b,c,d].splice(1,2) returns [b,c] and leaves [a,d].
	 */
	public Array<T> splice(int pos, int len) {
		Array<T> res = new Array<T>();
		res.javaVector.setSize(len);
		for(int i = 0; i < len; i++) {
			res.javaVector.set(i, javaVector.get(pos));
			javaVector.removeElementAt(pos);
		}
		return res;
	}
	
	public int length() {
		return javaVector.size();
	}
	
	public T $(int i) {
		return javaVector.get(i);
	}
	
	/**
	 * Setting index size() first grows the vector by one, so the call appends. Any larger index
	 * still throws from Vector.set.
	 */
	public void $(int i, T s) {
		if (i == javaVector.size()) {
			javaVector.setSize(i + 1);
		}
		javaVector.set(i, s);
	}
	
	public Array<T> concat(Array<T> a) {
		Array<T> res = new Array<T>();
		// Cloning keeps the result from aliasing this array's vector. The elements themselves are
		// shared.
		res.javaVector = (Vector<T>)javaVector.clone();
		res.javaVector.addAll(a.javaVector);
		return res;
	}

	/**
	 * Returns 0 every time, not the new length.
	 */
	public int push(T x) {
		javaVector.add(x);
		return 0;
	}
	
	public T pop() {
		return javaVector.remove(length() - 1);
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>(javaVector.iterator());
	}

	public void copyInto$(T[] array) {
		javaVector.copyInto(array);
	}
	
	public static <T> Array<T> fromSystemArray$(T [] javaArray) {
		return new Array<T>(javaArray);
	}

	public boolean isEmpty$() {
		return javaVector.isEmpty();
	}
	
	public T peek$() {
		return javaVector.elementAt(length() - 1);
	}

	public int indexOf$(T o) {
		return javaVector.indexOf(o);
	}
	
	public void addAll$(Array<T> o) {
		javaVector.addAll(o.javaVector);
	}
	

	
	public boolean contains$(T o) {
		return javaVector.contains(o);
	}
	
	public void clear$() {
		javaVector.clear();
	}
	
	public T lastElement$() {
		return javaVector.lastElement();
	}
	
	public T firstElement$() {
		return javaVector.firstElement();
	}
	
	public T remove$(int i) {
		return javaVector.remove(i);
	}
		
	public boolean remove(T o) {
		return javaVector.remove(o);
	}
	
	/**
	 * The separator goes only between items, so an empty array gives "" and a single item gives
	 * just that item.
	 */
	public String join(String sep) {
		StringBuf res = new StringBuf();
		for (int i = 0; i < javaVector.size(); i++) {
			if (i > 0) {
				res.add(sep);
			}
			res.add(javaVector.get(i));
		}
		return res.toString();
	}
	
	public String toString() {
		StringBuf sb = new StringBuf();
		sb.add("[");
		for (int i = 0; i < javaVector.size(); i++) {
			if (i > 0) {
				sb.add(",");
			}
			sb.add(javaVector.get(i));
		}
		sb.add("]");
		return sb.toString();
	}
}
