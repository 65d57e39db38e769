/*
 * Renders GraphicsExample.draw and small hand-made drawings through PDFClientGraphicsContext,
 * measured by GraphicsExample.Metrics. It checks the PDF text that comes back with regular
 * expressions: text, dash and colour operators, balanced q and Q saves under a watermark, an arc
 * path, the header comment, and cross-reference offsets.
 */
package com.braberex.util.graphics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

import org.junit.Test;

public class PDFClientGraphicsContextTest {

	private static String draw(int watermarkColor) {
		PDFClientGraphicsContext pdf = new PDFClientGraphicsContext(new GraphicsExample.Metrics(), "<math/>", null, watermarkColor);
		pdf.setWidthHeightBaseline(240, 76, 43);
		GraphicsExample.draw(pdf);
		return pdf.getPDF();
	}

	private static boolean has(String out, String regex) {
		return Pattern.compile(regex).matcher(out).find();
	}

	@Test
	public void drawsTextLinesAndColours() {
		String out = draw(-1);
		assertTrue(out.contains("/MediaBox [0 0 242 79]"));
		// "a" of "a + 1" in Helvetica at 24 units
		assertTrue(has(out, "/F1 1 Tf\r\n0 0 0 rg\r\n24 0 0 24 [0-9.]+ [0-9.]+ Tm <61> Tj"));
		// The dashed rule goes back to solid before the next drawing.
		assertTrue(has(out, "\\[2\\] 1 d\r\n2 J\r\n1 w [^\r]* l\r\nS\r\n\\[\\] 0 d\r\nq\r\n"));
		// After fillRect's Q the text in the fill colour sets that colour again.
		assertTrue(has(out, "b\r\nQ\r\n0\\.125\\S* 0\\.376\\S* 0\\.752\\S* rg\r\n24 0 0 24 [0-9.]+ [0-9.]+ Tm <78> Tj"));
	}

	@Test
	public void watermarkRestoresEveryBand() {
		String out = draw(0xDDDDDD);
		// split yields one piece more than there are occurrences of the separator, hence the minus
		// one, and the count of saves must then equal the count of restores.
		int saves = out.split("\r\nq\r\n").length - 1;
		assertTrue(saves > 3);
		assertEquals(saves, out.split("\r\nQ\r\n").length - 1);
	}

	@Test
	public void drawsHalfArcAsOnePathInItsColourAndWidth() {
		PDFClientGraphicsContext pdf = new PDFClientGraphicsContext(new GraphicsExample.Metrics(), "<math/>", null, -1);
		pdf.setWidthHeightBaseline(40, 40, 20);
		BoxStyle blue = new BoxStyle();
		blue.setColor(0x2060C0);
		blue.setLineWidth(2);
		pdf.setStyle(blue, blue);
		// A blue line of width 2 comes first, so the regex can see the arc switch back to a black
		// stroke and width 1 before its path of two curves.
		pdf.drawLine(0, 30, 20, 30);
		BoxStyle black = new BoxStyle();
		black.setColor(0);
		black.setLineWidth(1);
		pdf.setStyle(black, black);
		pdf.drawArc(0, 0, 21, 21, 0, 180);
		assertTrue(has(pdf.getPDF(), "0 0 0 RG\r\n1 w [^\r]* m [^\r]* c\r\n[^\r]* c\r\nS\r\n"));
	}

	@Test
	public void keepsPrettyPrintedMathMLInTheHeaderComment() {
		PDFClientGraphicsContext pdf = new PDFClientGraphicsContext(new GraphicsExample.Metrics(), "<math>\n<mi xref=\"a\">x</mi>\n</math>", null, -1);
		pdf.setWidthHeightBaseline(40, 40, 20);
		String out = pdf.getPDF();
		// The newlines in the MathML turn into spaces, so the header comment stays on one line.
		assertTrue(out.startsWith("%PDF-1.6\r\n%Creator: BRABEREX\r\n%MathML: <math> <mi xref=\"a\">x</mi> </math>\r\n"));
		// The number after startxref, used as an index into the text, must land on the xref
		// keyword.
		assertTrue(out.startsWith("xref\r\n", Integer.parseInt(out.replaceAll("(?s).*startxref (\\d+).*", "$1"))));
	}

	@Test
	public void offsetsCountTheWrittenBytesAfterAWideHeaderCharacter() {
		PDFClientGraphicsContext pdf = new PDFClientGraphicsContext(new GraphicsExample.Metrics(), "<math><mo>\u2211</mo><mi>\u03C0</mi></math>", null, -1);
		pdf.setWidthHeightBaseline(40, 40, 20);
		// Re-encoding the UTF-8 bytes as ISO-8859-1 makes each character stand for one byte, so
		// the byte offsets that follow the multi-byte sum and pi characters can be checked as
		// string indices.
		String out = new String(pdf.getPDF().getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
		assertTrue(out.startsWith("xref\r\n", Integer.parseInt(out.replaceAll("(?s).*startxref (\\d+).*", "$1"))));
		// Reads the offset on the entry that follows the free entry in the xref table and expects
		// object 1 to start there.
		assertTrue(out.startsWith("1 0 obj", Integer.parseInt(out.replaceAll("(?s).*\r\nxref\r\n\\S+ \\S+\r\n\\S+ \\S+ f\r\n(\\d+) .*", "$1"))));
	}
}
