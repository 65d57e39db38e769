/*
 * Checks the PostScript text that EPSClientGraphicsContext writes. It covers font choice for mixed
 * text, dash patterns, line width for an arc, and the trailing comment block that holds the
 * MathML. Each test draws first and then reads the result once through getEPS.
 */
package com.braberex.util.graphics;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EPSClientGraphicsContextTest {

	@Test
	public void drawsGreekInSymbolOnlyAndDottedLine() {
		EPSClientGraphicsContext eps = new EPSClientGraphicsContext(new GraphicsExample.Metrics(), null, "<math/>", false, null);
		BoxStyle style = new BoxStyle();
		style.setFontSize(20);
		eps.setStyle(style, style);
		// The string mixes a Greek alpha, a Latin 'b' and a '(' so that the text is split across
		// fonts.
		eps.drawText(0, "Arial", "\u03b1b(", 0, 0, 16);
		eps.drawHorizontalLineWithType(0, 0, 30, 40, "dotted");
		String out = eps.getEPS(60, 40, 20);

		// The bounding box is one unit larger than the width and height passed to getEPS: 60 and
		// 40 give 61 and 41.
		assertTrue(out.contains("%%BoundingBox: 0 0 61 41"));
		assertTrue(out.contains("/FSymbolMT-20 FSymbolMT [20 0 0 -20 0 0] makefont def"));
		int alpha = out.indexOf("FSymbolMT-20 setfont\r\n0 0 0 srgb\r\n<61> ");
		int arial = out.indexOf("FArialMT-20 setfont\r\n(b) ");
		// The alpha is shown in the Symbol font, and that happens before the switch to Arial for
		// 'b'.
		assertTrue(alpha > 0 && arial > alpha);
		// "(" is shown by its glyph name from fonts/epsglyphlist.txt
		assertTrue(out.contains(" sh\r\n/parenleft "));
		// The dotted pattern is set first and later cleared with an empty dash array.
		assertTrue(out.indexOf("[1] 0 setdash") < out.indexOf("[] 0 setdash"));
	}

	@Test
	public void drawsHalfArcOnItsOwnPathInTheLineWidth() {
		EPSClientGraphicsContext eps = new EPSClientGraphicsContext(new GraphicsExample.Metrics(), null, "<math/>", false, null);
		BoxStyle wide = new BoxStyle();
		wide.setLineWidth(2);
		eps.setStyle(wide, wide);
		// The line is drawn at width 2, and the later arc must not inherit that width.
		eps.drawLine(0, 30, 20, 30);
		BoxStyle style = new BoxStyle();
		style.setLineWidth(1);
		eps.setStyle(style, style);
		eps.drawArc(0, 0, 21, 21, 0, 180);
		// The arc is flipped vertically about its box: it is translated to y + height and scaled
		// by -1, inside its own gsave.
		assertTrue(eps.getEPS(40, 40, 20).contains("1 setlinewidth\r\ngsave\r\n0 21 translate\r\n1 -1 scale\r\nnewpath 10.5 10.5 10 0 180 arc s\r\n"));
	}

	@Test
	public void keepsEveryLineOfPrettyPrintedMathMLInComments() {
		EPSClientGraphicsContext eps = new EPSClientGraphicsContext(new GraphicsExample.Metrics(), null, "<math>\n <mi>x</mi>\n</math>", false, null);
		// Each line of the pretty-printed MathML keeps its own indentation behind a "% " prefix,
		// right before %EOF.
		assertTrue(eps.getEPS(40, 40, 20).endsWith("%MathML:\r\n% <math>\r\n%  <mi>x</mi>\r\n% </math>\r\n%EOF\r\n"));
	}
}
