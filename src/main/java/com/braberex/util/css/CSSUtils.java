/*
 * Converts between CSS text and program values: color names and #rgb or #rrggbb strings to packed
 * ints and back, px, pt and percent strings to numbers, and semicolon-separated declarations to
 * and from a Hash keyed by camelCase property names. Named colors live in the static COLOR_DATA
 * table, which each color lookup fills on first use through ensureInitialized. hashToCss and
 * cssToHash handle fontFamily quoting in opposite directions: one wraps spaced values in single
 * quotes, the other strips a matching quote pair.
 */
package com.braberex.util.css;

import com.braberex.common.WInteger;
import com.braberex.std.Array;
import com.braberex.std.EReg;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.util.type.StringUtils;

public class CSSUtils {
	
	/**
	 * Anchored, with the "i" flag for case-insensitivity, so it accepts "#" plus exactly 3 or 6
	 * hex digits; "#abcd" fails.
	 */
	private static final EReg SUPPORTED_CSS_HEX_VALUES_REGEX = new EReg("^#[0-9a-f]{3}([0-9a-f]{3})?$", "i");
	
	/**
	 * Multiplier for pt values in pixelsToInt; the int cast truncates, so "10pt" gives 13.4 and
	 * then 13.
	 */
	public static final double PT_TO_PX = 1.34;
	
	/**
	 * Returns 0 for null, blank or any string that is not 4 or 7 characters after name lookup, so
	 * failure cannot be told apart from black.
	 */
	public static int colorToInt(String color) {
		if (color == null) return 0;
		color = color.trim();
		int slen = color.length();
		if (slen == 0) return 0;
		// Anything without a leading '#' is treated as a name; nameToColor is case-sensitive and
		// gives "#000" for unknown names, which then decodes to 0.
		if (color.charAt(0) != '#') {
			color = nameToColor(color);
			slen = color.length();
		}
		// Expands the short form by doubling each digit, "#abc" to "aabbcc"; both branches leave
		// the '#' off before parsing.
		if (slen == 4) 
			color = "" + color.charAt(1) + color.charAt(1) + color.charAt(2) + color.charAt(2) + color.charAt(3) + color.charAt(3);
		else if (slen == 7) 
			color = Std.substr(color,1);
		else return 0;
		
		return WInteger.parseHex(color);
	}
	
	/**
	 * Digits keep whatever case WInteger.toHex gives, while getColorAsRgbHex lowercases them, and
	 * colorToName compares with exact equals.
	 */
	public static String intToColor(int intColor) {
		return "#" + WInteger.toHex(intColor, 6);
	}
	
	/**
	 * "12px" gives 12, "10pt" gives 13, a bare "7" gives 7, and any other form gives 0.
	 */
	public static int pixelsToInt(String px) {
		if (px == null) return 0;
		px = px.trim();
		if (StringTools.endsWith(px,"px")) {
			return Std.parseInt(Std.substr(px,0,px.length()-2));
		} else if (StringTools.endsWith(px,"pt")) {
			return (int) ((Std.parseInt(Std.substr(px,0,px.length()-2))) * PT_TO_PX);
		} else {
			int i = Std.parseInt(px);
			// No int prints as "07" or "12abc", so this round-trip check returns 0 for any text
			// that is not exactly the decimal form of the parsed number.
			if (px.equals("" + i)) return i;
			else return 0;
		}
	}
	
	/**
	 * "50%" gives 50.0, not 0.5; a string without a trailing '%' gives 0.
	 */
	public static double percentageToFloat(String pc) {
		if (pc == null) return 0;
		pc = pc.trim();
		if (StringTools.endsWith(pc, "%")) {
			return Std.parseFloat(Std.substr(pc, 0, pc.length() - 1));
		} else {
			return 0;
		}
	}
	
	
	/**
	 * Keys are sorted first so the output does not depend on Hash iteration order;
	 * {fontSize:"12px", color:"red"} becomes "color:red;font-size:12px", with no trailing
	 * semicolon.
	 */
	public static String hashToCss(Hash<String> h) {		
		if (h == null) return "";
		StringBuf buf = new StringBuf();
		Iterator<String> it = h.keys();
		Array<String> keysArray = new Array<String>();
		while (it.hasNext()) {
			keysArray.push(it.next());
		}
		CSSUtils.sort(keysArray);
		for (int i = 0; i < keysArray.length(); i++) {
			String key =  keysArray.$(i);
			if (i > 0) buf.add(";");
			buf.add(camelCaseToHyphenDelimited(key));
			buf.add(":");
			String value = h.get(key);
			// The check uses the camelCase key, before hyphen conversion; a value like Times New
			// Roman becomes 'Times New Roman'.
			if (key.equals("fontFamily") && value.indexOf(" ") != -1) {
				value = "'" + value + "'";
			}
			buf.add(value);
		}
		return buf.toString();
	}
	
	/**
	 * Reverses hashToCss: "font-size: 12px;color:red" gives {fontSize:"12px", color:"red"}.
	 */
	public static Hash<String> cssToHash(String css) {
		String[]inputcss = css.split(";");
		
		Hash<String> h = new Hash<String>();
		for (int i = 0; i < inputcss.length; i++) {
			// The limit of 2 splits only at the first colon, so a value such as "url(a:b)" keeps
			// its own colon.
			String[] cssDefinition = (inputcss[i]).split(":", 2);
			
			// Pieces with no colon, such as the empty piece after a trailing ';', are skipped.
			if (cssDefinition.length >= 2) {
				String value = cssDefinition[1];
				cssDefinition[0] = CSSUtils.hyphenDelimitedToCamelCase(cssDefinition[0].trim());
				cssDefinition[1] = cssDefinition[1].trim();			
				// Removes one wrapping quote pair: "'Times New Roman'" is stored as Times New
				// Roman.
				if (cssDefinition[0].equals("fontFamily") && isMultipleWordValue(cssDefinition[1])) {
					cssDefinition[1] = Std.substr(cssDefinition[1], 1, cssDefinition[1].length() - 2);
				}
				// A property that appears twice keeps its last value.
				h.set(cssDefinition[0], cssDefinition[1]);
			}
		}
		return h;
	}
	
	/**
	 * True only when the value both starts and ends with the same quote character, single or
	 * double.
	 */
	private static boolean isMultipleWordValue(String value) {
		if (StringTools.startsWith(value, "\"") && StringTools.endsWith(value, "\"")) return true;
		if (StringTools.startsWith(value, "'") && StringTools.endsWith(value, "'")) return true;
		return false;
	}
	
	/**
	 * Each ASCII capital A to Z becomes '-' plus its lowercase form: "fontFamily" gives
	 * "font-family", and a leading capital as in "Foo" gives "-foo".
	 */
	public static String camelCaseToHyphenDelimited(String input) {
		int A = Std.charCodeAt("A", 0);
		int Z = Std.charCodeAt("Z", 0);
		String out = "";
		for (int i = 0; i < input.length(); i++) {
			int c = Std.charCodeAt(input, i);
			String s = Std.substr(input, i, 1);
			if (A <= c && c <= Z) {
				out = out + "-" + s.toLowerCase();
			} else {
				out = out + s;
			}
		}
		return out;
	}
	
	/**
	 * The first segment keeps its case; each later one gets an uppercase first letter and a
	 * lowercase rest, so "font-family" gives "fontFamily". Empty segments from doubled or leading
	 * hyphens are dropped, so "-webkit-box" gives "WebkitBox".
	 */
	public static String hyphenDelimitedToCamelCase(String input) {
		String out = null;
		Iterator<String> it = Std.split(input, "-").iterator();
		if (it.hasNext()) {
			out = it.next();
		} else {
			return "";
		}
		while (it.hasNext()) {
			String s = it.next();
			if (s.length() > 0) {
				out+=Std.substr(s, 0, 1).toUpperCase();
				out+=Std.substr(s, 1).toLowerCase();
			}
		}
		return out;
	}
	
	/**
	 * In-place O(n²) exchange sort by String.compareTo, which orders by UTF-16 code unit, so
	 * uppercase letters sort before lowercase.
	 */
	public static void sort(Array<String> arr) {
		int len = arr.length();
		for (int i = 0; i < len; i++) {
			for (int j = i + 1; j < len; j++) {
				// Both elements are read again on each inner pass because a swap may already have
				// replaced the one at i.
				String s1 = arr.$(i);
				String s2 = arr.$(j);
				if (s1.compareTo(s2) > 0) {
					arr.$(i, s2);
					arr.$(j, s1);
				}
			}
		}
	}
	
	/**
	 * Maps lowercase color name to its info; it stays null until the first ensureInitialized call.
	 */
	private static Hash<CSSColorInfo> COLOR_DATA;
	
	/**
	 * Linear scan, so the input must be lowercase #rrggbb to match. Aliases such as aqua and cyan
	 * share a value, so which name comes back depends on Hash iteration order; with no match the
	 * input is returned unchanged.
	 */
	public static String colorToName(String color) {
		ensureInitialized();
		Iterator<String> it = COLOR_DATA.keys();
		while (it.hasNext()) {
			String name = it.next();
			CSSColorInfo info = COLOR_DATA.get(name);
			if (info.getColorAsRgbHex().equals(color)) {
				return name;
			}
		}
		return color;
	}
	
	/**
	 * Unlike nameToColorInfo, the name is not lowercased, so "Red" misses and gives "#000".
	 */
	public static String nameToColor(String name) {
		ensureInitialized();
		if (!COLOR_DATA.exists(name)) return "#000";
		return COLOR_DATA.get(name).getColorAsRgbHex();
	}
	
	public static CSSColorInfo nameToColorInfo(String name) {
		ensureInitialized();
		if (name == null) return null;
		// Lowercasing lets "Red" and "RED" find the stored "red" entry.
		name = name.toLowerCase();
		if (!COLOR_DATA.exists(name)) return null;
		return COLOR_DATA.get(name);
	}
	
	/**
	 * Returns the first entry found in iteration order; 0x00FFFF matches both aqua and cyan.
	 */
	public static CSSColorInfo rgbToColorInfo(int color) {
		ensureInitialized();
		Iterator<String> it = COLOR_DATA.keys();
		while (it.hasNext()) {
			String name = it.next();
			CSSColorInfo info = COLOR_DATA.get(name);
			if (color == info.getColor()) {
				return info;
			}
		}
		return null;
	}
	
	/**
	 * CSS input to RGB color.
	 * 
	 * Supported input values are:
	 * 
	 * <ul>
	 *   <li>Named value.
	 *   <li>Hexadecimal value, as #rgb or #rrggbb.
	 * </ul>
	 * 
	 * Not supported values:
	 * 
	 * <ul>
	 *   <li>RGBA and HSLA formats.
	 *   <li>Color Functions, like lighten(), darken() or contrast().
	 * </ul>
	 * 
	 * @param color A CSS color.
	 * @return The RGB color or -1 if the passed value is not supported.
	 * 
	 * @see <a href="http://www.w3.org/TR/css3-color/">CSS Color Mode Level 3</a>
	 * @see <a href="http://dev.w3.org/csswg/css-color/">CSS Color Mode Level 4</a>
	 */
	public static int cssColorToRgb(String color) {
		// Names are tried first, and nameToColorInfo lowercases them, so "Navy" works.
		CSSColorInfo info = nameToColorInfo(color);
		if (info != null) {
			return info.getColor();
		}
		if (SUPPORTED_CSS_HEX_VALUES_REGEX.match(color)) {
			String hexColor = StringUtils.slice(color, 1, color.length());
			// The 0x prefix makes Std.parseInt read the digits as hexadecimal.
			int colorIntVal = Std.parseInt("0x"+hexColor);
			if (hexColor.length() == 3) {
				// Moves each nibble to the low nibble of its byte, then multiplies by 17 (0x11) to
				// copy it into the high nibble: 0xF80 becomes 0xF0800, and times 17 gives
				// 0xFF8800.
				colorIntVal =  17 * ((colorIntVal & 0xF00) << 8
		            | (colorIntVal & 0x0F0) << 4
		            | (colorIntVal & 0x00F)
		            );
			}
			return colorIntVal;
		}
		// -1, unlike colorToInt's 0, keeps unsupported input apart from black.
		return -1;
	}
	
	private static void ensureInitialized() {
		// Builds the table only once; later calls return at once.
		if (COLOR_DATA != null) return;
		
		// Must be assigned before any makeColor call, since makeColor writes into COLOR_DATA.
		COLOR_DATA = new Hash<CSSColorInfo>();
		
		// CSS Level 1.
		makeColor("black", 0x000000, 1);
		makeColor("silver", 0xC0C0C0, 1);
		makeColor("gray", 0x808080, 1);
		makeColor("white", 0xFFFFFF, 1);
		makeColor("maroon", 0x800000, 1);
		makeColor("red", 0xFF0000, 1);
		makeColor("purple", 0x800080, 1);
		makeColor("fuchsia", 0xFF00FF, 1);
		makeColor("green", 0x008000, 1);
		makeColor("lime", 0x00FF00, 1);
		makeColor("olive", 0x808000, 1);
		makeColor("yellow", 0xFFFF00, 1);
		makeColor("navy", 0x000080, 1);
		makeColor("blue", 0x0000FF, 1);
		makeColor("teal", 0x008080, 1);
		makeColor("aqua", 0x00FFFF, 1);
		
		// CSS Level 2.1.
		makeColor("orange", 0xFFA500, 2);
		
		// CSS Color Mode Level 3.
		makeColor("aliceblue", 0xF0F8FF, 3);
		makeColor("antiquewhite", 0xFAEBD7, 3);
		makeColor("aquamarine", 0x7FFFD4, 3);
		makeColor("azure", 0xF0FFFF, 3);
		makeColor("beige", 0xF5F5DC, 3);
		makeColor("bisque", 0xFFE4C4, 3);
		makeColor("blanchedalmond", 0xFFEBCD, 3);
		makeColor("blueviolet", 0x8A2BE2, 3);
		makeColor("brown", 0xA52A2A, 3);
		makeColor("burlywood", 0xDEB887, 3);
		makeColor("cadetblue", 0x5F9EA0, 3);
		makeColor("chartreuse", 0x7FFF00, 3);
		makeColor("chocolate", 0xD2691E, 3);
		makeColor("coral", 0xFF7F50, 3);
		makeColor("cornflowerblue", 0x6495ED, 3);
		makeColor("cornsilk", 0xFFF8DC, 3);
		makeColor("crimson", 0xDC143C, 3);
		// cyan repeats aqua's value, as magenta repeats fuchsia and each grey spelling repeats its
		// gray twin, so reverse lookups by value can return either name.
		makeColor("cyan", 0x00FFFF, 3);
		makeColor("darkblue", 0x00008B, 3);
		makeColor("darkcyan", 0x008B8B, 3);
		makeColor("darkgoldenrod", 0xB8860B, 3);
		makeColor("darkgray", 0xA9A9A9, 3);
		makeColor("darkgreen", 0x006400, 3);
		makeColor("darkgrey", 0xA9A9A9, 3);
		makeColor("darkkhaki", 0xBDB76B, 3);
		makeColor("darkmagenta", 0x8B008B, 3);
		makeColor("darkolivegreen", 0x556B2F, 3);
		makeColor("darkorange", 0xFF8C00, 3);
		makeColor("darkorchid", 0x9932CC, 3);
		makeColor("darkred", 0x8B0000, 3);
		makeColor("darksalmon", 0xE9967A, 3);
		makeColor("darkseagreen", 0x8FBC8F, 3);
		makeColor("darkslateblue", 0x483D8B, 3);
		makeColor("darkslategray", 0x2F4F4F, 3);
		makeColor("darkslategrey", 0x2F4F4F, 3);
		makeColor("darkturquoise", 0x00CED1, 3);
		makeColor("darkviolet", 0x9400D3, 3);
		makeColor("deeppink", 0xFF1493, 3);
		makeColor("deepskyblue", 0x00BFFF, 3);
		makeColor("dimgray", 0x696969, 3);
		makeColor("dimgrey", 0x696969, 3);
		makeColor("dodgerblue", 0x1E90FF, 3);
		makeColor("firebrick", 0xB22222, 3);
		makeColor("floralwhite", 0xFFFAF0, 3);
		makeColor("forestgreen", 0x228B22, 3);
		makeColor("gainsboro", 0xDCDCDC, 3);
		makeColor("ghostwhite", 0xF8F8FF, 3);
		makeColor("gold", 0xFFD700, 3);
		makeColor("goldenrod", 0xDAA520, 3);
		makeColor("greenyellow", 0xADFF2F, 3);
		makeColor("grey", 0x808080, 3);
		makeColor("honeydew", 0xF0FFF0, 3);
		makeColor("hotpink", 0xFF69B4, 3);
		makeColor("indianred", 0xCD5C5C, 3);
		makeColor("indigo", 0x4B0082, 3);
		makeColor("ivory", 0xFFFFF0, 3);
		makeColor("khaki", 0xF0E68C, 3);
		makeColor("lavender", 0xE6E6FA, 3);
		makeColor("lavenderblush", 0xFFF0F5, 3);
		makeColor("lawngreen", 0x7CFC00, 3);
		makeColor("lemonchiffon", 0xFFFACD, 3);
		makeColor("lightblue", 0xADD8E6, 3);
		makeColor("lightcoral", 0xF08080, 3);
		makeColor("lightcyan", 0xE0FFFF, 3);
		makeColor("lightgoldenrodyellow", 0xFAFAD2, 3);
		makeColor("lightgray", 0xD3D3D3, 3);
		makeColor("lightgreen", 0x90EE90, 3);
		makeColor("lightgrey", 0xD3D3D3, 3);
		makeColor("lightpink", 0xFFB6C1, 3);
		makeColor("lightsalmon", 0xFFA07A, 3);
		makeColor("lightseagreen", 0x20B2AA, 3);
		makeColor("lightskyblue", 0x87CEFA, 3);
		makeColor("lightslategray", 0x778899, 3);
		makeColor("lightslategrey", 0x778899, 3);
		makeColor("lightsteelblue", 0xB0C4DE, 3);
		makeColor("lightyellow", 0xFFFFE0, 3);
		makeColor("limegreen", 0x32CD32, 3);
		makeColor("linen", 0xFAF0E6, 3);
		makeColor("magenta", 0xFF00FF, 3);
		makeColor("mediumaquamarine", 0x66CDAA, 3);
		makeColor("mediumblue", 0x0000CD, 3);
		makeColor("mediumorchid", 0xBA55D3, 3);
		makeColor("mediumpurple", 0x9370DB, 3);
		makeColor("mediumseagreen", 0x3CB371, 3);
		makeColor("mediumslateblue", 0x7B68EE, 3);
		makeColor("mediumspringgreen", 0x00FA9A, 3);
		makeColor("mediumturquoise", 0x48D1CC, 3);
		makeColor("mediumvioletred", 0xC71585, 3);
		makeColor("midnightblue", 0x191970, 3);
		makeColor("mintcream", 0xF5FFFA, 3);
		makeColor("mistyrose", 0xFFE4E1, 3);
		makeColor("moccasin", 0xFFE4B5, 3);
		makeColor("navajowhite", 0xFFDEAD, 3);
		makeColor("oldlace", 0xFDF5E6, 3);
		makeColor("olivedrab", 0x6B8E23, 3);
		makeColor("orangered", 0xFF4500, 3);
		makeColor("orchid", 0xDA70D6, 3);
		makeColor("palegoldenrod", 0xEEE8AA, 3);
		makeColor("palegreen", 0x98FB98, 3);
		makeColor("paleturquoise", 0xAFEEEE, 3);
		makeColor("palevioletred", 0xDB7093, 3);
		makeColor("papayawhip", 0xFFEFD5, 3);
		makeColor("peachpuff", 0xFFDAB9, 3);
		makeColor("peru", 0xCD853F, 3);
		makeColor("pink", 0xFFC0CB, 3);
		makeColor("plum", 0xDDA0DD, 3);
		makeColor("powderblue", 0xB0E0E6, 3);
		makeColor("rosybrown", 0xBC8F8F, 3);
		makeColor("royalblue", 0x4169E1, 3);
		makeColor("saddlebrown", 0x8B4513, 3);
		makeColor("salmon", 0xFA8072, 3);
		makeColor("sandybrown", 0xF4A460, 3);
		makeColor("seagreen", 0x2E8B57, 3);
		makeColor("seashell", 0xFFF5EE, 3);
		makeColor("sienna", 0xA0522D, 3);
		makeColor("skyblue", 0x87CEEB, 3);
		makeColor("slateblue", 0x6A5ACD, 3);
		makeColor("slategray", 0x708090, 3);
		makeColor("slategrey", 0x708090, 3);
		makeColor("snow", 0xFFFAFA, 3);
		makeColor("springgreen", 0x00FF7F, 3);
		makeColor("steelblue", 0x4682B4, 3);
		makeColor("tan", 0xD2B48C, 3);
		makeColor("thistle", 0xD8BFD8, 3);
		makeColor("tomato", 0xFF6347, 3);
		makeColor("turquoise", 0x40E0D0, 3);
		makeColor("violet", 0xEE82EE, 3);
		makeColor("wheat", 0xF5DEB3, 3);
		makeColor("whitesmoke", 0xF5F5F5, 3);
		makeColor("yellowgreen", 0x9ACD32, 3);
		
		// CSS Color Mode Level 4.
		makeColor("rebeccapurple", 0x663399, 4);
	}
	
	/**
	 * Stores the entry under the given name, so a repeated name would replace the earlier entry.
	 */
	private static void makeColor(String name, int rgb, int standard) {
		CSSColorInfo info = new CSSColorInfo(name, rgb, standard);
		COLOR_DATA.set(name, info);
	}

}
