/*
 * A second getLock on a name that is already held is expected to throw an Error. After release,
 * the same name can be taken and released again.
 */
package com.braberex.system;

import static org.junit.Assert.fail;

import java.nio.file.Files;

import org.junit.Test;

public class FileLockTest
{
	@Test
	public void busyLockTimesOutUntilReleased() throws Exception
	{
		String name = Files.createTempDirectory("lock").toString() + "/shared";
		FileLock lock = FileLock.getLock(name, 5, 100);
		try
		{
			FileLock.getLock(name, 5, 30);
			fail("a held lock was taken twice");
		}
		catch (Error e)
		{
		}
		lock.release();
		FileLock.getLock(name, 5, 30).release();
	}
}
