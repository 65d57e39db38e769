/*
 * Adapts either a java.util.Iterator or an Enumeration to one iterator type; an instance built
 * with no argument is empty, with hasNext false and next returning null.
 */
package com.braberex.std;

import java.util.Enumeration;

public class Iterator<T> implements java.util.Iterator<T>  {

	java.util.Iterator<T> javaIterator = null;
	Enumeration<T> javaEnumeration;

	public Iterator() {
	}

	public Iterator(Enumeration<T> e) {
		this.javaEnumeration = e;
	}

	public Iterator(java.util.Iterator<T> it) {
		this.javaIterator = it;
	}
	
	/**
	 * The wrapped Iterator is checked before the Enumeration; each constructor sets only one of
	 * them.
	 */
	public boolean hasNext() {
		if (javaIterator != null) {
			return javaIterator.hasNext();
		} else if (javaEnumeration != null) {
			return javaEnumeration.hasMoreElements();
		} else {
			return false;
		}
	}
	
	public T next() {
		if (javaIterator != null) {
			return javaIterator.next();
		} else if (javaEnumeration != null) {
			return javaEnumeration.nextElement();
		} else {
			return null;
		}
	}
	
	public void remove() {
		throw new Error("Not implemented!");
	}

}
