/*
 * Tests reading geometry files from JSON and outlining a polyline as a polygon. The first test
 * counts the elements and displays that were read, and checks that the written form is recognized
 * again while other JSON is not. The second widens a two-point line into a polygon.
 */
package com.braberex.util.geometry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GeometryFileTest
{
	@Test
	public void readsAndRecognizesGeometryFiles()
	{
		GeometryFile file = GeometryFile.readJSON("{\"elements\":[{\"type\":\"point\",\"id\":\"A\"}],\"displays\":[{\"id\":\"d1\"}]}");
		assertEquals(1, file.getElementsLength());
		assertEquals(1, file.getDisplaysLength());
		assertTrue(GeometryFile.isGeometryFile(file.toJSON()));
		assertFalse(GeometryFile.isGeometryFile("{\"other\":1}"));
		// JSON that is cut off is reported as not being a geometry file. No exception escapes from
		// it.
		assertFalse(GeometryFile.isGeometryFile("{elements"));
	}

	@Test
	public void outlinesAPolylineFromBothCornersOfItsStart()
	{
		com.braberex.std.Array<double[]> line = new com.braberex.std.Array<double[]>();
		line.push(new double[] {0, 0});
		line.push(new double[] {2, 0});
		com.braberex.std.Array<double[]> polygon = GeometryTools.polyineToPolygon(line, 1);
		// With width 1, the polygon's first corner lies half the width off the line's start, at
		// (0, 0.5).
		assertEquals("[0.0, 0.5]", java.util.Arrays.toString(polygon.$(0)));
		assertTrue(GeometryTools.pointInsidePolygon(new double[] {0.2, 0.2}, polygon));
	}
}
