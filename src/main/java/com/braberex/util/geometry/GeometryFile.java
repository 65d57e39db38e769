/*
 * Wraps a decoded JSON hash whose top-level arrays hold elements, constraints, displays and
 * handwriting, and gives index-based reading, appending and removal on them. Every accessor looks
 * its array up in the hash again, so changes made through one call show up in the next. The length
 * getters return 0 when an array is absent. The get and add methods use the array directly, so
 * they need its key present, as newGeometryFile ensures. isGeometryFile is a static check on a raw
 * string and does not use an instance.
 */
package com.braberex.util.geometry;

import com.braberex.std.Array;
import com.braberex.util.json.JSon;
import com.braberex.util.type.HashUtils;

/**
 * Selected fields of a geometry file.
 */
public class GeometryFile {
	
	public static final String ELEMENTS = "elements";
	public static final String CONSTRAINTS = "constraints";
	public static final String DISPLAYS = "displays";
	public static final String HANDWRITING = "handwriting";
	
	/**
	 * Shared state for every method here; appends and removals mutate the arrays inside this hash
	 * in place.
	 */
	public com.braberex.std.Hash<Object> data;
	
	public GeometryFile(com.braberex.std.Hash<Object> data) {
		this.data = data;
	}
	
	public static GeometryFile readJSON(String s) {
		return new GeometryFile(JSon.getHash(JSon.decode(s)));
	}
	
	public static GeometryFile newGeometryFile() {
		// Creates all four keys as empty arrays, so the get and add methods can be called on a new
		// file without a null array.
		com.braberex.std.Hash<Object> data = new com.braberex.std.Hash<Object>();
		data.set(ELEMENTS, new com.braberex.std.Array<Object>());
		data.set(CONSTRAINTS, new com.braberex.std.Array<Object>());
		data.set(DISPLAYS, new com.braberex.std.Array<Object>());
		data.set(HANDWRITING, new com.braberex.std.Array<Object>());
		return new GeometryFile(data);
	}
	
	public String toJSON() {
		return JSon.encode(data);
	}
	
	/*****ELEMENTS*****/
	
	private Array<Object> getElements() {
		return JSon.getArray(data.get(ELEMENTS));
	}
	
	public int getElementsLength() {
		Array<Object> elements = getElements();
		return elements == null ? 0 : elements.length();
	}
	
	@SuppressWarnings("unchecked")
	public GeometryElement getElement(int i) {
		// The cast requires each stored element entry to already be a Hash; any other value throws
		// ClassCastException.
		return new GeometryElement((com.braberex.std.Hash<Object>) getElements().$(i));
	}
	
	public void addElement(GeometryElement el) {
		getElements().push(el.data);
	}
	
	/*****DISPLAYS*****/

	private Array<Object> getDisplays() {
		return JSon.getArray(data.get(DISPLAYS));
	}
	
	public int getDisplaysLength() {
		Array<Object> displays = getDisplays();
		return displays == null ? 0 : displays.length();
	}
	
	public GeometryDisplay newDisplay() {
		getDisplays().push(new com.braberex.std.Hash<Object>());
		// Returns the hash just pushed: with 2 displays, the push makes the length 3 and
		// getDisplay(2) wraps the new entry.
		return getDisplay(getDisplaysLength() - 1);
	}
	
	public GeometryDisplay getDisplay(int i) {
		return new GeometryDisplay(JSon.getHash(getDisplays().$(i)));
	}
	
	public GeometryDisplay getDisplayById(String id) {
	    for (int i = 0; i < getDisplaysLength(); i++) {
	        GeometryDisplay display = getDisplay(i);
	        // Calling equals on id means a null id throws. The first display in index order whose
	        // "id" matches is returned, or null when none does.
	        if (id.equals(display.getProperty("id"))) {
	            return display;
	        }
	    }
	    return null;
	}
	
	
	/*****CONSTRAINTS*****/
	
	private Array<Object> getConstraints() {
		return JSon.getArray(data.get(CONSTRAINTS));
	}
	
	public int getConstraintsLength() {
		return getConstraints() == null ? 0 : getConstraints().length();
	}
	
	public void addConstraint(GeometryConstraint constraint) {
		getConstraints().push(constraint.data);
	}
	
	public GeometryConstraint getGeometryConstraint(int i) {
		return new GeometryConstraint(JSon.getHash(getConstraints().$(i)));
	}

	public void removeDisplay(int displayIndex) {
		// An index outside the range is ignored: with 3 displays, -1 or 3 does nothing. This also
		// covers an absent array, whose length reads as 0.
		if (displayIndex < 0 || displayIndex >= getDisplaysLength()) {
			return;
		}
		// Removing one entry shifts the later displays down by one, so any index held for them is
		// off by one afterwards.
		getDisplays().splice(displayIndex, 1);
	}

	public void deleteElement(int elementIndex) {
		if (elementIndex < 0 || elementIndex >= getElementsLength()) {
			return;
		}
		getElements().splice(elementIndex, 1);
	}

	public void addHandwriting(GeometryHandwriting handwriting) {
		getHandwritings().push(handwriting.data);
	}
	
	/*****HANDWRITING*****/
	
	private Array<Object> getHandwritings() {
		return JSon.getArray(data.get(HANDWRITING));
	}
	
	public int getHandwritingsLength() {
		Array<Object> handwritings = getHandwritings();
		return handwritings == null? 0: handwritings.length();
	}
	
	public GeometryHandwriting getGeometryHandwriting(int i) {
		return new GeometryHandwriting(JSon.getHash(getHandwritings().$(i)));
	}
	
	/**
	 * Checks if a given string represents a geometry file.
	 * 
	 * @return <code>true</code> if the string represents a geometry file, <code>false</code> otherwise.
	 */
	public static boolean isGeometryFile(String s) {
		boolean isGeometryFile = true;
		try {
			// Cheap rejection before decoding: the text must pass the JSON check and contain both
			// braces, so strings without an object are refused early.
			if (!JSon.isJson(s) || !(s.indexOf("{") != -1 && s.indexOf("}") != -1)) {
				return false;
			}
			com.braberex.std.Hash<Object> data = JSon.getHash(JSon.decode(s));
			if (data == null) {
				return false;
			}
			// A geometry file must contain at least one of the known top-level keys.
			isGeometryFile = false;
			String[] keys = new String[] {ELEMENTS, CONSTRAINTS, DISPLAYS, HANDWRITING};
			for (String key : keys) {
				// A single known key is enough, whatever its value: {"displays":[]} gives true and
				// {} gives false.
				isGeometryFile |= HashUtils.exists(data, key);
			}
		} catch (Throwable t) {
			// Any exception or error thrown while decoding or checking counts as not a geometry
			// file.
			isGeometryFile = false;
		}
		return isGeometryFile;
	}
}
