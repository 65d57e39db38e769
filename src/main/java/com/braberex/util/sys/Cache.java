package com.braberex.util.sys;

import com.braberex.std.Bytes;

/**
 * A store of byte values by key (StoreCache keeps them as files).
 */
public interface Cache
{
	/**
	 * SharedVariables stores UTF-8 text here and decodes what get returns.
	 */
	public void set(String key, Bytes value);

	/**
	 * Returns the value, or null when there is none.
	 */
	public Bytes get(String key);

	public void delete(String key);

	public void deleteAll();
}
