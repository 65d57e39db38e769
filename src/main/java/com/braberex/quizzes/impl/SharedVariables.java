package com.braberex.quizzes.impl;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.sys.Cache;
import com.braberex.util.sys.Lock;
import com.braberex.util.sys.LockProvider;

/**
 * Named string variables shared between processes, kept in the variables cache and guarded by
 * the lock provider of QuizzesImpl.
 */
public class SharedVariables {

	private LockProvider lockProvider;
	private Cache cache;
	/**
	 * The locks this object holds, by name; unlockVariable releases only those kept here.
	 */
	private Hash<Lock> locks = new Hash<Lock>();

	public SharedVariables() {
		QuizzesImpl quizzes = QuizzesImpl.getInstance();
		lockProvider = quizzes.getLockProvider();
		cache = quizzes.getVariablesCache();
	}

	/**
	 * Blocks until this object holds the variable's lock.
	 */
	public void lockVariable(String name) {
		locks.set(name, lockProvider.getLock(name));
	}

	public void unlockVariable(String name) {
		Lock lock = locks.get(name);
		// A name this object never locked, or has already unlocked, is ignored.
		if (lock != null) {
			locks.remove(name);
			lock.release();
		}
	}

	/**
	 * Returns null for a variable never set.
	 */
	public String getVariable(String name) {
		Bytes value = cache.get(name);
		return value == null ? null : value.toString();
	}

	public void setVariable(String name, String value) {
		// Stored as UTF-8 bytes; getVariable decodes them back into text.
		cache.set(name, Bytes.ofString(value));
	}
}
