package com.braberex.util.graphics;

/**
 * Interface used to manage style attributes. 
 */

public interface BoxStyleInterface {
	
	/**
	   @doc Checks if the given flag is set for this style.
	   @return Return if the flag is set.
	   @arg flag The flag to check
	*/ 
	public boolean isFlagMask(int flag);
	
	/**
	   @doc Checks if the given flag is set and is set to true in this style.
	   @return Return if the flag is set and is true.
	   @arg flag The flag to check
	*/
	public boolean isFlag(int attribute);
	
	/**
	   @doc Returns the color of the style.
	   @return The style color
	*/
	public int getColor();
	
	/**
	 * @internal
	 * @return The color with alpha among others.
	 */
	public int getColorWithAlpha();
	
	/**
	   @doc Returns the style background color.
	   @return Return Box style background color.
	*/
	public int getBackgroundColor();
	
	/**
	 * @internal
	 * @return The background color with alpha among others.
	 */	
	public int getBackgroundColorWithAlpha();
	
	/**
	   @doc Returns the line width of the style.
	   @return The style line width
	*/
	public int getLineWidth();
	
	/**
	   @doc Returns the line style of the style.
	   @return The style line style.
	*/
	public int getLineStyle();
	
	/**
	   @doc Returns proportional size of the style.
	   @return The style proportional size
	*/
	public double getP();
	
	/**
	   @doc Returns the growth (factor) the style.
	   @return The style zoom factor
	*/
	public double getZoom();
	
	/**
	   @doc Returns the font family of the style.
	   @return The font family of the style.
	*/
	public String getFontFamily();
	/**
	   @doc Returns the font size of the style.
	   @return The font size 
	*/
	public int getFontSize();
	
	/**
	   @doc Returns the script level of the style.
	   @return The script level 
	*/
	public int getScriptLevel();	
	
	/**
	   @doc Returns the flags of the style.
	   @return The flags that affect to this style
	*/
	
	public int getFlags();	
	/**
	   @doc Returns the flag mask of the style.
	   @return The flag mask that affect to this style
	*/

	public int getFlagsMask();	

	/**
	   @doc Returns This flag specifies absolute or relative width. It can be a absolute value or a percentage (i.e. 50%).
    @return The width of the style.
    */
	public String getWidth();
	
	/**
	   @internal
	*/
	
	public String getMaxWidth();
	
	/**
	   @internal
	*/
	
	public int getAlign();

	/**
	 * @return The class type of this style.
	 */
	
	public String getClassType();
	
	/**
	 * 
	 * @param classType The class type to check
	 * @return true if style has the given classType, false otherwise.
	 */

	public boolean hasClassType(String classType);

	/**
	 * Compared with equalStrings in BoxStyle, so null is allowed and equals only null.
	 */
	public String getMathVariantFont();
}
