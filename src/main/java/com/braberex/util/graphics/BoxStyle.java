package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringTools;
import com.braberex.util.css.CSSUtils;

/**
@doc The class BoxStyle specifies data about how to draw a Box object such as text font size and color, etc.
	 
	 You can modify this values by method calls: setFontSize, setColor, setBackgroundColor, setLineWidth.

*/
public class BoxStyle implements BoxStyleInterface
{

	////////////////////////////////////////////////////////////////////////////////
	// Constants
	////////////////////////////////////////////////////////////////////////////////


	public static final int MTEXT_FLAG = 0x1;
	public static final int MATHVARIANT_FONT_FLAG = 0x2;
	public static final int FONT_FAMILY_FLAG = 0x4;
	public static final int ITALIC_FLAG = 0x8;
	public static final int BOLD_FLAG = 0x10;
	public static final int PIXELS_SIZE_FLAG = 0x20;
	public static final int DISPLAY_STYLE_FLAG = 0x40;
	public static final int PROPORTIONAL_SIZE_FLAG = 0x80;
	public static final int COLOR_FLAG = 0x100;
	public static final int LINE_WIDTH_FLAG = 0x200;
	public static final int ZOOM_FLAG = 0x400;
	public static final int WIDTH_FLAG = 0x800;
	public static final int INVISIBLE_FLAG = 0x1000;
	public static final int RTL_FLAG = 0x2000;
	public static final int MAX_WIDTH_FLAG = 0x4000;
	public static final int ALIGN_FLAG = 0x8000;
	public static final int CLASSTYPE_FLAG = 0x010000;
	public static final int FORCED_LIGATURE_FLAG = 0x020000;
	public static final int IGNORE_PROPORTIONAL_SIZE_FLAG = 0x040000; /* Ignored for proportional scaling. */
	public static final int POSITIONABLE_FLAG = 0x080000;
	public static final int SCRIPT_LEVEL_FLAG = 0x100000;
	public static final int BACKGROUNDCOLOR_FLAG = 0x200000;
	public static final int LINE_STYLE_FLAG = 0x400000;

	/**
	 * For internal use.
	 */	
	public static final int BIT_REMOVE_FLAG = 24;
	/**
	 * For internal use.
	 */
	public static final int FIRST_REMOVE_FLAG = MTEXT_FLAG << BIT_REMOVE_FLAG;
	
	/**
	 * Removal requests use the attribute bit shifted into bits 24 and up, e.g. ITALIC_FLAG 0x8
	 * becomes 0x8000000. joinMe acts on them.
	 */
	public static final int REMOVE_MTEXT_FLAG = MTEXT_FLAG << BIT_REMOVE_FLAG;
	public static final int REMOVE_MATHVARIANT_FONT_FLAG = MATHVARIANT_FONT_FLAG << BIT_REMOVE_FLAG;
	public static final int REMOVE_FONT_FAMILY_FLAG = FONT_FAMILY_FLAG << BIT_REMOVE_FLAG;
	public static final int REMOVE_ITALIC_FLAG = ITALIC_FLAG << BIT_REMOVE_FLAG;
	public static final int REMOVE_BOLD_FLAG = BOLD_FLAG << BIT_REMOVE_FLAG;
	public static final int REMOVE_PIXELS_SIZE_FLAG = PIXELS_SIZE_FLAG << BIT_REMOVE_FLAG;
	
	/**
	 * Align codes; anything outside 1..5 is written as "auto" by alignToString.
	 */
	public static final int LEFT_ALIGN = 1;
	public static final int RIGHT_ALIGN = 2;
	public static final int CENTER_ALIGN = 3;
	public static final int DECIMAL_ALIGN = 4;
	public static final int RELATION_ALIGN = 5;

	public static final int AUTO_ALIGN = 6;


	////////////////////////////////////////////////////////////////////////////////
	// Attributes
	////////////////////////////////////////////////////////////////////////////////

	private double p;
	private int scriptLevel;

	private String fontFamily;
	private String mathvariantFont;
	private int color;
	private int backgroundColor;
	private int lineWidth;
	private int lineStyle;
	/**
	 * Zero means no pixel size is set.
	 */
	private int fontSize; // 0 equals null so replace null by zero...
	private String maxWidth;
	private double zoom;
	private String width;
	private String classType;
	private int flags;
	private int flagsMask;

	private int align;


	////////////////////////////////////////////////////////////////////////////////
	// Constructor
	////////////////////////////////////////////////////////////////////////////////


	/**
	   @doc Creates a new Style with no attributes set in its flag mask.
	*/


	public BoxStyle(){
		p = 0.0;
		scriptLevel = 0;
		color = 0;
		backgroundColor = -1;
		fontFamily = "inherit";
		fontSize = 0;
		lineWidth = 0;
		lineStyle = 0;
		zoom = 1.0;
		flags = 0;
		flagsMask = 0;
		align = AUTO_ALIGN;
		classType = "";
		mathvariantFont = "";
	}

	/**
	   @doc Creates a new style based on the proolied with a relative size.
	*/
	
	public static BoxStyle newFontSizeP(double p){
		BoxStyle bst = new BoxStyle();
		bst.setP(p);
		return bst;
	}

	/*
	 * Copies the style attributes from boxStyleInterface.
	*/
	
	protected void copyStyles(BoxStyleInterface bst){
		p = bst.getP();
		scriptLevel = bst.getScriptLevel();
		fontFamily = bst.getFontFamily();
		fontSize = bst.getFontSize();
		color = bst.getColorWithAlpha();
		backgroundColor = bst.getBackgroundColorWithAlpha();
		flags = bst.getFlags();
		flagsMask = bst.getFlagsMask();
		lineWidth = bst.getLineWidth();
		lineStyle = bst.getLineStyle();
		zoom = bst.getZoom();
		width = bst.getWidth();
		maxWidth = bst.getMaxWidth();
		align = bst.getAlign();
		classType = bst.getClassType();
		mathvariantFont = bst.getMathVariantFont();
	}

	/**
		@doc Creates a BoxStyle from the style attributes of BoxStyleInterface parameter
	 */
	public static BoxStyle newBoxStyle(BoxStyleInterface bst){
		// Strings are shared with the source style, not copied; only the primitive fields become
		// independent.
		BoxStyle ans = new BoxStyle();
		ans.copyStyles(bst);
		return ans;
	}


	/**
	 * @return true if this and parameter style are the same, false otherwise
	 */

	public boolean equalStyle(BoxStyle bst){
		return equalStyleIgnoringFlags(bst, 0, false);
	}

	/**
	@internal
	*/


	public boolean equivalentStyle(BoxStyle bst){
		return equalStyleIgnoringFlags(bst, 0, true);
	}


	/**
	 @internal
	 */
	
	public boolean equalStyleIgnoringFlags(BoxStyle bst, int intgnoredFlags, boolean ignoreMask){
		// With ignoreMask false the masks must match exactly; field values are always compared.
		if (!ignoreMask && bst.flagsMask != flagsMask){
			return false;
		}
		// Flag bits that differ must all fall inside intgnoredFlags; for example xor 0x8 with
		// ignored 0x18 passes.
		int xor = bst.flags ^ flags;
		// Doubles are compared with ==, so a NaN p or zoom never equals anything, not even itself.
		return (bst.p == p && bst.scriptLevel == scriptLevel && equalStrings(bst.fontFamily, fontFamily) && equalStrings(bst.mathvariantFont, mathvariantFont) &&
			bst.fontSize == fontSize && bst.color == color && bst.backgroundColor == backgroundColor &&
			(xor | intgnoredFlags) == intgnoredFlags && bst.lineWidth == lineWidth &&
			bst.lineStyle == lineStyle && bst.zoom == zoom && equalStrings(bst.width, width) && 
			equalStrings(bst.maxWidth, maxWidth) && bst.align == align && equalStrings(bst.classType, classType));
	}


	/**
	@doc Creates a clone of this object.
	 */

	public BoxStyle cloneStyle(){
		return newBoxStyle(this);
	}

	/**
	@doc Return a new style created from the styles of booth BoxStylesInterface parameters. A copy of s1 is updated with the flags in flagsMask of s2.
	@precondition (s1.flags & s2.flagsMask) == (s2.flags & s2.flagsMask)
	 */

	public static BoxStyle join(BoxStyleInterface s1, BoxStyleInterface s2){
		BoxStyle ans = BoxStyle.newBoxStyle(s1);
		ans.joinMe(s2);
		return ans;
	}

	/**
	@doc This style is updated with the flags in bst.flagsMask of bst. 
	@precondition (this.flags & bst.flagsMask) == (bst.flags & bst.flagsMask)
	 */
	public void joinMe(BoxStyleInterface other){
		if (other.isFlagMask(MATHVARIANT_FONT_FLAG)){
			mathvariantFont = other.getMathVariantFont();
		}
		
		if (other.isFlagMask(COLOR_FLAG)){
			color = other.getColorWithAlpha();
		}
		if (other.isFlagMask(BACKGROUNDCOLOR_FLAG)){
			backgroundColor = other.getBackgroundColorWithAlpha();
		}
		if (other.isFlagMask(SCRIPT_LEVEL_FLAG)){
			scriptLevel = other.getScriptLevel();
		}	
		if (other.isFlagMask(PROPORTIONAL_SIZE_FLAG)){
			p = other.getP();
		}
		if (other.isFlagMask(ZOOM_FLAG)) {
			zoom = other.getZoom();
		}
		if (other.isFlagMask(WIDTH_FLAG)){
			width = other.getWidth();
		}		
		if (other.isFlagMask(LINE_WIDTH_FLAG)){
			lineWidth = other.getLineWidth();
		}		

		if (other.isFlagMask(LINE_STYLE_FLAG)){
			lineStyle = other.getLineStyle();
		}		
		if (other.isFlagMask(PIXELS_SIZE_FLAG)){
			fontSize = other.getFontSize();
		}
		if (other.isFlagMask(FONT_FAMILY_FLAG)){
			fontFamily = other.getFontFamily();
		}
		if (other.isFlagMask(MAX_WIDTH_FLAG)){
			maxWidth = other.getMaxWidth();
		}
		if (other.isFlagMask(ALIGN_FLAG)){
			align = other.getAlign();
		}
		if (other.isFlagMask(CLASSTYPE_FLAG)){
			classType = other.getClassType();
		}

		// The mask is widened before the removal step below, so a removal in the same call can
		// still clear what was just added.
		flagsMask |= other.getFlagsMask();
		// Only bits inside the other style's mask are replaced; this relies on the other style
		// having no flags set outside its mask.
		flags = copyFlags(flags, other.getFlags(), other.getFlagsMask());

		// A removal request lives in bits 24 and up; shifting it down by 24 gives the matching
		// attribute bits, e.g. REMOVE_ITALIC_FLAG (0x8000000) becomes ITALIC_FLAG (0x8). Only
		// removal bits that are both masked and set in the other style count.
		int remove = (other.getFlagsMask() & other.getFlags()) >> BIT_REMOVE_FLAG;
		if (remove != 0){
			// Removed attributes leave both the mask and the flags, so they read as unset rather
			// than as false.
			flagsMask &= ~remove;
			flags &= ~remove;
			// The removal request itself is cleared from the mask, so it acts once and is not
			// carried into later joins.
			flagsMask &= (FIRST_REMOVE_FLAG - 1); 
		}
	}


	public static BoxStyle remove(BoxStyleInterface s1, BoxStyleInterface s2){
		BoxStyle ans = BoxStyle.newBoxStyle(s1);
		ans.restrict(s2, true);
		return ans;
	}

	/**
	@doc Return a new style created from the style of parameter BoxStyleInterface. The same parameters remove exept the common flags that are equal.
	@precondition (s1.flags & s2.flagsMask) == (s2.flags & s2.flagsMask)
	 */
	public static BoxStyle removeEqual(BoxStyleInterface s1, BoxStyleInterface s2){
		BoxStyle ans = BoxStyle.newBoxStyle(s1);
		// Remove what is the same or has no sense.
		if (s2.isFlagMask(COLOR_FLAG) && s1.getColor() == s2.getColor()){
			ans.flagsMask &= (~COLOR_FLAG);
		}
		if (s2.isFlagMask(BACKGROUNDCOLOR_FLAG) && s1.getBackgroundColor() == s2.getBackgroundColor()){
			ans.flagsMask &= (~BACKGROUNDCOLOR_FLAG);
		}
		if (s2.isFlagMask(SCRIPT_LEVEL_FLAG) && s1.getScriptLevel() == s2.getScriptLevel()){
			ans.flagsMask &= (~SCRIPT_LEVEL_FLAG);
		}
		if (s2.isFlagMask(PROPORTIONAL_SIZE_FLAG) && s1.getP() == s2.getP()){
			ans.flagsMask &= (~PROPORTIONAL_SIZE_FLAG);
		}
		if (s2.isFlagMask(ZOOM_FLAG) && s1.getZoom() == s2.getZoom()){
			ans.flagsMask &= (~ZOOM_FLAG);
		}

 		if (s2.isFlagMask(WIDTH_FLAG) && equalStrings(s1.getWidth(), s2.getWidth())){
			ans.flagsMask &= (~WIDTH_FLAG);
		}
 		if (s2.isFlagMask(LINE_WIDTH_FLAG) && s1.getLineWidth() == s2.getLineWidth()){
			ans.flagsMask &= (~LINE_WIDTH_FLAG);
		}
 		if (s2.isFlagMask(LINE_STYLE_FLAG) && s1.getLineStyle() == s2.getLineStyle()){
			ans.flagsMask &= (~LINE_STYLE_FLAG);
		}
 		if (s2.isFlagMask(PIXELS_SIZE_FLAG) && s1.getFontSize() == s2.getFontSize()){
			ans.flagsMask &= (~PIXELS_SIZE_FLAG);
		}
 		if (s2.isFlagMask(MAX_WIDTH_FLAG) && equalStrings(s1.getMaxWidth(), s2.getMaxWidth())){
			ans.flagsMask &= (~MAX_WIDTH_FLAG);
		}
		if (s2.isFlagMask(ALIGN_FLAG) && s1.getAlign() == s2.getAlign()){
			ans.flagsMask &= (~ALIGN_FLAG);
		}
 		if (s2.isFlagMask(FONT_FAMILY_FLAG) && equalStrings(s1.getFontFamily(), s2.getFontFamily())){
			ans.flagsMask &= (~FONT_FAMILY_FLAG);
		}
 		if (s2.isFlagMask(MATHVARIANT_FONT_FLAG) && equalStrings(s1.getMathVariantFont(), s2.getMathVariantFont())){
			ans.flagsMask &= (~MATHVARIANT_FONT_FLAG);
		}

 		if (s2.isFlagMask(CLASSTYPE_FLAG) && equalStrings(s1.getClassType(), s2.getClassType())){
			ans.flagsMask &= (~CLASSTYPE_FLAG);
		}
		// Boolean style flags that s2 masks and that hold the same value in both styles are
		// dropped from the mask; the XOR is zero exactly where the two values agree.
		ans.flagsMask &= ~(s2.getFlagsMask() & ~(s1.getFlags() ^ s2.getFlags()) & (MTEXT_FLAG | ITALIC_FLAG | BOLD_FLAG |
			INVISIBLE_FLAG | RTL_FLAG | FORCED_LIGATURE_FLAG | POSITIONABLE_FLAG));
		// Resets the values of every attribute now outside the mask, so the result does not keep
		// stale values.
		ans.normalizeMask();
		return ans;
	}



	/**
	@doc This style is restricted regarding the flasg in the flagsMask of the parameter. 
	@precondition (applyMe) && (this.flags & s2.flagsMask) == (s2.flags & s2.flagsMask)
	@argument s2 If the restriction is applied this style must have same flags as s2.
	@argument applyMe If to true applies the restriction, else inverts it and applies.
	 */
	public void restrict(BoxStyleInterface other, boolean applyMe){
		if (applyMe){
			flagsMask &= ~other.getFlagsMask();
		} else {
			flagsMask &= other.getFlagsMask();
		}
		normalizeMask();										
	}

	/**
	@internal
	*/

	public void restrictMask(int flagMask){
		flagsMask &= flagMask;
		normalizeMask();
	}

	/**
	@internal
	*/

	public void normalizeMask(){
		// Flag values outside the mask are cleared first, so isFlag and equality checks never see
		// stale bits.
		flags &= flagsMask;
		if (!isFlagMask(COLOR_FLAG)){
			// An unmasked color becomes opaque black and an unmasked background becomes opaque
			// white. These differ from the constructor defaults (0 and -1), so equality can depend
			// on whether a style was normalized.
			color = 0xFF000000;
		}
		if (!isFlagMask(BACKGROUNDCOLOR_FLAG)){
			backgroundColor = 0xFFFFFFFF;
		}
		if (!isFlagMask(SCRIPT_LEVEL_FLAG)){
			scriptLevel = 0;
		}
		if (!isFlagMask(PROPORTIONAL_SIZE_FLAG)){
			p = 0.0;
		}
		if (!isFlagMask(ZOOM_FLAG)){
			// An unmasked zoom becomes 0.0, not the 1.0 set by the constructor.
			zoom = 0.0;
		}
		if (!isFlagMask(WIDTH_FLAG)){
			width = null;
		}
		if (!isFlagMask(LINE_WIDTH_FLAG)){
			lineWidth = 0;
		}
		if (!isFlagMask(LINE_STYLE_FLAG)){
			lineStyle = 0;
		}
		if (!isFlagMask(PIXELS_SIZE_FLAG)){
			fontSize = 0;
		}
		if (!isFlagMask(MAX_WIDTH_FLAG)){
			maxWidth = null;
		}
		if (!isFlagMask(ALIGN_FLAG)){
			align = AUTO_ALIGN;
		}
		if (!isFlagMask(FONT_FAMILY_FLAG)){
			fontFamily = "inherit";
		}
		if (!isFlagMask(MATHVARIANT_FONT_FLAG)){
			mathvariantFont = "";
		}
		if (!isFlagMask(CLASSTYPE_FLAG)){
			classType = "";
		}
		
	}


	/**
	   @doc Removes flag from the flags that define the Style.
	   @arg flag The flag (a binary-one bit in a sequence of zeros) to remove (BoxStyle.ITALIC_FLAG, etc).
	   The flags can be masked with an or-logical operator. To remove more than one flag use: style.removeFromFlag(BoxStyle.ITALIC_FLAG | BoxStyle.BOLD_FLAG) 
	*/

	public void removeFromFlag(int flag){
		flagsMask &= ~flag;
		normalizeMask();
	}

	/**
	   @doc Checks a flag (or flags) in the flag mask. 
	   @return Returns true if flags are attached.
	   @arg flag The flag/flags to check.
	*/ 
	public boolean isFlagMask(int flag){
		return ((flagsMask & flag) != 0);
	}

	/**
	   @internal
	*/

	public static final int copyFlags(int to, int from, int mask){
		// The bits of from are ORed in unmasked, so callers must pass a value with no bits outside
		// mask.
		return ((to & ~mask) | from);
	}

	////////////////////////////////////////////////////////////////////////////////
	// Class functions
	////////////////////////////////////////////////////////////////////////////////

	/**
	   @doc Returns proportional size of the style.
	   @return The style proportional size
	*/

	public double getP() {
		return p;
	}

	/**
	   @doc Changes the style proportional size.
	*/

	public void setP(double p) {
		this.p = p;
		flagsMask |= PROPORTIONAL_SIZE_FLAG;
	}


	/**
	   @doc Returns the growth (factor) the style.
	   @return The style zoom factor
	*/

	public double getZoom() {
		return zoom;
	}

	/**
	   @doc Changes the growth factor of the style.
	*/

	public void setZoom(double n) {
		this.zoom = n;
		flagsMask |= ZOOM_FLAG;
	}


	/**
	   @doc Returns the line width of the style.
	   @return The style line width
	*/

	public int getLineWidth(){
		return lineWidth;
	}


	/**
	   @doc Changes the line width of the style.
	*/

	public void setLineWidth(int width){
		this.lineWidth = width;
		flagsMask |= LINE_WIDTH_FLAG;
	}


	/**
	   @doc Returns the line style of the style.
	   @return The style line style.
	*/

	public int getLineStyle(){
		return lineStyle;
	}


	/**
	   @doc Changes the line style of the style.
	*/

	public void setLineStyle(int lineStyle){
		this.lineStyle = lineStyle;
		flagsMask |= LINE_STYLE_FLAG;
	}


	/**
	   @doc Returns script level of the style.
	   @return The style parameter.
	*/

	public int getScriptLevel(){
		return scriptLevel;
	}


	/**
	   @doc Changes the script level of the style.
	*/

	public void setScriptLevel(int scriptLevel){
		this.scriptLevel = scriptLevel;
		flagsMask |= SCRIPT_LEVEL_FLAG;
	}



	/**
	   @doc Returns the color of the style.
	   @return The style color
	*/

	public int getColor(){
		return (color & 0xFFFFFF);
	}


	public int getColorWithAlpha(){
		return color;
	}


	/**
	   @doc Changes the color of the style.
	*/

	public void setColor(int color){
		// The alpha byte is forced to 0xFF, so 0x123456 is stored as 0xFF123456. getColor masks
		// the alpha off again.
		this.color = (color | 0xFF000000);
		flagsMask |= COLOR_FLAG;
	}

	
	public void setColorWithAlpha(int color){
		this.color = color;
		flagsMask |= COLOR_FLAG;
	}


	/**
	   @doc Returns the color of the background.
	   @return The style color
	*/

	public int getBackgroundColor(){
		return (backgroundColor & 0xFFFFFF);
	}

	public int getBackgroundColorWithAlpha(){
		return backgroundColor;
	}

	/**
	   @doc Changes the color of the background.
	*/

	public void setBackgroundColor(int color){
		this.backgroundColor = (color | 0xFF000000);
		flagsMask |= BACKGROUNDCOLOR_FLAG;
	}

	
	public void setBackgroundColorWithAlpha(int color){
		this.backgroundColor = color;
		flagsMask |= BACKGROUNDCOLOR_FLAG;
	}

	
	/**
	   @doc Returns the classTe of the math class.
	   @return classType
	*/

	public String getClassType(){
		return classType;
	}


	/**
	   @doc Changes the class type.
	   @arg classType The new class type.
	*/

	public void setClassType(String classType){
		this.classType = classType;
		flagsMask |= CLASSTYPE_FLAG;
	}

	/**
	   @doc Sets (or replaces) a Style flag.
	   @arg flag The Style flag to replace (MTEXT_FLAG, etc.)
	   @arg added A boolean value to indicate if the flag is added (true) or is deleted (false).
	   Sets a flag Style. 
	*/

	public void setFlag(int flag, boolean added){
		if (added){
			flags |= flag;
		} else {
			flags &= ~flag;
		}
		flagsMask |= flag;
		// Whenever the math variant is masked as "monospace", any setFlag call clears bold and
		// italic and masks them. Setting ITALIC_FLAG to true is then overridden within the same
		// call.
		if (isFlagMask(MATHVARIANT_FONT_FLAG)){
			String mathvariant = getMathVariantFont();
			if ("monospace".equals(mathvariant)){
				flags &= ~(BOLD_FLAG | ITALIC_FLAG);
				flagsMask |= BOLD_FLAG | ITALIC_FLAG;
			}
		}
	}

	/**
	   @doc Returns a Style flag (or flags). 
	   @arg flag The value of the flag/flags to get: BoxStyle.MTEXT_FLAG, ...
	   @return Returns a flag (or flags) of the style when checked.
	*/ 

	public boolean isFlag(int flag){
		return ((flags & flag & flagsMask) != 0);
	}

	/**
	   @doc Returns the font familyof the style.
	   @return The style font family
	*/

	public String getFontFamily(){
		return fontFamily;
	}


	/**
	   @doc Changes the font family of the style.
	*/

	public void setFontFamily(String fontFamily){
		this.fontFamily = fontFamily;
		flagsMask |= FONT_FAMILY_FLAG;
	}

	/**
	   @doc Returns the math variant of the style.
	   @return The style parameter.
	*/

	public String getMathVariantFont(){
		return mathvariantFont;
	}

	/**
	   @doc Changes the mathvariant of the style.
	*/

	public void setMathVariantFont(String mathvariantFont){
		this.mathvariantFont = mathvariantFont;
		flagsMask |= MATHVARIANT_FONT_FLAG;
	}

	/**
	   @doc Returns the font size of the style.
	   @return The style size
	*/
	 
	public int getFontSize(){
		return fontSize;
	}

	/**
	   @doc Changes the font size of the style.
	*/

	public void setFontSize(int size){
		this.fontSize = size;
		flagsMask |= PIXELS_SIZE_FLAG;
		// A pixel size turns on IGNORE_PROPORTIONAL_SIZE_FLAG; this goes through setFlag, so the
		// monospace rule above also applies.
		setFlag(IGNORE_PROPORTIONAL_SIZE_FLAG, true);
	}

	/**
	   @doc This flag specifies absolute or relative width. It can be a absolute value or a percentage (i.e. 50%).
	         Try to take as base this absolute or relative value, but depending on the expression content the 
		 result can be different.
	 */

	public String getWidth(){
		return width;
	}

	/**
	   @doc Changes the width mode of the expression.
	 */

	public void setWidth(String width){
		this.width = width;
		flagsMask |= WIDTH_FLAG;
	}


	public void setMaxWidth(String maxWidth){
		this.maxWidth = maxWidth;
		flagsMask |= MAX_WIDTH_FLAG;
	}


	public void setAlign(int align){
		this.align = align;
		flagsMask |= ALIGN_FLAG;
	}

	/**
	   @doc This flag specifies absolute or relative width. It can be a absolute value or a percentage (i.e. 50%).
	         Try to take as base this absolute or relative value, but depending on the expression content the 
		 result can be different.
	 */

	public String getMaxWidth(){
		return maxWidth;
	}



	public int getAlign(){
		return align;
	}

	/**
	   @internal This function is for internal use only.
	  */

	public int getFlags(){
		return flags;
	}
	
	/**
	   @internal This function is for internal use only.
	  */

	public int getFlagsMask(){
		return flagsMask;
	}



	public void setParam(String name, String value){
		// name must not be null; keys are matched ignoring case, and unknown keys do nothing.
		name = name.toLowerCase();
		if (("color").equals(name)){
			setColor(CSSUtils.colorToInt(value));		
		} else if (("fontfamily").equals(name)) {
			setFontFamily(value);
		} else if (("fontsize").equals(name)){
			// A value containing "%" sets the proportional size and drops any pixel size. A pixel
			// value of 0 or less is ignored and leaves the style unchanged.
			if (value.indexOf("%") >= 0){
				setP(CSSUtils.percentageToFloat(value));
				removeFromFlag(PIXELS_SIZE_FLAG);
			} else {			
				int fontSize = CSSUtils.pixelsToInt(value);
				if (fontSize > 0){
					setFontSize(fontSize);
				}
			}
		} else if ("zoom".equals(name)){
			setZoom(Std.parseFloat(value));
		} else if ("width".equals(name)){
			setWidth(value);
		} else if ("maxwidth".equals(name)){
			setMaxWidth(value);
		} else if ("fontstyle".equals(name)){
			if (value.equals("italic")){
				setFlag(ITALIC_FLAG, true);
				// "italic" sets italic and cancels any pending italic removal. "initial" also
				// takes the removal bit out of the mask, so a join will neither set nor remove
				// italic. Any other value asks a join to remove italic.
				setFlag(REMOVE_ITALIC_FLAG, false);
			} else if (value.equals("initial")){
				setFlag(ITALIC_FLAG, false);
				setFlag(REMOVE_ITALIC_FLAG, false);
				removeFromFlag(REMOVE_ITALIC_FLAG);
			} else {
				setFlag(ITALIC_FLAG, false);
				setFlag(REMOVE_ITALIC_FLAG, true);
			}
		} else if ("fontweight".equals(name)){
			// Any value other than "bold" sets bold to false; it does not remove the flag.
			setFlag(BOLD_FLAG, value.equals("bold"));
		} else if ("classtype".equals(name)){
			setClassType(value);		
		} else if ("textalign".equals(name)){
			setAlign(stringToAlign(value));
		}
	}



	public static Hash<String> getParams(BoxStyleInterface style){
		Hash<String> h = new Hash<String>();
		if (style.isFlagMask(FONT_FAMILY_FLAG)){
			h.set("fontFamily", style.getFontFamily());
		}
		if (style.isFlagMask(WIDTH_FLAG)){
			h.set("width", style.getWidth());
		}
		if (style.isFlagMask(MAX_WIDTH_FLAG)){
			h.set("maxWidth", style.getMaxWidth());
		}	
		return h;
	}


	public void setParams(Hash<String> h){
		Iterator<String> keys = h.keys();
		while (keys.hasNext()){
			String key = keys.next();
			setParam(key, h.get(key));
		}
	}


	////////////////////////////////////////////////////////////////////////////////
	// Private methods
	////////////////////////////////////////////////////////////////////////////////

	private static boolean equalStrings(String s1, String s2){
		// Two nulls compare equal; null never equals a non-null string.
		return s1 == s2 || (s1 != null && s1.equals(s2));
	}
	
	public static String alignToString(int align){
		if (align == RIGHT_ALIGN){
			return "right";
		} else if (align == LEFT_ALIGN){
			return "left";
		} else if (align == CENTER_ALIGN){
			return "center";
		} else if (align == DECIMAL_ALIGN){
			return "wrs_decimal";
		} else if (align == RELATION_ALIGN){
			return "wrs_relation";
		} else {
			return "auto";
		}
	}

	public static int stringToAlign(String s){
		if (s.equals("right")){
			return RIGHT_ALIGN;
		} else if (s.equals("left")){
			return LEFT_ALIGN;
		} else if (s.equals("center")){
			return CENTER_ALIGN;
		} else if (s.equals("wrs_decimal")){
			return DECIMAL_ALIGN;
		} else if (s.equals("wrs_relation")){
			return RELATION_ALIGN;
		} else {
			return AUTO_ALIGN;
		}
	}
	
	public void addClassType(String classType){
		String ct = getClassType();
		classType = StringTools.trim(classType);
		// An empty or null class list becomes the trimmed name itself; otherwise the name is
		// appended after a space. Duplicates are not checked.
		if (ct == null || ct.length() <= 0){
			this.setClassType(classType);			
		} else {
			this.setClassType(ct + " " + classType);
		}
	}


	public void removeClassType(String classType){
		String ct = getClassType();
		if (ct == null){
			return;
		}
		classType = StringTools.trim(classType);
		// Only the first exact match is removed, and the list is rewritten only when a match was
		// found.
		Array<String> names = Std.split(ct, " ");
		if (names.remove(classType)){
			this.setClassType(names.join(" "));
		}
	}



	public boolean hasClassType(String classType){
		String ct = getClassType();
		if (ct == null){
			return false;
		}
		Array<String> names = Std.split(ct, " ");
		Iterator<String> i = names.iterator();
		while (i.hasNext()){
			String name = i.next();
			if (name.equals(classType)){
				return true;
			}
		}
		return false;
	}

	/**
	 * Useful for debugging.
	 * @internal
	 */
	

	public static String styleFlagsToString(int flags){
		if (flags == 0){
			return "0";
		}
		int flags0 = flags;
		Array<String> names = new Array<String>();
		flags = styleFlagsToStringSub(flags, MTEXT_FLAG, "MTEXT_FLAG", names);
		flags = styleFlagsToStringSub(flags, MATHVARIANT_FONT_FLAG, "MATHVARIANT_FONT_FLAG", names);
		flags = styleFlagsToStringSub(flags, FONT_FAMILY_FLAG, "FONT_FAMILY_FLAG", names);
		flags = styleFlagsToStringSub(flags, ITALIC_FLAG, "ITALIC_FLAG", names);
		flags = styleFlagsToStringSub(flags, BOLD_FLAG, "BOLD_FLAG", names);
		flags = styleFlagsToStringSub(flags, PIXELS_SIZE_FLAG, "PIXELS_SIZE_FLAG", names);
		flags = styleFlagsToStringSub(flags, DISPLAY_STYLE_FLAG, "DISPLAY_STYLE_FLAG", names);
		flags = styleFlagsToStringSub(flags, PROPORTIONAL_SIZE_FLAG, "PROPORTIONAL_SIZE_FLAG", names);
		flags = styleFlagsToStringSub(flags, COLOR_FLAG, "COLOR_FLAG", names);
		flags = styleFlagsToStringSub(flags, LINE_WIDTH_FLAG, "LINE_WIDTH_FLAG", names);
		flags = styleFlagsToStringSub(flags, LINE_STYLE_FLAG, "LINE_STYLE_FLAG", names);
		flags = styleFlagsToStringSub(flags, ZOOM_FLAG, "ZOOM_FLAG", names);
		flags = styleFlagsToStringSub(flags, WIDTH_FLAG, "WIDTH_FLAG", names);
		flags = styleFlagsToStringSub(flags, INVISIBLE_FLAG, "INVISIBLE_FLAG", names);
		flags = styleFlagsToStringSub(flags, RTL_FLAG, "RTL_FLAG", names);
		flags = styleFlagsToStringSub(flags, MAX_WIDTH_FLAG, "MAX_WIDTH_FLAG", names);
		flags = styleFlagsToStringSub(flags, ALIGN_FLAG, "ALIGN_FLAG", names);
		flags = styleFlagsToStringSub(flags, CLASSTYPE_FLAG, "CLASSTYPE_FLAG", names);
		flags = styleFlagsToStringSub(flags, FORCED_LIGATURE_FLAG, "FORCED_LIGATURE_FLAG", names);
		flags = styleFlagsToStringSub(flags, IGNORE_PROPORTIONAL_SIZE_FLAG, "IGNORE_PROPORTIONAL_SIZE_FLAG", names);
		flags = styleFlagsToStringSub(flags, POSITIONABLE_FLAG, "POSITIONABLE_FLAG", names);
		flags = styleFlagsToStringSub(flags, SCRIPT_LEVEL_FLAG, "SCRIPT_LEVEL_FLAG", names);
		
		flags = styleFlagsToStringSub(flags, BACKGROUNDCOLOR_FLAG, "BACKGROUNDCOLOR_FLAG", names);
		// Any bits left over that have no name are appended in hex, e.g. 0x1000000 for
		// REMOVE_MTEXT_FLAG.
		styleFlagsToStringSub(flags0, flags, StringTools.hex(flags, 0), names);
		return names.join(" | ");
		
	}

	private static int styleFlagsToStringSub(int flags, int flag, String flagName, Array<String> values){
		if ((flags & flag) != 0){
			values.push(flagName);
			return flags & ~flag;
		}
		return flags;
	}
	
}
