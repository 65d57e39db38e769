/*
 * Wraps the hash of one handwriting entry, which links a display id to strokes. Strokes are a list
 * of polylines, and each polyline is a list of coordinate arrays. setStrokes stores the given
 * array under the strokes key. getStrokes builds a new nested structure and copies each point's
 * coordinates into fresh arrays.
 */
package com.braberex.util.geometry;

import com.braberex.util.json.JSon;

public class GeometryHandwriting {
	
	public static final String RECOGNIZER = "recognizer";
	public static final String DISPLAY_ID = "display_id";
	public static final String STROKES = "strokes";
	
	public com.braberex.std.Hash<Object> data;
	
	public com.braberex.std.Array<com.braberex.std.Array<double[]>> getStrokes() {
		com.braberex.std.Array<com.braberex.std.Array<double[]>> strokes = new com.braberex.std.Array<com.braberex.std.Array<double[]>>();
		com.braberex.std.Array<Object> strokes_json = JSon.getArray(data.get(STROKES));
		double[] point;
		// The strokes key must be set, as by setStrokes; a new instance from
		// newGeometryHandwriting has an empty hash.
		for (int i = 0; i < strokes_json.length(); ++i) {
			com.braberex.std.Array<Object> polyline = JSon.getArray(strokes_json.$(i));
			com.braberex.std.Array<double[]> stroke = new com.braberex.std.Array<double[]>();
			for (int j = 0; j < polyline.length(); ++j) {
				// Each stored point must already be a double[]; any other value makes the cast
				// throw ClassCastException.
				double[] point_json = (double[]) polyline.$(j);
				point = new double[point_json.length];
				// Element-wise copy, so writing to a returned point leaves the stored coordinates
				// unchanged.
				for (int k = 0; k < point_json.length; k++)
					point[k] = point_json[k];
				stroke.push(point);
			}
			strokes.push(stroke);
		}
		return strokes;
	}
	
	public GeometryHandwriting(com.braberex.std.Hash<Object> data) {
		this.data = data;
	}
	
	public static GeometryHandwriting newGeometryHandwriting() {
		com.braberex.std.Hash<Object> data = new com.braberex.std.Hash<Object>();
		return new GeometryHandwriting(data);
	}
	
	public void setStrokes(com.braberex.std.Array<com.braberex.std.Array<double[]>> strokes) {
		data.set(STROKES, strokes);
	}
	
	public String getDisplayId() {
		return JSon.getString(data.get(DISPLAY_ID));
	}
	
	public void setDisplayId(String displayId) {
		data.set(DISPLAY_ID, displayId);
	}
}
