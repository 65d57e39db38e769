/*
 * Holds the settings of a drawing view in a hash that round-trips through JSON: plain properties
 * keyed by the constants below, plus a styles array of per-element style hashes. Each style hash
 * is tied to an element by its ref entry. The element methods find, list, add and remove styles by
 * scanning that array in order. Style objects handed out wrap the stored hashes, so editing them
 * edits this display.
 */
package com.braberex.util.geometry;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.json.JSon;

public class GeometryDisplay {

	public static final String ID = "id";

	public static final String STYLES = "styles";

	public static final String BACKGROUND_COLOR = "background_color";
	public static final String CENTER = "center";
	public static final String HEIGHT = "height";
	public static final String WIDTH = "width";
	public static final String ASPECT_RATIO = "aspect_ratio";

	public static final String AXIS_X = "axis_x";
	public static final String AXIS_Y = "axis_y";
	public static final String AXIS_COLOR = "axis_color";
	public static final String VERTICAL_AXIS_VALUES_POSITION = "vertical_axis_values_position";
	public static final String HORIZONTAL_AXIS_VALUES_POSITION = "horizontal_axis_values_position";
	public static final String VERTICAL_AXIS_LABEL = "vertical_axis_label";
	public static final String HORIZONTAL_AXIS_LABEL = "horizontal_axis_label";
	public static final String HORIZONTAL_AXIS_STEP = "horizontal_axis_step";
	public static final String VERTICAL_AXIS_STEP = "vertical_axis_step";
	
	public static final String GRID_X = "grid_x";
	public static final String GRID_Y = "grid_y";
	public static final String GRID_SUBDIVISIONS = "grid_subdivisions";
	public static final String GRID_SUBDIVISIONS_X = "grid_subdivisions_x";
	public static final String GRID_SUBDIVISIONS_Y = "grid_subdivisions_y";
	public static final String GRID_PRIMARY_COLOR = "grid_primary_color";
	public static final String GRID_SECONDARY_COLOR = "grid_secondary_color";
	public static final String HORIZONTAL_GRID_STEP = "horizontal_grid_step";
	public static final String VERTICAL_GRID_STEP = "vertical_grid_step";

	public static final String STATS_AXIS = "stats_axis";
	
	public static final String HORIZONTAL_ORIENTATION = "horizontal_orientation";
	public static final String ABOVE = "above";
	public static final String RIGHT = "right";
	public static final String BELOW = "below";
	public static final String LEFT = "left";
	public static final String NONE = "none";
    
	public static final String CENTERED = "centered";
	public static final String BASELINE = "baseline";
	public static final String TOP = "top";
	public static final String BOTTOM = "bottom";
	public static final String AUTO = "auto";
	
	public static final String DELETE_ON_UPDATE_FILE = "delete_on_update_file";
	
	public static final String EXTERNAL = "external";
	
	/**
	 * The constructor does not copy this hash, so the caller's hash and this object share every
	 * change, and toJSON encodes it as it stands.
	 */
	public Hash<Object> data;
	
	public GeometryDisplay(Hash<Object> data) {
		this.data = data;
	}
	
	public static GeometryDisplay fromJSON(String json) {
		return new GeometryDisplay(JSon.getHash(JSon.decode(json)));
	}
	
	public String toJSON() {
		return JSon.encode(this.data);
	}
	
	public void setProperty(String key, Object value) {
		this.data.set(key, value);
	}
	
	/**
	 * Copies every key of the given hash into this display, replacing values under the same keys
	 * and leaving other keys untouched; the keys are cast to String, so they must be strings.
	 */
	public void setProperties(Hash<Object> data) {
		Iterator it = data.keys();
		while(it.hasNext()){
			String key = (String)it.next();
			this.data.set(key, data.get(key));
		}
	}
	
	public Object getProperty(String key) {
		return this.data.get(key);
	}
	
	/**
	 * Builds the full name list on each call and then searches it, so the cost grows with the
	 * number of styles.
	 */
	public boolean containsElement(String id) {
		return getElementNames().contains$(id);
	}
	
	public GeometryElementStyle getElementStyle(String id) {
		return new GeometryElementStyle(getElementStyleData(id));
	}
	
	/**
	 * Finds the first style whose ref, compared through toString, equals id, then splices that
	 * single entry out of the same styles array; the styles key must be present.
	 */
	public void deleteElement(String id){
		Array<Object> styles = (Array<Object>)this.data.get(GeometryDisplay.STYLES);
		int i = 0;
		while (i < styles.length() && !((Hash<Object>)styles.$(i)).get(GeometryElementStyle.REFER).toString().equals(id)) {
			i++;
		}
		Array<Object> stylesNew = (Array<Object>)this.data.get(GeometryDisplay.STYLES);
		int count = 1;
		stylesNew.splice(i, count);
	}
	
	/**
	 * Stamps id into the style's own hash and appends that hash, creating the styles array on
	 * first use. There is no duplicate check: styling the same id twice keeps two entries, and the
	 * lookups and deleteElement act on the first one.
	 */
	public void setElementStyle(String id, GeometryElementStyle style) {
		Hash<Object> data = style.data;
		data.set(GeometryElementStyle.REFER, id);
		if (!this.data.exists(GeometryDisplay.STYLES))
			this.data.set(GeometryDisplay.STYLES, new Array<Object>());

		((Array<Object>) this.data.get(GeometryDisplay.STYLES)).push(data);
	}
	
	/**
	 * Returns ref strings in styles order, duplicates included; when there is no styles key it
	 * returns an empty array instead of failing.
	 */
	public Array<String> getElementNames() {
		Array<Object> styles = (Array<Object>)this.data.get(GeometryDisplay.STYLES);
		if (styles == null)
			return new Array<String>();
		Array<String> elements = new Array<String>();
		for (java.util.Iterator<Object> it = styles.iterator(); it.hasNext();) {
			Hash<Object> element = (Hash<Object>)it.next();
			elements.push(element.get(GeometryElementStyle.REFER).toString());
		}
		return elements;
	}
	
	/**
	 * Returns the stored hash itself rather than a copy, or null when no style matches; unlike
	 * deleteElement, it compares id against the raw ref value with equals.
	 */
	private Hash<Object> getElementStyleData(String id) {
		for (java.util.Iterator<Object> it = ((Array<Object>) this.data.get(GeometryDisplay.STYLES)).iterator(); it.hasNext();) {
			Object curr = it.next();
			Hash<Object> currHash = JSon.getHash(curr);
			if (id.equals(currHash.get(GeometryElementStyle.REFER))) {
				return currHash;
			}
		}
		return null;
	}

	/**
	 * Checks for null before converting, so a display without the stats_axis key does not count as
	 * a stats plotter.
	 */
	public boolean isStatsPlotter() {
		Object statsAxis = getProperty(GeometryDisplay.STATS_AXIS);
		return statsAxis != null && JSon.getBoolean(statsAxis);
	}
}
