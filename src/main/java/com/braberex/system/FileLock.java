package com.braberex.system;

import java.io.File;
import java.io.IOException;
import java.util.Random;

/**
 * This is a Java implementation of FileLock using File.createNewFile as atomic operation.
 * 
 */
public class FileLock {

	private File file;
	
	private FileLock(File file) {
		this.file = file;
	}
	
	/**
	 * It acquires a lock for the file <tt>filename</tt>. It blocks until the lock is acquired or
	 * the timeout is reached.
	 * 
	 * @param filename The file name to acquire the lock for. A special file "filename.lock" is used.
	 * @param wait How long to wait (maximum) to retry to acquire the lock after trying to obtain the lock.
	 * @param remaining How long to keep trying to acquire the lock before throwing an error.
	 */
	public synchronized static FileLock getLock(String filename, int wait, int remaining) {
		// startwait is read before any sleeping. actualwait below therefore counts this attempt's
		// sleep plus its file checks.
		long startwait = System.currentTimeMillis();
		File file = new File(filename + ".lock");
		// lastModified returns 0 for a missing file: then there is no lock to remove, and a delete
		// could remove one another process has just created.
		long modified = file.lastModified();
		if (modified != 0 && modified + 10000 < startwait) {
			// forcefully remove the file.
			// Lock files older than 10s are considered stale.
			file.delete();
		}
		boolean gotLock = false;
		try {
			// createNewFile is atomic, so only one caller gets true for the same path.
			gotLock = file.createNewFile();
		}
		catch (IOException e) {
			// ignore the error and get the lock error.
			gotLock = false;
		}
		if (gotLock) {
			return new FileLock(file);	
		}
		else {
			// A lock that is free is taken even when remaining is already negative. Only a busy
			// lock leads to the timeout.
			if (remaining < 0) {
				// give up
				throw new Error("Timeout acquiring lock for file \"" + filename + "\".");					
			}
			// wait must be positive, because nextInt(0) throws IllegalArgumentException. With
			// wait=50 the sleep is 1..100 ms. Waiting releases the class monitor, so other threads
			// can call getLock or release in the meantime.
			try {
				// wait another 1..2*wait ms
				FileLock.class.wait(new Random().nextInt(2*wait) + 1);
			}
			catch (InterruptedException ie) {
				// just ignore and try again
			}
			int actualwait = (int) (System.currentTimeMillis() - startwait);
			// Each retry adds a stack frame until the lock is taken or remaining runs out.
			return getLock(filename, wait, remaining - actualwait);
		}
		
	}
	
	/**
	 * Removes the associated lock file.
	 */
	public void release() {
		// Uses the same monitor as getLock, so a deletion never interleaves with a lock attempt in
		// this JVM.
		synchronized(FileLock.class) {
			file.delete();
		}
	}
}
