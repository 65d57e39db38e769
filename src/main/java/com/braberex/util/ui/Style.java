/*
 * Holds the layout and appearance values of one Component and tells that component when most of
 * them change. Each notifying setter stores its value, calls component.changeStyle() and returns
 * this, so calls can be chained. Sizes are ints where SIZE_AUTO and SIZE_FULL are negative
 * markers, each paired with a unit string from the SIZE_UNIT constants that defaults to px.
 * Four-sided values are kept by index in the order top, right, bottom, left. The alignment setters
 * and removeCSSVariable only store or remove values without calling changeStyle.
 */
package com.braberex.util.ui;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.graphics.Color;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.component.Component;

/**
 * Stores style of a component.
 */
public class Style
{
	/**
	 * Negative markers rather than lengths; SIZE_AUTO is the starting value for sizes, margins,
	 * paddings, border sizes, line height and font size.
	 */
	public static final int SIZE_AUTO = -1;
	public static final int SIZE_FULL = -2;
	public static final String SIZE_UNIT_PX = "px";
	public static final String SIZE_UNIT_EM = "em";
	public static final String SIZE_UNIT_PERCENT = "%";
	public static final String SIZE_UNIT_VIEW_WIDTH = "vw";
	public static final String SIZE_UNIT_VIEW_HEIGHT = "vh";

	public static final int HORIZONTAL_ALIGNMENT_LEFT = 0;
	public static final int HORIZONTAL_ALIGNMENT_CENTER = 1;
	public static final int HORIZONTAL_ALIGNMENT_RIGHT = 2;
	public static final int HORIZONTAL_ALIGNMENT_STRETCH = 3;
	/**
	 * Value 4 is not used horizontally; SPACED is 5 here as in VERTICAL_ALIGNMENT_SPACED, where 4
	 * is BASELINE.
	 */
	public static final int HORIZONTAL_ALIGNMENT_SPACED = 5;

	public static final int VERTICAL_ALIGNMENT_TOP = 0;
	public static final int VERTICAL_ALIGNMENT_MIDDLE = 1;
	public static final int VERTICAL_ALIGNMENT_BOTTOM = 2;
	public static final int VERTICAL_ALIGNMENT_STRETCH = 3;
	public static final int VERTICAL_ALIGNMENT_BASELINE = 4;
	public static final int VERTICAL_ALIGNMENT_SPACED = 5;

	/**
	 * Owner called by every notifying setter; since those setters dereference it, a Style built
	 * with a null parent throws NullPointerException on the first such call.
	 */
	private Component component;

	// Sides are: top, right, bottom, left.
	private int[] margin;
	/**
	 * padding and borderSize use the same top, right, bottom, left indexes as margin.
	 */
	private int[] padding;
	private int[] borderSize;
	/**
	 * Four entries by side, null meaning no colour set.
	 */
	private Array<Color> borderColor;

	private int width;
	private int height;
	/**
	 * Unit strings are stored as given; nothing checks them against the SIZE_UNIT constants.
	 */
	private String widthUnit;
	private String heightUnit;

	private int minWidth;
	private int minHeight;
	private String minWidthUnit;
	private String minHeightUnit;

	private int maxWidth;
	private int maxHeight;
	private String maxWidthUnit;
	private String maxHeightUnit;

	private Color backgroundColor;
	private Color foregroundColor;

	private int horizontalAlignment;
	private int verticalAlignment;

	private int zIndex;

	/**
	 * Stays null until the first setCSSVariable call, so each reader checks for null first.
	 */
	private Hash<String> cssVariables;

	public Style(Component parent)
	{
		this.component = parent;

		// Default style values.
		margin = Arrays.newIntArray(4, SIZE_AUTO);
		padding = Arrays.newIntArray(4, SIZE_AUTO);
		borderSize = Arrays.newIntArray(4, SIZE_AUTO);
		borderColor = new Array<Color>();
		// The four pushes create indexes 0 to 3 ahead of setBorderColor, which overwrites them by
		// position.
		borderColor.push(null);
		borderColor.push(null);
		borderColor.push(null);
		borderColor.push(null);

		width = SIZE_AUTO;
		height = SIZE_AUTO;
		widthUnit = SIZE_UNIT_PX;
		heightUnit = SIZE_UNIT_PX;

		minWidth = SIZE_AUTO;
		minHeight = SIZE_AUTO;
		minWidthUnit = SIZE_UNIT_PX;
		minHeightUnit = SIZE_UNIT_PX;

		maxWidth = SIZE_AUTO;
		maxHeight = SIZE_AUTO;
		maxWidthUnit = SIZE_UNIT_PX;
		maxHeightUnit = SIZE_UNIT_PX;

		backgroundColor = null;
		foregroundColor = null;

		horizontalAlignment = HORIZONTAL_ALIGNMENT_LEFT;
		verticalAlignment = VERTICAL_ALIGNMENT_MIDDLE;

		zIndex = 0;
		// The text fields are declared further down but get their defaults here: letter spacing 0,
		// font weight and text transform null.
		lineHeight = SIZE_AUTO;
		letterSpacing = 0;
		fontWeight = null;
		fontSize = SIZE_AUTO;
		textTransform = null;
	}

	/**
	 * Returns the stored array itself, so changes made through it bypass changeStyle; getMargin
	 * and getPadding behave the same.
	 */
	public int[] getBorderSize()
	{
		return borderSize;
	}

	public int[] getMargin()
	{
		return margin;
	}

	public int[] getPadding()
	{
		return padding;
	}

	public Style setCSSVariable(String variable, String value)
	{
		if (cssVariables == null)
		{
			cssVariables = new Hash<String>();
		}
		cssVariables.set(variable, value);
		this.component.changeStyle();
		return this;
	}

	public String getCSSVariable(String variable)
	{
		if (cssVariables != null && cssVariables.exists(variable))
		{
			return cssVariables.get(variable);
		}
		return null;
	}

	/**
	 * Returns null, not an empty iterator, when no variable was ever set, so callers must check
	 * before iterating.
	 */
	public Iterator<String> getCSSVariablesNames()
	{
		if (cssVariables != null)
		{
			return cssVariables.keys();
		}
		return null;
	}

	/**
	 * Unlike setCSSVariable, this neither creates the map nor calls changeStyle.
	 */
	public void removeCSSVariable(String variable)
	{
		if (cssVariables != null)
		{
			cssVariables.remove(variable);
		}
	}

	/**
	 * Writes sides by index, e.g. setBorderSize(1, 2, 3, 4) gives top 1, right 2, bottom 3, left
	 * 4, then notifies once.
	 */
	public Style setBorderSize(int top, int right, int bottom, int left)
	{
		borderSize[0] = top;
		borderSize[1] = right;
		borderSize[2] = bottom;
		borderSize[3] = left;
		this.component.changeStyle();
		return this;
	}

	public Style setMargin(int top, int right, int bottom, int left)
	{
		margin[0] = top;
		margin[1] = right;
		margin[2] = bottom;
		margin[3] = left;
		this.component.changeStyle();
		return this;
	}

	public Style setPadding(int top, int right, int bottom, int left)
	{
		padding[0] = top;
		padding[1] = right;
		padding[2] = bottom;
		padding[3] = left;
		this.component.changeStyle();
		return this;
	}
    
	public Array<Color> getBorderColor()
	{
		return borderColor;
	}
    
    public Style setBorderColor(Color top, Color right, Color bottom, Color left)
    {
        borderColor.$(0, top);
        borderColor.$(1, right);
        borderColor.$(2, bottom);
        borderColor.$(3, left);
        this.component.changeStyle();
        return this;
    }
    
    public int getWidth()
	{
		return width;
	}

	/**
	 * Shorthand for pixels: setWidth(100) becomes setWidthWithUnit(100, "px"), storing 100 and
	 * "px" and calling changeStyle once; the same pattern holds for height, min and max sizes.
	 */
	public Style setWidth(int width)
	{
		return setWidthWithUnit(width, SIZE_UNIT_PX);
	}

	public String getWidthUnit()
	{
		return widthUnit;
	}

	/**
	 * Value and unit are replaced together, so a SIZE_AUTO width still carries whatever unit is
	 * passed.
	 */
	public Style setWidthWithUnit(int width, String widthUnit)
	{
		this.width = width;
		this.widthUnit = widthUnit;
		this.component.changeStyle();
		return this;
	}

	public int getHeight()
	{
		return height;
	}

	public Style setHeight(int height)
	{
		return setHeightWithUnit(height, SIZE_UNIT_PX);
	}

	public String getHeightUnit()
	{
		return heightUnit;
	}

	public Style setHeightWithUnit(int height, String heightUnit)
	{
		this.height = height;
		this.heightUnit = heightUnit;
		this.component.changeStyle();
		return this;
	}

	public int getMinWidth()
	{
		return minWidth;
	}

	public Style setMinWidth(int minWidth)
	{
		return setMinWidthWithUnit(minWidth, SIZE_UNIT_PX);
	}

	public String getMinWidthUnit()
	{
		return minWidthUnit;
	}

	public Style setMinWidthWithUnit(int minWidth, String minWidthUnit)
	{
		this.minWidth = minWidth;
		this.minWidthUnit = minWidthUnit;
		this.component.changeStyle();
		return this;
	}

	public int getMinHeight()
	{
		return minHeight;
	}

	public Style setMinHeight(int minHeight)
	{
		return setMinHeightWithUnit(minHeight, SIZE_UNIT_PX);
	}

	public String getMinHeightUnit()
	{
		return minHeightUnit;
	}

	public Style setMinHeightWithUnit(int minHeight, String minHeightUnit)
	{
		this.minHeight = minHeight;
		this.minHeightUnit = minHeightUnit;
		this.component.changeStyle();
		return this;
	}

	public int getMaxWidth()
	{
		return maxWidth;
	}

	public Style setMaxWidth(int maxWidth)
	{
		return setMaxWidthWithUnit(maxWidth, SIZE_UNIT_PX);
	}

	public String getMaxWidthUnit()
	{
		return maxWidthUnit;
	}
	public Style setMaxWidthWithUnit(int maxWidth, String maxWidthUnit)
	{
		this.maxWidth = maxWidth;
		this.maxWidthUnit = maxWidthUnit;
		this.component.changeStyle();
		return this;
	}

	public int getMaxHeight()
	{
		return maxHeight;
	}

	public String getMaxHeightUnit()
	{
		return maxHeightUnit;
	}

	public Style setMaxHeight(int maxHeight)
	{
		return setMaxHeightWithUnit(maxHeight, SIZE_UNIT_PX);
	}

	public Style setMaxHeightWithUnit(int maxHeight, String maxHeightUnit)
	{
		this.maxHeight = maxHeight;
		this.maxHeightUnit = maxHeightUnit;
		this.component.changeStyle();
		return this;
	}

	public Color getBackgroundColor()
	{
		return backgroundColor;
	}

	public Style setBackgroundColor(Color backgroundColor)
	{
		this.backgroundColor = backgroundColor;
		this.component.changeStyle();
		return this;
	}

	public Color getForegroundColor()
	{
		return foregroundColor;
	}

	public Style setForegroundColor(Color foregroundColor)
	{
		this.foregroundColor = foregroundColor;
		this.component.changeStyle();
		return this;
	}

	public int getHorizontalAlignment()
	{
		return horizontalAlignment;
	}

	/**
	 * Stores any int without a range check and without calling changeStyle; setVerticalAlignment
	 * does the same.
	 */
	public Style setHorizontalAlignment(int horizontalAlignment)
	{
		this.horizontalAlignment = horizontalAlignment;
		return this;
	}

	public int getVerticalAlignment()
	{
		return verticalAlignment;
	}

	public Style setVerticalAlignment(int verticalAlignment)
	{
		this.verticalAlignment = verticalAlignment;
		return this;
	}

	public int getZIndex()
	{
		return zIndex;
	}

	public Style setZIndex(int zIndex)
	{
		this.zIndex = zIndex;
		this.component.changeStyle();
		return this;
	}

	private int lineHeight;

	/**
	 * Kept as a primitive double, so setLetterSpacing unboxes its Double argument and a null
	 * argument throws NullPointerException.
	 */
	private double letterSpacing;
	
	private String fontWeight;
	
	private String textTransform;
	
	/**
	 * Public, so code can write it directly and skip the changeStyle call made by setFontSize.
	 */
	public int fontSize; 

	/**
	 * Sets the line height of the component.
	 * @param lineHeight Line height of the component.
	 * @return This style instance.
	 */
	public Style setLineHeight(int lineHeight)
	{
		this.lineHeight = lineHeight;
		this.component.changeStyle();
		return this;
	}

	/**
	 * @return Line height of the component.
	 */
	public int getLineHeight()
	{
		return lineHeight;
	}

	/**
	 * Sets a letter spacing
	 * @param letterSpacing The orientative spacing between characters in "em" units.
	 */
	public Style setLetterSpacing(Double letterSpacing)
	{
		this.letterSpacing = letterSpacing;
		this.component.changeStyle();
		return this;
	}

	/**
	 * Boxes the primitive field into a Double; the default is 0.0.
	 */
	public Double getLetterSpacing()
	{
		return letterSpacing;
	}

	public Style setFontWeight(String fontWeight)
	{
		this.fontWeight = fontWeight;
		this.component.changeStyle();
		return this;
	}

	public String getFontWeight()
	{
		return this.fontWeight;
	}

	public Style setTextTransform(String textTransform)
	{
		this.textTransform = textTransform;
		this.component.changeStyle();
		return this;
	}

	public String getTextTransform()
	{
		return this.textTransform;
	}
	

	/**
	 * Sets a font size for the text of this component.
	 * @param fontSize Size to set to the text of this component. 
	 */
	public Style setFontSize(int fontSize)
	{
		// SIZE_AUTO is the starting value; unlike width and height, font size has no unit field.
		this.fontSize = fontSize;
		this.component.changeStyle();
		return this;
	}

	public int getFontSize()
	{
		return this.fontSize;
	}
}
