/*
 * Reads the plain-text header of a Type 1 font (everything before "currentfile eexec") and pulls
 * out its FullName and version entries. Call load before getName or getVersion.
 */
package com.braberex.util.graphics.type1;

import com.braberex.std.Bytes;
import com.braberex.util.graphics.ttf.TrueTypeTools;

public class Type1Format
{
	private String header;
	private String name;
	private String version;
	
	public void load(Bytes bytes)
	{
		String data = TrueTypeTools.bytes2string(bytes.getData(), 0, bytes.length(), 1);
		int i = data.indexOf("currentfile eexec");
		this.header = data.substring(0, i);
		this.name = getString("FullName");
		this.version = getString("version");
	}
	
	/**
	 * 
	 * @return FullName of a font (human-readable)
	 */
	public String getName()
	{
		return name;
	}

	/**
	 * 
	 * @return Version number of a font (human-readable)
	 */
	public String getVersion()
	{
		return version;
	}	
	
	private String getString(String key)
	{
		// The value runs from the "(" after the key to the next ")". The +2 skips the space and
		// the parenthesis, so "/FullName (Sans Bold)" gives "Sans Bold".
		int i = header.indexOf(key + " (");
		int j = header.indexOf(")", i);
		if(i > 0 && j > 0)
			return header.substring(i + key.length() + 2, j);
		else
			return null;
	}
}
