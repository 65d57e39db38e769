/*
 * Keeps cached byte values as files in one folder, one file per key, each named by the key itself.
 * The constructor creates the folder if needed and throws an Error when it is still missing. set,
 * get and delete resolve a key to a child of that folder, and deleteAll empties the folder
 * recursively but keeps the folder itself.
 */
package com.braberex.util.sys;

import com.braberex.std.Bytes;
import com.braberex.std.Std;
import com.braberex.system.Storage;

public class StoreCache implements Cache
{

	private Storage cachedir;

	public StoreCache(String folder)
	{
		cachedir = Storage.newStorage(folder);
		if (!cachedir.exists()) cachedir.mkdirs();
		if (!cachedir.exists())
			throw new Error("Variable folder \"" + cachedir.toString() + "\" does not exist and can't be automatically created. Please create it with write permissions.");
	}

	public void set(String key, Bytes value)
	{
		Storage f = getItemStore(key);
		try
		{
			f.writeBinary(value.getData());
		}
		catch (Throwable t)
		{
			throw new Error("Unable to write the cache file \"" + f.toString() + "\".");
		}
	}

	public Bytes get(String key)
	{
		Storage f = getItemStore(key);
		if (f.exists())
		{
			try
			{
				return Bytes.ofData(f.readBinary());
			}
			catch (Throwable t)
			{
				Std.trace("Unable to read cache file \"" + f.toString() + "\".");
			}
		}
		// Null covers both a missing file and a failed read; read failures are only traced.
		return null;
	}

	public void deleteAll()
	{
		deleteStorageDir(cachedir);
	}

	private void deleteStorageDir(Storage store)
	{
		if (store.exists() && store.isDirectory())
		{
			String[] list = store.list();
			for (int i = 0 ;  i <list.length ; i++)
			{
				if (!list[i].equals(".") && !list[i].equals(".."))
				{
					Storage s = Storage.newStorageWithParent(store, list[i]);
					// Subdirectories are emptied first, so their own delete call comes after their
					// contents are gone.
					if (s.isDirectory())
					{
						deleteStorageDir(s);
					}

					s.delete();
				}
			}
		}
	}

	public void delete(String key)
	{
		getItemStore(key).delete();
	}

	private Storage getItemStore(String key)
	{
		return Storage.newStorageWithParent(cachedir, key);
	}
}
