/*
 * Holds an element's id and type, read once, plus a separately supplied definition string, in
 * fields that have no setters.
 */
package com.braberex.util.geometry;

public class GeometryElementSummary {
	
	private String id;
	private String type;
	private String definition;
	
	
	public GeometryElementSummary(String id, String type, String definition) {
		this.id = id;
		this.type = type;
		this.definition = definition;
	}
	
	/**
	 * Reads id and type at call time, so later edits to e are not reflected here.
	 */
	public static GeometryElementSummary fromGeometryElement(GeometryElement e, String definition) {
		return new GeometryElementSummary(e.getId(), e.getType(), definition);
	}

	public String getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getDefinition() {
		return definition;
	}
	
	
}
