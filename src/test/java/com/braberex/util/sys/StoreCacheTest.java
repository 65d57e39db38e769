/*
 * Checks that a StoreCache stores, returns and deletes byte values by key. This covers deleting
 * one key and deleting all keys.
 */
package com.braberex.util.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.braberex.std.Bytes;

import java.nio.file.Files;

import org.junit.Test;

public class StoreCacheTest
{
	@Test
	public void keepsValuesByKey() throws Exception
	{
		// The images subfolder under the fresh temporary directory is not created by the test
		// itself.
		Cache cache = new StoreCache(Files.createTempDirectory("cache").toString() + "/images");
		cache.set("k1", Bytes.ofString("v1"));
		cache.set("k2", Bytes.ofString("v2"));
		assertEquals("v1", cache.get("k1").toString());
		cache.delete("k1");
		// After deletion, get returns null rather than failing.
		assertNull(cache.get("k1"));
		cache.deleteAll();
		assertNull(cache.get("k2"));
	}
}
