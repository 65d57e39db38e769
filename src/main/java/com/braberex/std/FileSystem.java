/*
 * Static wrappers over java.io.File that list, create, rename, delete and test paths. Only rename
 * throws on failure. The create and delete calls ignore the boolean result of the underlying
 * operation.
 */
package com.braberex.std;

public class FileSystem {
	public static String [] readDirectory(String path) {
		// list returns null when the path is not a readable directory.
		return new java.io.File(path).list();
	}
	
	public static void createDirectory(String path) {
		// mkdir creates only the last path element, and does nothing if its parent is missing.
		new java.io.File(path).mkdir();		
	}

	public static boolean exists(String path) {
        return new java.io.File(path).exists();
	}

	/**
	 * Returns null for a missing path instead of resolving it.
	 */
	public static String fullPath(String relPath) {
        java.io.File file = new java.io.File(relPath);
        if(!file.exists()) {
              return null;
        }
        return file.getAbsolutePath();
	}

	public static void rename(String path, String newPath) {
	  java.io.File file = new java.io.File(path);
	  if(!file.renameTo(new java.io.File(newPath)))
	    throw new Error("Unable to rename \"" + path + "\" to \"" + newPath + "\".");
	}

	public static void deleteDirectory(String path) {
      java.io.File file = new java.io.File(path);
      // delete removes only an empty directory, so a non-empty one is left in place.
      if(file.exists() && file.isDirectory())
        file.delete();
	}

	public static void deleteFile(String path) {
      java.io.File file = new java.io.File(path);
      if(file.exists() && !file.isDirectory())
        file.delete();
    }

	public static boolean isDirectory(String path) {
      java.io.File file = new java.io.File(path);
      return file.isDirectory();
    }
}
