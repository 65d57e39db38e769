package com.braberex.util.ui.component;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;

/**
 * A vertical list whose rows are fields, each kept under an id so that all values can be read or
 * written at once.
 */
public class Form extends List {
	/**
	 * The form element.
	 */
	public static final String CLASS_FORM = "form";

	private Hash<Field> fields;

	public Form() {
		addClass(CLASS_FORM);
		fields = new Hash<Field>();
	}

	/**
	 * Adds a field to the page.
	 * 
	 * @param id
	 *            A key for the field to be stored in the form.
	 * @param label
	 *            The text to explain what that field is for.
	 * @param optional
	 *            A text informing how to fill the field.
	 * @param field
	 *            The field being added.
	 */
	public void addField(String id, String label, String optional, Field field) {
		// Without a label, the field's component becomes the row content with no leading or
		// trailing part, at indentation level 0.
		if (label == null) {
			this.addCustomItem(null, field.getComponent(), null, 0);
		} else {
			this.addItem(null, label, field.getComponent());
		}
		// Reusing an id replaces the stored field, but the earlier row stays visible in the list.
		fields.set(id, field);
	}

	/**
	 * Returns the values of all the elements in the form.
	 */
	public Hash<String> getValues() {
		Hash<String> toRet = new Hash<String>();
		Iterator<String> it = fields.keys();
		while (it.hasNext()) {
			String str = it.next();
			// Keys come only from addField, so every lookup here finds a field.
			toRet.set(str, fields.get(str).getValue());
		}
		return toRet;
	}

	/**
	 * Sets the values of the fields in the form.
	 * 
	 * @param src
	 *            The source values to fill the fields.
	 */
	public void setValues(Hash<String> src) {
		Iterator<String> it = src.keys();
		while (it.hasNext()) {
			String str = it.next();
			// Source keys with no matching field are ignored, and fields missing from the source
			// keep their current value.
			if (fields.get(str) != null) {
				fields.get(str).setValue(src.get(str));
			}
		}
	}

	/**
	 * Returns a field.
	 * 
	 * @param field
	 *            The ID set in <code>addField</code>.
	 */
	public Field getField(String field) {
		return fields.get(field);
	}

}
