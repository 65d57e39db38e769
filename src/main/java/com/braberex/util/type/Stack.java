/*
 * Last-in-first-out stack on an Array with a separate size count; top reads index size-1, and pop
 * does nothing when the stack is empty.
 */
package com.braberex.util.type;

import com.braberex.std.Array;

public class Stack<T> {
	private Array<T> array = new Array<T>();
	private int size = 0;
	
	public Stack() {
	}
	
	public T top() {
		return this.array.$(size - 1);
	}
	
	public void pop() {
		if (size > 0) {
			--size;
			this.array.pop();
		}
	}
	
	public void push(T x) {
		this.array.push(x);
		++size;
	}
	
	public boolean empty() {
		return size == 0;
	}
}
