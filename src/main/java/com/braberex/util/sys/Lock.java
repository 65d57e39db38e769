package com.braberex.util.sys;

/**
 * A lock.
 * After obtain a lock and for various operations must be called {@link #release()} to release the
 * lock.
 * 
 *
 */
public interface Lock {

	/**
	 * Release a lock that was obtained using {@link LockProvider#getLock(String)}
	 */
	public void release();
	
}
