/*
 * Stores XML attributes as an ordered list of names next to a name-to-value hash. Attributes can
 * then be read by position, in first-insertion order, or looked up directly by name.
 */
package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.type.Arrays;

public class Attributes
{
	private Array<String> names;
	private Hash<String> values;

	public Attributes()
	{
		names = new Array<String>();
		values = new Hash<String>();
	}

	public String getName(int index)
	{
		return names.$(index);
	}

	public String getValue(int index)
	{
		return values.get(this.getName(index));
	}

	public String getValueFromName(String name)
	{
		return values.get(name);
	}

	/**
	 * Re-adding a name that already exists keeps its first position and only replaces the value.
	 * getLength therefore counts distinct names, not calls to add.
	 */
	public void add(String name, String value)
	{
		if (Arrays.indexOfElement(names, name) == -1)
		{
			names.push(name);
		}
		values.set(name, value);
	}

	public int getLength()
	{
		return names.length();
	}
}
