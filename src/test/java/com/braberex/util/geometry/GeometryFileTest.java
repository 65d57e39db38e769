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
		assertFalse(GeometryFile.isGeometryFile("{elements"));
	}
}
