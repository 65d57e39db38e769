/*
 * Checks the SVG that GraphicsExample.draw produces: the width attribute, the baseline attribute,
 * the text content, the font size, and a single dashed stroke.
 */
package com.braberex.util.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SVGClientGraphicsContextTest {

	@Test
	public void drawsTextAtStyleSizeAndDashedLine() {
		SVGClientGraphicsContext svg = new SVGClientGraphicsContext(new GraphicsExample.Metrics(), null, "", false, null, -1);
		// Judging by the assertions below, size holds width, height and baseline, in that order.
		int[] size = GraphicsExample.draw(svg);
		String out = svg.getSVG(size[0], size[1], size[2]).toString();

		// The width written is one more than the drawn width.
		assertTrue(out.contains("width=\"" + (size[0] + 1) + "\""));
		assertTrue(out.contains("wrs:baseline=\"" + size[2] + "\""));
		assertTrue(out.contains(">a + 1</text>"));
		// A style giving only the pixel size (no zoom) gives that size, not 0.
		assertEquals(4, out.split("font-size=\"24\"").length - 1);
		assertEquals(1, out.split("stroke-dasharray=\"2,2\"").length - 1);
	}
}
