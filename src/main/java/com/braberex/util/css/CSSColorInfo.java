/*
 * Holds one named color: its name, its packed 0xRRGGBB value and a standard level number, set once
 * by the constructor since nothing else writes the fields.
 */
package com.braberex.util.css;

import com.braberex.common.WInteger;

public class CSSColorInfo {
	
	public static final int UNKNOWN = 0;
	public static final int HTML_4_01_COLOR = 1;		// HTML 4.01 Specification.
	/**
	 * HTML_4_01_COLOR and CSS_LEVEL_1 share the value 1, so a stored level of 1 cannot tell them
	 * apart.
	 */
	public static final int CSS_LEVEL_1 = 1;
	public static final int CSS_LEVEL_2_1 = 2;			// CSS 2.1
	public static final int CSS_COLOR_MODULE_LEVEL_3 = 3;
	public static final int CSS_COLOR_MODULE_LEVEL_4 = 4;
	
	private String name;
	private int rgb;
	private int standard;
	
	public CSSColorInfo(String name, int rgb, int standard) {
		this.name = name;
		this.rgb = rgb;
		this.standard = standard;
	}
	
	public String getName() {
		return name;
	}
	
	public int getColor() {
		return rgb;
	}
	
	/**
	 * @return RGB in String format as #rrggbb. Alpha values will not be supported.
	 */
	public String getColorAsRgbHex() {
		// Lowercased because colorToName compares this string with exact equals, so only lowercase
		// #rrggbb input can match.
		return "#" + WInteger.toHex(rgb, 6).toLowerCase();
	}
	
	public int getStandardVersion() {
		return standard;
	}
	
}
