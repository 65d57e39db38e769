/*
 * Records one constraint as a JSON-style hash holding a type string and two ordered string lists,
 * input and output. The getters turn the stored arrays into new String arrays, and the setters
 * build a new array from the one they are given. The wrapper and anyone else holding the same hash
 * therefore share one state. The string constants name values the type key can carry, but nothing
 * here checks that a type is one of them.
 */
package com.braberex.util.geometry;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.json.JSon;

public class GeometryConstraint {
	/**
	 * Constraint kinds, used as values for the type key through setType; they are compared as
	 * exact strings, spaces and case included.
	 */
	public static final String LINE_BY_TWO_POINTS = "line_by_two_points";
	public static final String LINE_BY_POINT = "line_by_point";
	public static final String LINE_SEGMENT_BY_POINTS = "line_segment_by_points";
	public static final String LINE_SEGMENT_BY_POINTS_AND_POLY = "line_segment_by_points_and_poly";
	public static final String VECTOR_BY_POINTS = "vector_by_points";
	public static final String CIRCLE_BY_CENTER_AND_POINT = "circle_by_center_and_point";
	public static final String CIRCLE_BY_THREE_POINTS = "circle_by_three_points";
	public static final String CONIC_BY_FIVE_POINTS = "conic_by_five_points";
	public static final String ELLIPSE_BY_FOCI_AND_POINT = "ellipse_by_foci_and_point";
	public static final String HYPERBOLA_BY_FOCI_AND_POINT = "hyperbola_by_foci_and_point";
	public static final String LINE_PARALLEL_TO_LINE_BY_POINT = "line_parallel_to_line_by_point";
	public static final String POINT_INTERSECTION_OF_TWO_LINES = "point_intersection_of_two_lines";
	public static final String POINT_ON_LINE = "point_on_line";
	public static final String RAY_FROM_POINT_BY_POINT = "ray_from_point_by_point";
	public static final String ARC_BY_THREE_POINTS = "arc_by_three_points";
	public static final String ELEMENT_FIXED = "element_fixed";
	public static final String ELLIPSE_ARC_BY_FIVE_POINTS = "ellipse_arc_by_five_points";
	public static final String LINE_PERPENDICULAR_TO_ELEMENT_BY_EXTERIOR_POINT = "line_perpendicular_to_element_by_exterior_point";
	public static final String LINE_PERPENDICULAR_TO_ELEMENT_BY_POINT = "line_perpendicular_to_element_by_point";
	public static final String LINE_PERPENDICULAR_TO_LINE_BY_POINT = "line_perpendicular_to_line_by_point";
	public static final String LINE_TANGENT_TO_ELEMENT_BY_EXTERIOR_POINT = "line_tangent_to_element_by_exterior point";
	public static final String LINE_TANGENT_TO_ELEMENT_BY_POINT = "line_tangent_to_element_by_point";
	public static final String PARABOLA_BY_FOCUS_AND_DIRECTRIX = "parabola_by_focus_and_directrix";
	public static final String PARABOLA_BY_FOCUS_AND_VERTEX = "parabola_by_focus_and_vertex";
	public static final String POINT_CENTER_OF_CIRCLE = "point_center_of_circle";
	public static final String POINT_CRITICAL_OF_FUNCTION = "point_critical_of_function";
	public static final String POINT_FIXED = "point_fixed";
	public static final String POINT_INTERSECTION_OF_TWO_ELEMENTS = "point_intersection_of_two_elements";
	public static final String POINT_MIDPOINT_OF_LINE_SEGMENT = "point_midpoint_of_line_segment";
	public static final String POINT_ON_CONIC = "point_on_conic";
	public static final String POINT_ON_FUNCTION = "point_on_function";
	public static final String POINT_ORIGIN_OF_VECTOR = "point_origin_of_vector";
	public static final String POINT_ON_GENERIC_ELEMENT = "point_on_generic_element";
	public static final String POINTS_INTERSECTION_OF_CONIC_AND_LINE = "points_intersection_of_conic_and_line";
	public static final String POLYGON_BY_POINTS = "polygon_by_points";
	public static final String POLYLINE_BY_POINTS = "polyline_by_points";
	public static final String AREA_BY_BOUNDARY_ELEMENTS = "area_by_boundary_elements";
	public static final String PARALLELOGRAM_BY_TWO_VECTORS = "parallelogram_by_two_vectors";
	public static final String ANGLE_BY_TWO_ELEMENTS = "angle_by_two_elements";
	public static final String DISTANCE_BETWEEN_TWO_ELEMENTS = "distance_between_two_elements";
	public static final String PART_OF_ELEMENT_BY_ELEMENT_AND_TWO_POINTS = "part_of_element_by_element_and_two_points";
	public static final String LENGTH_OF_ELEMENT = "length_of_element";
	public static final String LABEL_OF_ELEMENT = "label_of_element";
	public static final String LABEL_FIXED = "label_fixed";
	public static final String ELEMENT_BY_LABEL = "element_by_label";
	public static final String INTERPOLATING_POLYNOMIAL_BY_POINTS = "interpolating_polynomial_by_points";
	
	/**
	 * Keys under which the three parts live in data; getType, getInput and getOutput only read
	 * back what is stored under these names.
	 */
	private static final String TYPE = "type";
	private static final String INPUT = "input";
	private static final String OUTPUT = "output";
	
	/**
	 * The constructor does not copy the backing hash, so edits made through this object and
	 * through the hash itself are the same edits.
	 */
	public Hash<Object> data;
	
	/**
	 * Starts from an empty hash, so type, input and output stay absent until their setters are
	 * called; set them before reading them back.
	 */
	public static GeometryConstraint newGeometryConstraint() {
		return new GeometryConstraint(new Hash<Object>());
	}
	
	public GeometryConstraint(Hash<Object> data) {
		this.data = data;
	}
	
	public String getType() {
		return JSon.getString(data.get(TYPE));
	}
	
	public void setType(String type) {
		data.set(TYPE, type);
	}
	
	/**
	 * Copies the output array into a new String array of the same length, passing each entry
	 * through JSon.getString, and expects the key to hold an array such as setOutput stores. For
	 * example, after setOutput with {"P", "Q"} this returns a two-entry array "P", "Q", and
	 * changing that result does not touch data.
	 */
	public String[] getOutput() {
		Array<Object> array = JSon.getArray(data.get(OUTPUT));
		String[] output = new String[array.length()];
		for (int i = 0; i < array.length(); i++)
			output[i] = JSon.getString(array.$(i));
		return output;
	}

	/**
	 * Replaces any earlier output list with a new array built in the order given; an empty list
	 * stores an empty array rather than removing the key.
	 */
	public void setOutput(String[] list) {
		Array<Object> array = new Array<Object>();
		for (int i = 0; i < list.length; i++)
			array.push(list[i]);
		data.set(OUTPUT, array);
	}
	
	/**
	 * Same conversion as getOutput, applied to the input key.
	 */
	public String[] getInput() {
		Array<Object> array = JSon.getArray(data.get(INPUT)); 
		String[] input = new String[array.length()];
		for (int i = 0; i < array.length(); i++)
			input[i] = JSon.getString(array.$(i));
		return input;		
	}
	
	/**
	 * Builds a new array from list and overwrites the input key, so earlier input entries are
	 * dropped rather than merged.
	 */
	public void setInput(String[] list) {
		Array<Object> array = new Array<Object>();
		for (int i = 0; i < list.length; i++)
			array.push(list[i]);
		data.set(INPUT, array);
	}
	
	
}
