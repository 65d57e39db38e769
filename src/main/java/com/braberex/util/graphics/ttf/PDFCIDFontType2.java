/*
 * Gathers the entry values for a PDF Type0 font, its CIDFontType2 descendant, the CIDSystemInfo
 * dictionary and the font descriptor, for a writer to read back. Setters take ints or strings and
 * keep them as text, while getters of name values prepend "/" so the result is a PDF name, and
 * literal strings such as Registry and Ordering already carry their parentheses. Object numbers
 * for the descendant font, CIDSystemInfo, descriptor and FontFile2 are plain ints stored for the
 * caller. A value never set stays null, so a getter that prepends "/" then returns "/null".
 */
package com.braberex.util.graphics.ttf;

import com.braberex.std.StringBuf;

public class PDFCIDFontType2 {
	
	//---------------------------Variables---------------------------//
	//Reference to the Type0 font and CIDSystemInfo objects
	private int DescendantFontsReference;
	private int CIDSystemInfoReference;

	//Required Entries
	private String Type_font = "Font";
	private String Subtype_font = "Type0";
	private String BaseFont;
	private String Encoding = "Identity-H";
	
	
	//------Variables of the first character mapping dictionary-----//
	//Required Entries
	private String Subtype_cid = "CIDFontType2";
	
	//Default Values
	private int DW_default = 1000;
	
	//Optional Entries
	private final String CIDToGIDMap = "Identity";
	
	//--------CIDSystemInfo------//
	private final String Ordering = "(Identity)";
	/**
	 * Registry and Ordering hold their parentheses so they print as PDF literal strings;
	 * Supplement is a bare number.
	 */
	private final String Registry = "(Adobe)";
	private final String Supplement = "0";
	//---------------------------//
	
	//------Variables of Font Descriptor Dictionary-------//
	
	//Required Entries
	private String Type_descriptor = "FontDescriptor";
	/**
	 * The sum of the PDF flag values 4 (bit 3), 65536 (bit 17) and 131072 (bit 18) is 196612.
	 */
	private String Flags = "196612";  //Symbolic, AllCap and SmallCap flag bits
	private String FontName;
	private String FontFamily;
	
	//Optional Entries
	private String StemV = "32766"; //Thickness of the dominant vertical stems of pdf in glyph space units
	private String CapHeight; //Same as Ascender
	private String Descent;
	
	//General Entries
	private String ItalicAngle;
	private String Ascent; 
	//Ascent describes the maximum vertical distance (measured from the text-space origin) from the top of certain glyphs in the font above the baseline
	
	//FontFile2
	private String Length1FontFile2;
	private String LengthFontFile2;
	private String StreamFontFile2;
	private String FilterFontFile2;
	
	private String FontBBox;
	private int FontDescriptor_ref;
	private int FontFile2_ref;
	
	//---------------------------Methods---------------------------//

	//TYPE0 font dictionary
	public int getDescendantFontsReference(){
		return DescendantFontsReference;
	}
	
	public void setDescendantFontsReference(int reference){
		this.DescendantFontsReference = reference;
	}
	
	public String getEncoding(){
		// Returns "/Identity-H".
		return "/"+Encoding;
	}
	
	public String getSubstypeFont(){
		return "/"+Subtype_font;
	}
	
	//DW
	
	public String getDW() {
		// Returns "1000", the default glyph width used when no per-glyph width is given.
		return DW_default + "";
	}
	
	public int getCIDSystemInfoReference(){
		return CIDSystemInfoReference;
	}
	
	public String getCIDToGIDMap(){
		// Returns "/Identity", mapping each CID straight to the glyph index of the same number.
		return "/"+CIDToGIDMap;
	}
	
	//CIDSystemInfo dictionary entries
	public String getOrdering(){
		return Ordering;
	}
	
	public String getRegistry(){
		return Registry;
	}
	
	public String getSupplement(){
		return Supplement;
	}
	
	//Font Descriptor dictionary
	public String getTypeFont() {
		return "/"+Type_font;
	}

	public String getFlags() {
		return Flags;
	}

	public String getTypeFontDescriptor() {
		return "/"+Type_descriptor;
	}

	/**
	 * Reads Subtype_font, so this returns "/Type0" like getSubstypeFont; the descendant's
	 * "/CIDFontType2" comes from getSubtypeCID.
	 */
	public String getSubtype() {
		return "/"+Subtype_font;
	}

	public String getSubtypeCID() {
		return "/"+Subtype_cid;
	}
	
	public void setBaseFont(String baseFont) {
		// Overwrites FontName and FontFamily as well, so setFontName must come after this call for
		// FontName to differ from BaseFont.
		this.BaseFont = baseFont; this.FontName = baseFont; this.FontFamily = baseFont;
	}

	public String getBaseFont() {
		return "/"+BaseFont;
	}

	public void setFontName(String fontName) {
		this.FontName = fontName; this.FontFamily = "("+fontName+")";
	}
	
	public String getFontName() {
		return FontName;
	}

	public String getFontFamily() {
		return "("+FontFamily+")";
	}
	
	public void setFontDescriptor(int fontDescriptor_ref){
		FontDescriptor_ref = fontDescriptor_ref;
	}
	
	public int getFontDescriptor() {
		return FontDescriptor_ref;
	}

	public void setFontBBox(int[] fontBBox) {
		// Formats the numbers as a PDF array, e.g. {0, -200, 1000, 900} gives "[ 0 -200 1000 900
		// ]"; an empty array gives "[ ]".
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
		// CapHeight is copied from the same string, so setAscent(900) makes both getAscent and
		// getCapHeight return "900".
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
		this.FontFile2_ref = fontFile2; 
	}

	public int getFontFile2() {
		return FontFile2_ref;
	}

	public void setLength1FontFile2(int length1) {
		this.Length1FontFile2 = length1+"";
	}

	public String getLength1FontFile2() {
		return Length1FontFile2;
	}

	public void setLengthFontFile2(int length) {
		// Stored as decimal text.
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
		// Prepends "/" to whatever setFilter stored; with no prior setFilter the result is
		// "/null".
		return "/"+FilterFontFile2;
	}

	public void setFilter(String filter) {
		this.FilterFontFile2 = filter;
	}

	public void setCIDSystemInfoReference(int cidsystemreference) {
		this.CIDSystemInfoReference = cidsystemreference;
	}
}
