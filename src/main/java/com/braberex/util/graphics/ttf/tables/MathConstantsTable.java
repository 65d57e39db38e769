/*
 * Decodes a fixed-layout block of math layout constants from a byte slice into public fields, and
 * can dump them as JSON. The constructor opens one TrueTypeTools reader over the bytes and takes
 * every value from it in field order: four plain 16-bit integers, then a long run of
 * MathValueRecord entries, then one trailing signed 16-bit integer. Each MathValueRecord pulls its
 * own pair of values from that same reader. serialize builds a SortedHash keyed by field name and
 * nests each record's own serialize output, and toString encodes that hash with JSon.
 */
package com.braberex.util.graphics.ttf.tables;

import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.util.graphics.ttf.TrueTypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.type.SortedHash;

/**
 * Instances are mutable because every field is public, and serialize reads the fields afresh on
 * each call, so the JSON reflects any change made after construction.
 */
public class MathConstantsTable {
	/**
	 * Read as a signed 16-bit value. It, scriptScriptPercentScaleDown and
	 * radicalDegreeBottomRaisePercent are the only signed plain integers; the two height fields
	 * below are read unsigned.
	 */
	public int scriptPercentScaleDown;
	public int scriptScriptPercentScaleDown;
	/**
	 * Read with readUInt16, so it holds a non-negative int even when the top bit of the raw value
	 * is set, unlike the two fields above.
	 */
	public int delimitedSubFormulaMinHeight;
	public int displayOperatorMinHeight;
	/**
	 * From here through radicalKernAfterDegree every field is a MathValueRecord. Each is filled by
	 * its own constructor from the shared reader, not by a direct read in this class.
	 */
	public MathValueRecord mathLeading;
	public MathValueRecord axisHeight;
	public MathValueRecord accentBaseHeight;
	public MathValueRecord flattenedAccentBaseHeight;
	public MathValueRecord subscriptShiftDown;
	public MathValueRecord subscriptTopMax;
	public MathValueRecord subscriptBaselineDropMin;
	public MathValueRecord superscriptShiftUp;
	public MathValueRecord superscriptShiftUpCramped;
	public MathValueRecord superscriptBottomMin;
	public MathValueRecord superScriptBaselineDropMax;
	public MathValueRecord subSuperScriptGapMin;
	public MathValueRecord superscriptBottomMaxWithSubscript;
	public MathValueRecord spaceAfterScript;
	public MathValueRecord upperLimitGapMin;
	public MathValueRecord upperLimitBaselineRiseMin;
	public MathValueRecord lowerLimitGapMin;
	public MathValueRecord lowerLimitBaselineDropMin;
	public MathValueRecord stackTopShiftUp;
	public MathValueRecord stackTopDisplayStyleShiftUp;
	public MathValueRecord stackBottomShiftDown;
	public MathValueRecord stackBottomDisplayStyleShiftDown;
	public MathValueRecord stackGapMin;
	public MathValueRecord stackDisplayStyleGapMin;
	public MathValueRecord stretchStackTopShiftUp;
	/**
	 * The field name and its serialize key both carry this spelling. The key is a separate string
	 * literal, so renaming the field alone leaves the JSON key unchanged.
	 */
	public MathValueRecord strectchStackBottomShiftDown;
	public MathValueRecord stretchStackGapAboveMin;
	public MathValueRecord stretchStackGapBelowMin;
	public MathValueRecord fractionNumeratorShiftUp;
	public MathValueRecord fractionNumeratorDisplayStyleShiftUp;
	public MathValueRecord fractionDenominatorShiftDown;
	public MathValueRecord fractionDenominatorDisplayStyleShiftDown;
	public MathValueRecord fractionNumeratorGapMin;
	public MathValueRecord fractionNumDisplayStyleGapMin;
	public MathValueRecord fractionRuleThickness;
	public MathValueRecord fractionDenominatorGapMin;
	public MathValueRecord fractionDenomDisplayStyleGapMin;
	/**
	 * Same as strectchStackBottomShiftDown: the field name and its serialize key are spelled alike
	 * but are kept in two separate places.
	 */
	public MathValueRecord skeweFractionHorizontalGap;
	public MathValueRecord skewedFractionVerticalGap;
	public MathValueRecord overbarVerticalGap;
	public MathValueRecord overbarRuleThickness;
	public MathValueRecord overbarExtraAscender;
	public MathValueRecord underbarVerticalGap;
	public MathValueRecord underbarRuleThickness;
	public MathValueRecord underbarExtraDescender;
	public MathValueRecord radicalVerticalGap;
	public MathValueRecord radicalDisplayStyleVerticalGap;
	public MathValueRecord radicalRuleThickness;
	public MathValueRecord radicalExtraAscender;
	public MathValueRecord radicalKernBeforeDegree;
	public MathValueRecord radicalKernAfterDegree;
	/**
	 * The only plain integer after the records, so it is read last, once every MathValueRecord has
	 * taken its values.
	 */
	public int radicalDegreeBottomRaisePercent;
	
	/**
	 * Expects bytes to begin at the first constant. No length check happens here, so what a short
	 * slice does is left to TrueTypeTools.
	 */
	public MathConstantsTable(Bytes bytes)
	{
		// One reader serves the whole constructor, and each read moves on to the next value. The
		// statements below must therefore keep this exact order: inserting, removing or swapping
		// any of them shifts every later field onto the wrong data.
		TrueTypeTools tools = TrueTypeTools.newReader(bytes);
		// Signed read: raw bits 0xFFFF give -1 here, while the same bits through readUInt16 would
		// give 65535.
		this.scriptPercentScaleDown = tools.readInt16();
		this.scriptScriptPercentScaleDown = tools.readInt16();
		this.delimitedSubFormulaMinHeight = tools.readUInt16();
		this.displayOperatorMinHeight = tools.readUInt16();
		// Passing the reader rather than the bytes lets each record continue where the previous
		// read stopped.
		this.mathLeading = new MathValueRecord(tools);
		this.axisHeight = new MathValueRecord(tools);
		this.accentBaseHeight = new MathValueRecord(tools);
		this.flattenedAccentBaseHeight = new MathValueRecord(tools);
		this.subscriptShiftDown = new MathValueRecord(tools);
		this.subscriptTopMax = new MathValueRecord(tools);
		this.subscriptBaselineDropMin = new MathValueRecord(tools);
		this.superscriptShiftUp = new MathValueRecord(tools);
		this.superscriptShiftUpCramped = new MathValueRecord(tools);
		this.superscriptBottomMin = new MathValueRecord(tools);
		this.superScriptBaselineDropMax = new MathValueRecord(tools);
		this.subSuperScriptGapMin = new MathValueRecord(tools);
		this.superscriptBottomMaxWithSubscript = new MathValueRecord(tools);
		this.spaceAfterScript = new MathValueRecord(tools);
		this.upperLimitGapMin = new MathValueRecord(tools);
		this.upperLimitBaselineRiseMin = new MathValueRecord(tools);
		this.lowerLimitGapMin = new MathValueRecord(tools);
		this.lowerLimitBaselineDropMin = new MathValueRecord(tools);
		this.stackTopShiftUp = new MathValueRecord(tools);
		this.stackTopDisplayStyleShiftUp = new MathValueRecord(tools);
		this.stackBottomShiftDown = new MathValueRecord(tools);
		this.stackBottomDisplayStyleShiftDown = new MathValueRecord(tools);
		this.stackGapMin = new MathValueRecord(tools);
		this.stackDisplayStyleGapMin = new MathValueRecord(tools);
		this.stretchStackTopShiftUp = new MathValueRecord(tools);
		this.strectchStackBottomShiftDown = new MathValueRecord(tools);
		this.stretchStackGapAboveMin = new MathValueRecord(tools);
		this.stretchStackGapBelowMin = new MathValueRecord(tools);
		this.fractionNumeratorShiftUp = new MathValueRecord(tools);
		this.fractionNumeratorDisplayStyleShiftUp = new MathValueRecord(tools);
		this.fractionDenominatorShiftDown = new MathValueRecord(tools);
		this.fractionDenominatorDisplayStyleShiftDown = new MathValueRecord(tools);
		this.fractionNumeratorGapMin = new MathValueRecord(tools);
		this.fractionNumDisplayStyleGapMin = new MathValueRecord(tools);
		this.fractionRuleThickness = new MathValueRecord(tools);
		this.fractionDenominatorGapMin = new MathValueRecord(tools);
		this.fractionDenomDisplayStyleGapMin = new MathValueRecord(tools);
		this.skeweFractionHorizontalGap = new MathValueRecord(tools);
		this.skewedFractionVerticalGap = new MathValueRecord(tools);
		this.overbarVerticalGap = new MathValueRecord(tools);
		this.overbarRuleThickness = new MathValueRecord(tools);
		this.overbarExtraAscender = new MathValueRecord(tools);
		this.underbarVerticalGap = new MathValueRecord(tools);
		this.underbarRuleThickness = new MathValueRecord(tools);
		this.underbarExtraDescender = new MathValueRecord(tools);
		this.radicalVerticalGap = new MathValueRecord(tools);
		this.radicalDisplayStyleVerticalGap = new MathValueRecord(tools);
		this.radicalRuleThickness = new MathValueRecord(tools);
		this.radicalExtraAscender = new MathValueRecord(tools);
		this.radicalKernBeforeDegree = new MathValueRecord(tools);
		this.radicalKernAfterDegree = new MathValueRecord(tools);
		// Signed read, like the first two fields.
		this.radicalDegreeBottomRaisePercent = tools.readInt16();
	}
	
	/**
	 * Pretty-prints serialize() as JSON with line breaks turned on.
	 */
	public String toString()
	{
		JSon json = new JSon();
		json.setAddNewLines(true);
		return json.encodeObject(serialize());
	}
	
	/**
	 * Builds a new hash on each call. Plain integers go in directly, and each MathValueRecord is
	 * replaced by its own serialize() hash, so a record field set to null after construction makes
	 * this method throw a NullPointerException.
	 */
	public Hash<Object> serialize()
	{
		Hash<Object> o = new SortedHash<Object>();
		o.set("scriptPercentScaleDown", scriptPercentScaleDown);
		o.set("scriptScriptPercentScaleDown",scriptScriptPercentScaleDown);
		o.set("delimitedSubFormulaMinHeight",delimitedSubFormulaMinHeight);
		o.set("displayOperatorMinHeight",displayOperatorMinHeight);
		o.set("mathLeading", mathLeading.serialize());
		o.set("axisHeight", axisHeight.serialize());
		o.set("accentBaseHeight", accentBaseHeight.serialize());
		o.set("flattenedAccentBaseHeight", flattenedAccentBaseHeight.serialize());
		o.set("subscriptShiftDown", subscriptShiftDown.serialize());
		o.set("subscriptTopMax", subscriptTopMax.serialize());
		o.set("subscriptBaselineDropMin", subscriptBaselineDropMin.serialize());
		o.set("superscriptShiftUp", superscriptShiftUp.serialize());
		o.set("superscriptShiftUpCramped", superscriptShiftUpCramped.serialize());
		o.set("superscriptBottomMin", superscriptBottomMin.serialize());
		o.set("superScriptBaselineDropMax", superScriptBaselineDropMax.serialize());
		o.set("subSuperScriptGapMin", subSuperScriptGapMin.serialize());
		o.set("superscriptBottomMaxWithSubscript", superscriptBottomMaxWithSubscript.serialize());
		o.set("spaceAfterScript", spaceAfterScript.serialize());
		o.set("upperLimitGapMin", upperLimitGapMin.serialize());
		o.set("upperLimitBaselineRiseMin", upperLimitBaselineRiseMin.serialize());
		o.set("lowerLimitGapMin", lowerLimitGapMin.serialize());
		o.set("lowerLimitBaselineDropMin", lowerLimitBaselineDropMin.serialize());
		o.set("stackTopShiftUp", stackTopShiftUp.serialize());
		o.set("stackTopDisplayStyleShiftUp", stackTopDisplayStyleShiftUp.serialize());
		o.set("stackBottomShiftDown", stackBottomShiftDown.serialize());
		o.set("stackBottomDisplayStyleShiftDown", stackBottomDisplayStyleShiftDown.serialize());
		o.set("stackGapMin", stackGapMin.serialize());
		o.set("stackDisplayStyleGapMin", stackDisplayStyleGapMin.serialize());
		o.set("stretchStackTopShiftUp", stretchStackTopShiftUp.serialize());
		o.set("strectchStackBottomShiftDown", strectchStackBottomShiftDown.serialize());
		o.set("stretchStackGapAboveMin", stretchStackGapAboveMin.serialize());
		o.set("stretchStackGapBelowMin", stretchStackGapBelowMin.serialize());
		o.set("fractionNumeratorShiftUp", fractionNumeratorShiftUp.serialize());
		o.set("fractionNumeratorDisplayStyleShiftUp", fractionNumeratorDisplayStyleShiftUp.serialize());
		o.set("fractionDenominatorShiftDown", fractionDenominatorShiftDown.serialize());
		o.set("fractionDenominatorDisplayStyleShiftDown", fractionDenominatorDisplayStyleShiftDown.serialize());
		o.set("fractionNumeratorGapMin", fractionNumeratorGapMin.serialize());
		o.set("fractionNumDisplayStyleGapMin", fractionNumDisplayStyleGapMin.serialize());
		o.set("fractionRuleThickness", fractionRuleThickness.serialize());
		o.set("fractionDenominatorGapMin", fractionDenominatorGapMin.serialize());
		o.set("fractionDenomDisplayStyleGapMin", fractionDenomDisplayStyleGapMin.serialize());
		o.set("skeweFractionHorizontalGap", skeweFractionHorizontalGap.serialize());
		o.set("skewedFractionVerticalGap", skewedFractionVerticalGap.serialize());
		o.set("overbarVerticalGap", overbarVerticalGap.serialize());
		o.set("overbarRuleThickness", overbarRuleThickness.serialize());
		o.set("overbarExtraAscender", overbarExtraAscender.serialize());
		o.set("underbarVerticalGap", underbarVerticalGap.serialize());
		o.set("underbarRuleThickness", underbarRuleThickness.serialize());
		o.set("underbarExtraDescender", underbarExtraDescender.serialize());
		o.set("radicalVerticalGap", radicalVerticalGap.serialize());
		o.set("radicalDisplayStyleVerticalGap", radicalDisplayStyleVerticalGap.serialize());
		o.set("radicalRuleThickness", radicalRuleThickness.serialize());
		o.set("radicalExtraAscender", radicalExtraAscender.serialize());
		o.set("radicalKernBeforeDegree", radicalKernBeforeDegree.serialize());
		o.set("radicalKernAfterDegree", radicalKernAfterDegree.serialize());
		// Added as a plain integer, like the first four entries, not as a nested hash.
		o.set("radicalDegreeBottomRaisePercent", radicalDegreeBottomRaisePercent);
		return o;
	}
	
}
