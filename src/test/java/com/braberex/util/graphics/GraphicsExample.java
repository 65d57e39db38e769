/*
 * Drives one drawing routine through the SVG, PDF, EPS and handwriting contexts and saves each
 * result, and the PDF test reuses draw and Metrics. main draws on the SVG context first because
 * draw returns the width, height and baseline. The PDF context needs those numbers before drawing,
 * through setWidthHeightBaseline, and the EPS context takes them after drawing, through getEPS. A
 * Metrics instance given to each output context measures the text, while the handwriting context
 * gets only the check-mark strokes.
 */
package com.braberex.util.graphics;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Example: draws a small formula with the SVG, PDF and EPS contexts and a few strokes with the
 * handwriting context, and writes formula.svg, formula.pdf, formula.eps and strokes.json into the
 * folder given as first argument (default target/graphics-example).
 */
public class GraphicsExample {

	static final String FONT = "Arial";
	static final String MATHML = "<math><mfrac><mrow><mi>a</mi><mo>+</mo><mn>1</mn></mrow><mi>b</mi></mfrac><mo>=</mo><mn>2</mn></math>";

	public static void main(String[] args) throws IOException {
		// Set before the first Metrics builds its BufferedImage graphics, so fonts can be measured
		// without a display.
		System.setProperty("java.awt.headless", "true");
		File dir = new File(args.length > 0 ? args[0] : "target/graphics-example");
		dir.mkdirs();

		SVGClientGraphicsContext svg = new SVGClientGraphicsContext(new Metrics(), null, "", false, null, -1);
		svg.setMathML(MATHML);
		int[] size = draw(svg);
		// size holds width, height and baseline as returned by draw, and the same three numbers
		// feed the PDF and EPS outputs.
		write(new File(dir, "formula.svg"), svg.getSVG(size[0], size[1], size[2]).toString(), StandardCharsets.UTF_8);

		PDFClientGraphicsContext pdf = new PDFClientGraphicsContext(new Metrics(), MATHML, null, -1);
		pdf.setWidthHeightBaseline(size[0], size[1], size[2]);
		draw(pdf);
		write(new File(dir, "formula.pdf"), pdf.getPDF(), StandardCharsets.UTF_8);

		EPSClientGraphicsContext eps = new EPSClientGraphicsContext(new Metrics(), null, MATHML, false, null);
		draw(eps);
		write(new File(dir, "formula.eps"), eps.getEPS(size[0], size[1], size[2]), StandardCharsets.ISO_8859_1);

		HandClientGraphicsContext hand = new HandClientGraphicsContext();
		drawStrokes(hand, 0);
		write(new File(dir, "strokes.json"), hand.getStrokes(), StandardCharsets.UTF_8);

		System.out.println("Wrote formula.svg, formula.pdf, formula.eps and strokes.json to " + dir);
	}

	/**
	 * Draws (a + 1)/b = 2 at 24 px, a dashed rule, a circle, a blue square, a blue x and the strokes.
	 * Returns width, height and baseline of the drawing.
	 */
	static int[] draw(ClientGraphicsContext g) {
		BoxStyle style = new BoxStyle();
		style.setFontSize(24);
		g.setStyle(style, style);

		// Each metrics array is {width, height, ascent}, the order Metrics.getMetrics returns. The
		// last argument of drawText is the ascent, with y the top of the text box.
		int[] num = g.getMetrics(FONT, "a + 1");
		int[] den = g.getMetrics(FONT, "b");
		int[] rhs = g.getMetrics(FONT, "= 2");
		int x = 4, y = 4;
		g.drawText(num[0], FONT, "a + 1", x, y, num[2]);
		// The fraction bar sits 2 px under the numerator's box and spans exactly the numerator's
		// width.
		int bar = y + num[1] + 2;
		g.drawHorizontalLine(0, x, bar, num[0]);
		// Centres the denominator under the bar: with a numerator 60 wide and a denominator 14
		// wide it starts 23 px right of x.
		g.drawText(den[0], FONT, "b", x + (num[0] - den[0]) / 2, bar + 3, den[2]);
		// The right-hand side's baseline lies a third of its height below the bar, so a height of
		// 27 puts it 9 px down; the next line subtracts the ascent to get its top.
		int baseline = bar + rhs[1] / 3;
		g.drawText(rhs[0], FONT, "= 2", x + num[0] + 6, baseline - rhs[2], rhs[2]);
		int right = x + num[0] + 6 + rhs[0];
		// right and bottom bound the formula, with 6 px between the fraction and the right-hand
		// side and 4 px under the denominator for the dashed rule.
		int bottom = bar + 3 + den[1] + 4;
		g.drawHorizontalLineWithType(0, x, bottom, right - x, UtilsClientGraphicsContext.TYPE_DASHED);

		// A full 360-degree arc in a 30 by 30 box, still in the first style, because the blue
		// style is set only afterwards.
		g.drawArc(right + 8, 6, 30, 30, 0, 360);
		BoxStyle blue = new BoxStyle();
		blue.setColor(0x2060C0);
		g.setStyle(blue, blue);
		g.fillRect(right + 46, 10, 22, 22);
		g.drawText(0, FONT, "x", right + 72, 6, den[2]);
		drawStrokes(g, right + 90);
		// The strokes begin at right + 90 and reach 24 px further, so a width of right + 120 keeps
		// them inside.
		return new int[] {right + 120, bottom + 6, baseline};
	}

	/** Two strokes of a check mark that meet at (10, 20), drawn from (x, 8). */
	static void drawStrokes(ClientGraphicsContext g, int x) {
		// Both polylines are given relative to (x, 8) and use 2 points each, and endTranslate
		// takes the same arguments to close the offset.
		g.beginTranslate(x, 8, 0, 0);
		g.drawPolyline(0, 0, new int[] {0, 10}, new int[] {10, 20}, 2);
		g.drawPolyline(0, 0, new int[] {10, 24}, new int[] {20, 0}, 2);
		g.endTranslate(x, 8, 0, 0);
	}

	private static void write(File file, String text, Charset charset) throws IOException {
		Files.write(file.toPath(), text.getBytes(charset));
	}

	/**
	 * Measuring context on the JDK's fonts: the output contexts ask it for text metrics (width,
	 * height, ascent) at the size they set (1000) and scale the result. It draws nothing.
	 */
	public static class Metrics implements ClientGraphicsContext {
		private final Graphics2D graphics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		private String family = Font.SANS_SERIF;
		private int style = Font.PLAIN;
		private int size = 1000;

		public void setStyle(BoxStyleInterface bst, BoxStyleInterface changed) {
			// Size and family change only when the changed style flags them, so earlier values
			// persist, while bold and italic are recomputed from the full style on every call.
			if (changed.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG)) size = changed.getFontSize();
			if (changed.isFlagMask(BoxStyle.FONT_FAMILY_FLAG) && changed.getFontFamily() != null) family = changed.getFontFamily();
			style = (bst.isFlag(BoxStyle.BOLD_FLAG) ? Font.BOLD : 0) | (bst.isFlag(BoxStyle.ITALIC_FLAG) ? Font.ITALIC : 0);
		}

		public int[] getMetrics(String font, String text) {
			FontMetrics fm = graphics.getFontMetrics(new Font(font != null ? font : family, style, size));
			// Height is ascent plus descent without leading, and the third entry is the ascent,
			// which is how draw reads the arrays.
			return new int[] {fm.stringWidth(text), fm.getAscent() + fm.getDescent(), fm.getAscent()};
		}

		public boolean fontExists(String font) {
			return Arrays.asList(getFonts()).contains(font);
		}

		public boolean canDisplay(String font, int codePoint) {
			return new Font(font != null ? font : family, style, size).canDisplay(codePoint);
		}

		public String[] getFonts() {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		}

		public boolean selects(String type) {
			return false;
		}

		public String getIdentifier() {
			return "awt";
		}

		public int getLineWidth() {
			return 1;
		}

		public void beginTranslate(int x, int y, int w, int h) {}
		public void endTranslate(int x, int y, int w, int h) {}
		public void drawText(int w, String font, String text, int x, int y, int baseline) {}
		public void drawHorizontalLine(int s, int x, int y, int w) {}
		public void drawVerticalLine(int s, int x, int y, int h) {}
		public void drawHorizontalLineWithType(int s, int x, int y, int w, String type) {}
		public void drawVerticalLineWithType(int s, int x, int y, int h, String type) {}
		public void drawLine(int x1, int y1, int x2, int y2) {}
		public void drawPolyline(int x, int y, int[] xs, int[] ys, int n) {}
		public void drawArc(int x, int y, int w, int h, int start, int extent) {}
		public void fillRect(int x, int y, int w, int h) {}
	}
}
