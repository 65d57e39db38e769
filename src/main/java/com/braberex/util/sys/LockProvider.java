package com.braberex.util.sys;

/**
 * Provider of locks.
 * Obtain locks with the same key allows to synchronize and lock resources of the server.
 * 
 *
 */
public interface LockProvider {

	/**
	 * Obtain a lock provided some id or key.
	 * @param key id or key of the lock
	 * @return a lock
	 */
	public Lock getLock(String key);
	
}
