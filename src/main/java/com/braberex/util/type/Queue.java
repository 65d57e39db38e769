/*
 * First-in-first-out queue on an Array with a separate size count; pop drops the front element and
 * does nothing when the queue is empty.
 */
package com.braberex.util.type;

import com.braberex.std.Array;

public class Queue<T> {
	private Array<T> array = new Array<T>();
	private int size = 0;
	
	public T front() {
		return this.array.$(0);
	}
	
	public void pop() {
		if (size > 0) {
			--size;
			this.array.splice(0, 1); // o(n)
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
