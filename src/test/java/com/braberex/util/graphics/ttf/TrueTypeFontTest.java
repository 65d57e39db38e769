/*
 * Tests TrueTypeFont on a small base64 font held in the file. One test subsets the font for SVG
 * and reloads the base64 subset to read a cmap entry. The other patches the cmap so the codes
 * cross 0xFF and checks that the PDF simple font keeps only single-byte codes.
 */
package com.braberex.util.graphics.ttf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.ByteBuffer;
import java.util.Base64;

import org.junit.Test;

import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;

public class TrueTypeFontTest {

	// Glyphs .notdef, A, B, C (plain boxes), cmap records (0,3) and (3,1) sharing one format 4
	// subtable, long loca: made with fontTools' FontBuilder.
	private static final String ABC =
			"AAEAAAAHAEAAAgAwY21hcAAMAJYAAAB8AAAANGdseWYBQch1AAAAsAAAAGhoZWFkML6wPAAAARgAAAA2aGhlYQZCAo8AAAFQ" +
			"AAAAJGhtdHgKKADIAAABdAAAABBsb2NhAE4ANAAAAYQAAAAUbWF4cAAGAAYAAAGYAAAAIAAAAAIAAAADAAAAFAADAAEAAAAU" +
			"AAQAIAAAAAQABAABAAAAQ///AAAAQf///8AAAQAAAAAAAQAyAAABwgK8AAMAADMRIREyAZACvP1EAAABADIAAAImArwAAwAA" +
			"MxEhETIB9AK8/UQAAAEAMgAAAooCvAADAAAzESERMgJYArz9RAAAAQAyAAAC7gK8AAMAADMRIREyArwCvP1EAAABAAAAAQAA" +
			"Tiu7+l8PPPUAAwPoAAAAAOdENlAAAAAA50Q2UAAyAAAC7gK8AAAAAwACAAEAAAAAAAEAAAMg/zgAAAMgADIAMgLuAAEAAAAA" +
			"AAAAAAAAAAAAAAAEAfQAMgJYADICvAAyAyAAMgAAAAAAAAAaAAAANAAAAE4AAABoAAEAAAAEAAQAAQAAAAAAAgAAAAAAAAAA" +
			"AAAAAAAAAAA=";

	@Test
	public void svgSubsetKeepsItsCmapReadable() {
		ArrayInt codes = new ArrayInt();
		codes.push('C');
		codes.push('A');
		String subset = TrueTypeFont.subsetFontForSVG(Bytes.ofData(Base64.getDecoder().decode(ABC)), codes);
		TrueTypeFont font = new TrueTypeFont();
		font.load(Bytes.ofData(Base64.getDecoder().decode(subset)));
		// The subset renumbers its glyphs: C, which is index 3 after .notdef, A and B in the full
		// font, reads as 2 here.
		assertEquals(2, font.getTableCmap().getGlyphIndex('C'));
	}

	@Test
	public void simpleFontKeepsOnlyOneByteCodes() {
		byte[] data = Base64.getDecoder().decode(ABC);
		// Moves the cmap segment A..C to U+00FE..U+0100: endCode, startCode and idDelta.
		ByteBuffer.wrap(data).putShort(158, (short) 0x100).putShort(164, (short) 0xFE).putShort(168, (short) (1 - 0xFE));
		ArrayInt codes = new ArrayInt();
		codes.push(0x100);
		codes.push(0xFE);
		PDFTrueTypeFont font = TrueTypeFont.embedFontToPDFTrueTypeFont(Bytes.ofData(data), "T", codes);
		// 254 is 0xFE, so 0x100 is left out of both the character range and the ToUnicode map.
		assertEquals("254", font.getLastChar());
		assertFalse(font.getToUnicode().contains("<100>"));
	}
}
