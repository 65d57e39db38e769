package com.braberex.util.graphics.ttf;

import static org.junit.Assert.assertEquals;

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
		// The subset comes back as Base64 text, which is why it is decoded again before load.
		String subset = TrueTypeFont.subsetFontForSVG(Bytes.ofData(Base64.getDecoder().decode(ABC)), codes);
		TrueTypeFont font = new TrueTypeFont();
		font.load(Bytes.ofData(Base64.getDecoder().decode(subset)));
		// C is glyph 3 in the source font, after .notdef, A and B, but 2 in the subset. The check
		// is that the subset's cmap points at the renumbered glyph.
		assertEquals(2, font.getTableCmap().getGlyphIndex('C'));
	}
}
