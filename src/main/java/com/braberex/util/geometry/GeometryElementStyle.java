/*
 * Wraps the style settings of one element in a hash keyed by the constants below, either read from
 * JSON or started empty. GeometryDisplay keeps these hashes in its styles array and finds them by
 * the ref entry, so a style object obtained from a display edits the display's stored data
 * directly.
 */
package com.braberex.util.geometry;

import com.braberex.std.Hash;
import com.braberex.util.json.JSon;

public class GeometryElementStyle {

	/**
	 * The ref entry holds the element id; GeometryDisplay.setElementStyle overwrites it with the
	 * id passed in, so a ref set by hand before that call does not last.
	 */
	public static final String REFER = "ref";
	public static final String PARENT = "ref_parent";
	
	public static final String STROKE = "stroke";
	public static final String STROKE_WIDTH = "stroke_width";
	public static final String STROKE_DASHARRAY = "stroke_dasharray";
	public static final String LINE_STYLE = "line_style";
	public static final String BORDER_WIDTH = "border_width";
	public static final String BORDER_OPACITY = "border_opacity";
	
	
	public static final String FILL = "fill";
	public static final String FILL_OPACITY = "fill_opacity";
	public static final String POINT_SIZE = "point_size";
	public static final String POINT_STYLE = "point_style";
	
	public static final String LABEL = "label";
	public static final String LABEL_COLOR = "label_color";
	public static final String LABEL_BOLD = "label_bold";
	public static final String LABEL_ITALIC = "label_italic";
	public static final String VISIBLE = "visible";
	public static final String FIXED = "fixed";
	public static final String COLOR = "color";
	public static final String FONT_SIZE = "font_size";

	public static final String PIE_RADIUS = "pie_radius";
	public static final String PIE_HEIGHT = "pie_height";
	public static final String PIE_INCLINATION_ANGLE = "pie_inclination_angle";
	public static final String PIE_STARTING_ANGLE = "pie_starting_angle";
	public static final String PIE_CLOCKWISE = "pie_clockwise";
	public static final String SPACE_BETWEEN_BARS = "space_between_bars";
	public static final String BAR_WIDTH = "bar_width";
	public static final String SPACE_BETWEEN_SIDE_BARS = "space_between_side_bars";
	public static final String BESIDE = "beside";
	public static final String BOX_WIDTH = "box_width";
	public static final String SPACE_BETWEEN_BOXES = "space_between_boxes";
	public static final String NOTCH = "notch";
	
	public static final String SHOW_OUTLIERS = "show_outliers";
	public static final String FREQUENCIES = "frequencies";
	public static final String SHOW_NAME_LABELS = "show_name_labels";
	public static final String SHOW_DATA_LABELS = "show_data_labels";
	public static final String LABELS_TEXT = "name_labels";
	public static final String COLORS = "colors";
	public static final String XREF = "xref";
	
	/**
	 * Kept as given rather than copied, so setProperty writes into the caller's hash.
	 */
	public Hash<Object> data;
	
	
	public GeometryElementStyle(Hash<Object> data) {
		this.data = data;
	}

	/**
	 * Accepts any key and replaces an earlier value; nothing checks the key against the constants
	 * above.
	 */
	public void setProperty(String property, Object value) {
		this.data.set(property, value);	
	}
	
	public Object getProperty(String property) {
		return this.data.get(property);
	}
	
	/**
	 * Decodes data and wraps the decoded hash, so the style starts with exactly the keys in the
	 * text.
	 */
	public static GeometryElementStyle readJSON(String data) {
		return new GeometryElementStyle(JSon.getHash(JSon.decode(data)));
	}
	
	/**
	 * Starts with no keys; until a value is set, getProperty returns whatever the hash gives for
	 * an absent key.
	 */
	public static GeometryElementStyle newGeometryElementStyle() {
		return new GeometryElementStyle(new Hash<Object>());
	}

}
