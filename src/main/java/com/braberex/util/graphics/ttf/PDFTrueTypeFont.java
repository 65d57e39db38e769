/*
 * Collects the entries of a simple PDF TrueType font dictionary and its font descriptor as text
 * for a writer to read back. Int values become decimal strings when set. Name values gain a
 * leading "/": BaseFont when it is set, and Type, Subtype, descriptor type and Filter when they
 * are read. Object numbers for the descriptor, ToUnicode and FontFile2 objects are ints kept for
 * the caller, while ToUnicode itself is stored as a separate string.
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.StringBuf;

public class PDFTrueTypeFont {
	private final String Type_font = "Font";
	private final String Subtype = "TrueType";
	
	private String Name;
	private String BaseFont;
	private String FirstChar;
	private String LastChar;
	private String Widths;
	private int FontDescriptorReference;
	private int ToUnicodeReference;
	private String ToUnicode;
	
	//Font descriptor
	private final String Type_descriptor = "FontDescriptor";
	private String FontName;
	/**
	 * The value 4 sets only bit 3, the Symbolic flag in PDF font flags.
	 */
	private final String Flags = "4"; /* 0000 0000 0000 0100 => 0000 0000 0000 0000 0000 0000 0000 0100 */
	private String FontBBox;
	private String ItalicAngle;
	private String Ascent;
	private String Descent;
	private String CapHeight;
	private String StemV;
	
	private int FontFile2Reference;
	
	private String Length1FontFile2;
	private String LengthFontFile2;
	private String StreamFontFile2;
	private String FilterFontFile2;
	
	//---------------------------Methods---------------------------//
	
	//Font dictionary
	public String getTypeFont(){
		return "/"+Type_font;
	}
	
	public String getFlags(){
		return Flags;
	}
	
	public String getTypeFontDescriptor(){
		return "/"+Type_descriptor;
	}
	
	public String getSubtype(){
		return "/"+Subtype;
	}
	
	public void setToUnicode(String toUnicode){
		ToUnicode = toUnicode;
	}
	
	public String getToUnicode(){
		return ToUnicode;
	}
	
	public void setToUnicodeReference(int toUnicodeReference){
		ToUnicodeReference = toUnicodeReference;
	}
	
	public int getToUnicodeReference(){
		return ToUnicodeReference;
	}
	
	public void setBaseFont(String baseFont) {
		// The "/" is added here, so getBaseFont returns the stored value unchanged, unlike
		// getFilter, which adds it on read.
		this.BaseFont = "/"+baseFont;
	}

	public String getBaseFont() {
		return BaseFont;
	}
	
	public void setName(String name) {
		// The same plain name also becomes the descriptor's FontName; no "/" is added to either.
		this.Name = name; this.FontName = name;
	}

	public String getName() {
		return Name;
	}
	
	public String getFontName() {
		return FontName;
	}
	
	public void setFirstChar(int firstChar) {
		this.FirstChar = firstChar+"";
	}

	public String getFirstChar() {
		return FirstChar;
	}
	
	public void setLastChar(int lastChar) {
		this.LastChar = lastChar+"";
	}

	public String getLastChar() {
		return LastChar;
	}
	
	/**
	 * widths are the glyph advance widths, glyph i + 1 for the i-th code from FirstChar; entry 0
	 * (glyph 0, .notdef) has no code and is skipped: for {500, 600, 700} the output is "[ 600 700 ]".
	 */
	public void setWidths(int[] widths) {
		StringBuf sb = new StringBuf();
		sb.add("[ ");
		// Because the loop starts at 1, an empty or one-element array yields "[ ]".
		for(int i=1; i<widths.length; i++) {
			sb.add(widths[i]+" ");
		}
		sb.add("]");
		this.Widths = sb.toString();
	}

	public String getWidths() {
		return Widths;
	}
	
	public void setFontDescriptor(int fontDescriptor_ref){
		FontDescriptorReference = fontDescriptor_ref;
	}
	
	public int getFontDescriptor() {
		return FontDescriptorReference;
	}

	public void setFontBBox(int[] fontBBox) {
		// Same PDF array format as setWidths but from index 0, e.g. {0, -200, 1000, 900} gives "[
		// 0 -200 1000 900 ]".
		StringBuf sb = new StringBuf();
		sb.add("[ ");
		for(int i=0; i<fontBBox.length; i++) {
			sb.add(fontBBox[i]+" ");
		}
		sb.add("]");
		this.FontBBox = sb.toString();
	}

	public String getFontBBox() {
		return FontBBox;
	}
	
	public void setItalicAngle(int italicAngle) {
		this.ItalicAngle = italicAngle+"";
	}

	public String getItalicAngle() {
		return ItalicAngle;
	}

	public void setAscent(int ascent) {
		// CapHeight always mirrors the ascent given here; no separate setter exists.
		this.Ascent = ascent+""; this.CapHeight = this.Ascent;
	}

	public String getAscent() {
		return Ascent;
	}

	public String getCapHeight() {
		return CapHeight;
	}
	
	public void setDescent(int descent) {
		this.Descent = descent+"";
	}

	public String getDescent() {
		return Descent;
	}

	public void setStemV(int stemV) {
		this.StemV = stemV+"";
	}

	public String getStemV() {
		return StemV;
	}
	
	public void setFontFile2(int fontFile2) {
		this.FontFile2Reference = fontFile2; 
	}

	public int getFontFile2() {
		return FontFile2Reference;
	}

	public void setLength1FontFile2(int length1) {
		// Length1 and Length are kept separately as decimal text.
		this.Length1FontFile2 = length1+"";
	}

	public String getLength1FontFile2() {
		return Length1FontFile2;
	}

	public void setLengthFontFile2(int length) {
		this.LengthFontFile2 = length+"";
	}
	
	public String getLengthFontFile2() {
		return LengthFontFile2;
	}
	
	public void setStreamFontFile2(String streamFontFile2) {
		this.StreamFontFile2 = streamFontFile2;
	}

	public String getStreamFontFile2() {
		return StreamFontFile2;
	}

	public String getFilter() {
		// With no prior setFilter this returns "/null".
		return "/"+FilterFontFile2;
	}

	public void setFilter(String filter) {
		this.FilterFontFile2 = filter;
	}
}
