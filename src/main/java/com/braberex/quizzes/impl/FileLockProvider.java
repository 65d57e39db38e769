package com.braberex.quizzes.impl;

import com.braberex.system.FileLock;
import com.braberex.system.Storage;
import com.braberex.util.sys.Lock;
import com.braberex.util.sys.LockProvider;

/**
 * Locks as files "key.lock" in a folder, through system.FileLock.
 */
public class FileLockProvider implements LockProvider {

	/**
	 * Milliseconds between attempts (on average).
	 */
	public static final int WAIT = 50;
	/**
	 * Milliseconds to keep trying; longer than the 10 s after which FileLock removes a stale lock.
	 */
	public static final int TIMEOUT = 15000;

	/**
	 * Root folder of the lock paths; each key is a path inside it.
	 */
	private Storage folder;

	public FileLockProvider(String folder) {
		this.folder = Storage.newStorage(folder);
		// Created on first use, so the lock files can be written into it.
		if (!this.folder.exists())
			this.folder.mkdirs();
	}

	public Lock getLock(String key) {
		// Blocks here, retrying about every WAIT ms for up to TIMEOUT ms; the returned Lock only
		// forwards release.
		final FileLock lock = FileLock.getLock(Storage.newStorageWithParent(folder, key).toString(), WAIT, TIMEOUT);
		return new Lock() {
			public void release() {
				lock.release();
			}
		};
	}
}
