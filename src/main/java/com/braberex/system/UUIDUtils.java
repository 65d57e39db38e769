/*
 * Produces random version-4 UUIDs as standard 36-character hyphenated strings.
 */
package com.braberex.system;

import java.util.UUID;

public class UUIDUtils {
	public static String generateV4()
	{
		return UUID.randomUUID().toString();
	}
}
