/*
 * Declares a single lookup that resolves an XML entity name to an integer value.
 */
package com.braberex.util.xml;

public interface EntityResolver {

	public int resolveEntity(String name);
	
}
