/*
 * Maps string ids to form fields and reads or writes their values as string hashes. getValues
 * returns one entry per registered field. setValues skips ids with no registered field and leaves
 * fields not named in the input unchanged.
 */
package com.braberex.util.ui.controller;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.ui.component.Field;

public class FormController
{
	private Hash<Field> fields;


	public FormController()
	{
		this.fields = new Hash<Field>();
	}

	public void addField(String id, Field field)
	{
		fields.set(id, field);
	}

	public Hash<String> getValues()
	{
		Hash<String> values = new Hash<String>();
		Iterator<String> keys = fields.keys();

		while (keys.hasNext())
		{
			String key = keys.next();
			values.set(key, fields.get(key).getValue());
		}

		return values;
	}

	public void setValues(Hash<String> values)
	{
		Iterator<String> keys = values.keys();

		while (keys.hasNext())
		{
			String key = keys.next();
			Field f = fields.get(key);
			if (f != null) f.setValue(values.get(key));
		}
	}
}
