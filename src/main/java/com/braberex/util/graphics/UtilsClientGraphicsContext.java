package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.system.TypeTools;

public class UtilsClientGraphicsContext {
	public final static String TYPE_SOLID = "solid";
	public final static String TYPE_DOTTED = "dotted";
	public final static String TYPE_DASHED = "dashed";

	public final static String NEW_LINE = "\r\n";
	public final static int BASE_FONT_SIZE = 1000;

	/**
	 * Builds a "#rrggbb" string from the low 24 bits of a packed RGB int; any alpha byte above bit
	 * 23 is dropped, e.g. 0x12FF8000 gives "#ff8000".
	 */
	public static String getHTMLColor(int color) {	
		String htmlColor = "#";
		htmlColor += StringTools.hex((color >> 16) & 0xff ,2); // Red
		htmlColor += StringTools.hex((color >> 8) & 0xff ,2); // Green
		htmlColor += StringTools.hex(color & 0xff, 2); // Blue
		return htmlColor;
	}

	/**
	 * Only these three exact, case-sensitive names count; a null name throws rather than returning
	 * false.
	 */
	public static boolean isFontMetricCompatible(String _fontname) {
		return (_fontname.equals("Arial") || _fontname.equals("Times New Roman") || _fontname.equals("Courier New"));
	}

	/**
	 * Maps each compatible font to its metric-equivalent system font; any other name is returned
	 * unchanged, so callers can pass every font through.
	 */
	public static String getComcompatibleMetricsSystemFont(String _fontname) {
		if (_fontname.equals("Arial")) {
			return "Arimo";
		} else if (_fontname.equals("Times New Roman")) {
			return "Tinos";
		} else if (_fontname.equals("Courier New")) {
			return "Cousine";
		}
		return _fontname;
	}

	/**
	 * Returns the colour as three space-separated channels in 0..1, e.g. 0xFF8000 gives "1
	 * 0.501960784313725 0" or similar, depending on the float formatting.
	 */
	public static String getRGBCurrentColor(int color){
		String htmlColor = getHTMLColor(color);
		String res = "";
		// Reparses the two hex digits emitted by getHTMLColor, so the offsets 1, 3 and 5 rely on
		// the leading "#" and the fixed two-digit width.
		res += (UtilsClientGraphicsContext.floatToString(Std.parseInt("0x"+ Std.substr(htmlColor,1,2)) / 255.0));
		res += (" " + UtilsClientGraphicsContext.floatToString(Std.parseInt("0x"+ Std.substr(htmlColor,3,2)) / 255.0));
		res += (" " + UtilsClientGraphicsContext.floatToString(Std.parseInt("0x"+ Std.substr(htmlColor,5,2)) / 255.0));
		return res;
	}
	
	/**
	 * Drops a trailing "." so a whole number such as "1." becomes "1"; a string with fraction
	 * digits is kept as is.
	 */
	public static String floatToString(double number){
		String result = TypeTools.floatToString(number);
		if(result.indexOf(".") == result.length() -1){
			result = Std.substr(result, 0, result.length()-1);
		}
		return result;
	}
	
	/**
	 * Check if a character is visible from his code.
	 * @param code the character code.
	 * @return visibility of the character.
	 */
	public static boolean isVisibleCharacter(int code) {
		// Excludes control and space codes up to 32, DEL and the C1 range 127..160 (which includes
		// no-break space 160), and the soft hyphen 173.
		return ((code > 32 && code < 127) || code > 160) && code != 173;
	}
	
	/**
	 * Angle grows with size above 16, e.g. size 20 gives ceil(3.5) = 4; sizes of 16 or less get a
	 * floor of 3.
	 */
	public static int calcItalicAngle(int fontSize) {
		return (fontSize > 16) ? (int) Math.ceil(0.175 * fontSize) : 3;
	}
	
	/**
	 * Converts a unicode greek character code into its symbol-font equivalent
	 * @param code a unicode code
	 * @return the equivalent code in symbol font
	 */
	public static int convertGreekCharacterCodeToSymbolFont(int code) {
		//Symbol font
		if (code ==  0x3B1) {
			code = 0x61; /* lowercase alpha */
		} else if (code ==  0x3B2) {
			code = 0x62; /* lowercase beta */
		} else if (code ==  0x3C7) {
			code = 0x63; /* lowercase chi */
		} else if (code ==  0x3B4) {
			code = 0x64; /* lowercase delta */
		} else if (code ==  0x3B5) {
			code = 0x65; /* lowercase epsilon */
		} else if (code ==  0x3B7) {
			code = 0x68; /* lowercase eta */
		} else if (code ==  0x3B3) {
			code = 0x67; /* lowercase gamma */
		} else if (code ==  0x3B9) {
			code = 0x69; /* lowercase iota */
		} else if (code ==  0x3BA) {
			code = 0x6B; /* lowercase kappa */
		} else if (code ==  0x3BB) {
			code = 0x6C; /* lowercase lambda */
		} else if (code ==  0x3BC) {
			code = 0x6D; /* lowercase mu */
		} else if (code ==  0x3BD) {
			code = 0x6E; /* lowercase nu */
		} else if (code ==  0x3C9) {
			code = 0x77; /* lowercase omega */
		} else if (code ==  0x3BF) {
			code = 0x6F; /* lowercase omicron */
		} else if (code ==  0x3D5) {
			code = 0x66; /* phi symbol */
		} else if (code ==  0x3C6) {
			code = 0x6A; /* lowercase phi */
		} else if (code ==  0x3C0) {
			code = 0x70; /* lowercase pi */
		} else if (code ==  0x3C8) {
			code = 0x79; /* lowercase psi */
		} else if (code ==  0x3C1) {
			code = 0x72; /* lowercase rho */
		} else if (code ==  0x3C3) {
			code = 0x73; /* lowercase sigma */
		} else if (code ==  0x3C2) {
			code = 0x56; /* lowercase final sigma */
		} else if (code ==  0x3C4) {
			code = 0x74; /* lowercase tau */
		} else if (code ==  0x3B8) {
			code = 0x71; /* lowercase theta */
		} else if (code ==  0x3D1) {
			code = 0x4A; /* theta symbol */
		} else if (code ==  0x3C5) {
			code = 0x75; /* lowercase upsilon */
		} else if (code ==  0x3BE) {
			code = 0x78; /* lowercase xi */
		} else if (code ==  0x3B6) {
			code = 0x7A; /* lowercase zeta */
		} else if (code ==  0x391) {
			code = 0x41; /* uppercase Alpha */
		} else if (code ==  0x3D0) {
			code = 0x42; /* beta symbol */
		} else if (code ==  0x3A7) {
			code = 0x43; /* uppercase Chi */
		} else if (code ==  0x394) {
			code = 0x44; /* uppercase Delta */
		} else if (code ==  0x3F5) {
			code = 0x45; /* lunate epsilon symbol */
		} else if (code ==  0x397) {
			code = 0x48; /* uppercase Eta */
		} else if (code ==  0x20AC) {
			code = 0xA0; /* EURO */
		} else if (code ==  0x393) {
			code = 0x47; /* uppercase Gamma */
		} else if (code ==  0x399) {
			code = 0x49; /* uppercase Iota */
		} else if (code ==  0x39A) {
			code = 0x4B; /* uppercase Kappa */
		} else if (code ==  0x39B) {
			code = 0x4C; /* uppercase Lambda */
		} else if (code ==  0x39C) {
			code = 0x4D; /* uppercase Mu */
		} else if (code ==  0x39D) {
			code = 0x4E; /* uppercase Nu */
		} else if (code ==  0x3A9) {
			code = 0x57; /* uppercase Omega */
		} else if (code ==  0x39F) {
			code = 0x4F; /* uppercase Omicron */
		} else if (code ==  0x3A6) {
			code = 0x46; /* uppercase Phi */
		} else if (code ==  0x3C0) {
			code = 0x70; /* lowercase pi */
		} else if (code ==  0x3D6) {
			code = 0x76; /* pi symbol */
		} else if (code ==  0x3A8) {
			code = 0x59; /* uppercase Psi */
		} else if (code ==  0x3A1) {
			code = 0x52; /* uppercase Rho */
		} else if (code ==  0x3A3) {
			code = 0x53; /* uppercase Sigma */
		} else if (code ==  0x3A4) {
			code = 0x54; /* uppercase Tau */
		} else if (code ==  0x398) {
			code = 0x51; /* uppercase Theta */
		} else if (code ==  0x3A5) {
			code = 0x55; /* uppercase Upsilon */
		} else if (code ==  0x3D2) {
			code = 0xA1; /* upsilon with hook symbol */
		} else if (code ==  0x39E) {
			code = 0x58; /* uppercase Xi */
		} else if (code ==  0x396) {
			code = 0x5A; /* uppercase Zeta */
		} else {
			code = code - 0x350;
		}
		return code;
	}

	/**
	 * Returns a new array on every call, so callers may modify it without affecting each other.
	 */
	public static Array<String> getCustomFontsArray() {
		Array<String> customFontsArray = new Array<String>();
		customFontsArray.push("a");
		customFontsArray.push("horizontal");
		customFontsArray.push("script");
		customFontsArray.push("fraktur");
		customFontsArray.push("double-struck");
		customFontsArray.push("math1");
		customFontsArray.push("math1_rtl");
		customFontsArray.push("brack_sm");
		customFontsArray.push("brackets");
		customFontsArray.push("round_brackets1854");
		customFontsArray.push("round_brackets2254");
		customFontsArray.push("round_brackets2654");
		customFontsArray.push("round_brackets3054");
		customFontsArray.push("round_brackets3454");
		customFontsArray.push("stix");
		customFontsArray.push("stix_italic");
		return customFontsArray;
	}
}
