/*
 * Exercises Store file operations in a temporary directory: write, append, read, copy, move, and
 * recursive directory deletion.
 */
package com.braberex.util.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.braberex.std.Array;

import java.nio.file.Files;

import org.junit.Test;

public class StoreTest
{
	@Test
	public void writesCopiesMovesAndDeletesFiles() throws Exception
	{
		String dir = Files.createTempDirectory("store").toString();
		Store a = Store.newStore(dir + "/sub/a.txt");
		// The sub folder does not exist yet, so it must be created before the first write.
		a.getParent().mkdirs();
		a.write("one");
		a.append(" two");
		assertEquals("one two", a.read());
		Store b = Store.newStore(dir + "/sub/b.log");
		a.copyTo(b);
		Store c = Store.newStore(dir + "/c.txt");
		// moveTo removes the source, which the next assertion checks.
		a.moveTo(c);
		assertFalse(a.exists());
		assertEquals("one two", c.read());
		Array<String> endings = new Array<String>();
		endings.push(".log");
		// At this point sub holds only b.log, since a.txt was moved out. Afterwards the whole
		// folder is gone, while c.txt outside it remains.
		Store.deleteDirectory(dir + "/sub", endings);
		assertFalse(Store.newStore(dir + "/sub").exists());
		assertTrue(c.exists());
	}
}
