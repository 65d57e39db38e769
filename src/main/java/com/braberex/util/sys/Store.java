/*
 * Wraps a single path string and forwards each operation on it to the FileSystem and File helpers.
 * Paths for children are built by joining with '/', and getParent splits at the last slash or
 * backslash, which lets mkdirs create missing ancestors recursively. The deletion helpers walk
 * directory trees depth first, so subdirectories are emptied before they are removed.
 */
package com.braberex.util.sys;

import com.braberex.common.WInteger;
import com.braberex.std.Array;
import com.braberex.std.Bytes;
import com.braberex.std.File;
import com.braberex.std.FileOutput;
import com.braberex.std.FileSystem;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringTools;

/**
 * Provide utility functions for using a file system.
 * 
 *
 */
public class Store {

	/**
	 * Path as given, relative or absolute; every operation passes it on unchanged.
	 */
	private String file;

	public static Store newStore(String file) 
	{
		Store obj = new Store();
		obj.file = file;
		return obj;
	}

	public String[] list()
	{
		return FileSystem.readDirectory(file);
	}
	
	public void mkdirs()
	{
		Store parent = getParent();
		// Stops recursing when the parent resolves to this same path, such as a root, so the
		// recursion ends.
		if (!parent.exists() && !parent.getFile().equals(file)) {
			parent.mkdirs();
		}
		if (!exists()) {
			FileSystem.createDirectory(file);
		}
	}
	
	public void write(String content)
	{
		File.saveContent(file, content);
	}

	public void writeBinary(Bytes content)
	{
		File.saveBytes(file, content);
	}

	public Bytes readBinary()
	{
		return File.getBytes(file);
	}

	public void append(String content)
	{
		// Opens the file for appending, writes, flushes and closes on each call, so no handle
		// stays open between appends.
		FileOutput output = File.append(file, true);
		output.writeString(content);
		output.flush();
		output.close();
	}

	public String read()
	{
		return File.getContent(file);
	}
	
	public static Store newStoreWithParent(Store parent, String name)
	{
		// Joins with '/' whatever separator the parent path uses.
		return Store.newStore(parent.getFile() + '/' + name);
	}
	
	public String getFile() {
		return file;
	}
	
	public boolean exists()
	{
		return FileSystem.exists(file);
	}

	public static String getCurrentPath()
	{
		return FileSystem.fullPath(".");
	}

	public Store getParent()
	{
		// Falls back to the raw path when fullPath returns null. With "/data/a/b.txt" the later of
		// the two separators gives "/data/a", and a path with no separator gives ".".
		String path = FileSystem.fullPath(file);
		if (path == null) {
			path = file;
		}
		int barPos = WInteger.max(path.lastIndexOf("/"), path.lastIndexOf("\\"));
		if (barPos < 0) {
			return Store.newStore(".");
		} else {
			return Store.newStore(Std.substr(path, 0, barPos));
		}
	}
	
	public void copyTo(Store store) 
	{
		// Reads the whole source into memory before writing it.
		store.writeBinary(this.readBinary());
	}
	
	public void moveTo(Store store) 
	{
		FileSystem.rename(this.file, store.getFile());
	}
	
	public void delete()
	{		
		if (FileSystem.isDirectory(this.file)){
			FileSystem.deleteDirectory(this.file);
		}else {
			FileSystem.deleteFile(this.file);
		}
	}
	
	public void deleteFolderContents()
	{
		// Keeps the folder itself and deletes only what is inside it.
		if (!exists() ) return;
		if (FileSystem.isDirectory(this.getFile())) {
			String[] filesArray = this.list();
			for(int i=0; i < filesArray.length;i++)
			{
				// Skips the self and parent entries if the listing returns them, which would
				// otherwise recurse forever or climb out of the tree.
				if (filesArray[i].equals(".") || filesArray[i].equals("..")) continue;
				Store aux = Store.newStoreWithParent(this,filesArray[i]);
				if (FileSystem.isDirectory(aux.getFile())){
					aux.deleteFolderContents();
					FileSystem.deleteDirectory(aux.getFile());
				}else {
					FileSystem.deleteFile(aux.getFile());	
				}
				
			}
		}
	}
	
    /**
     * Deletes the files of a directory tree whose names end with any of the endings provided
     * (all files if endings is null), then deletes each directory left empty.
     * @param path the directory path to be deleted
     * @param endings the endings of the files to be deleted, or null for all files
     */
	public static void deleteDirectory(String path, Array<String> endings) {
		if (path == null || !FileSystem.exists(path)) return;
		String fullPath = FileSystem.fullPath(path);
		String[] files = FileSystem.readDirectory(path);
		for (int i = 0; i < files.length; i++) {
			String file = files[i];
			// Children are addressed through the resolved full path so that recursion works from a
			// relative start.
			String filePath = fullPath + '/' + file;
			if (FileSystem.isDirectory(filePath)) {
				deleteDirectory(filePath, endings);
			} else {
				if (endings != null ) {
					Iterator iterator = endings.iterator();
					while (iterator.hasNext()) {
						// Each ending is tested in turn against the whole path.
						if (StringTools.endsWith(filePath, (String) iterator.next())) {
							FileSystem.deleteFile(filePath);
						}
					}
				} else {
					FileSystem.deleteFile(filePath);
				}
			}
		}
		// Lists the directory again, so it is removed only if nothing is left; a file that matches
		// no ending keeps it and its ancestors.
		String[] auxFiles = FileSystem.readDirectory(path);
		if (auxFiles.length == 0) {
			FileSystem.deleteDirectory(path);
		}
	}

}
