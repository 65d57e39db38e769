package com.braberex.util.ui;

import com.braberex.std.Array;
import com.braberex.util.graphics.Color;

/**
 * Interface for specifying style values of a component. 
 * The component style can be changed and questioned dynamically.
 */
public interface StyleInterface
{
	/**
	 * @return Margins of the component.
	 */
	public int[] getMargin();

	/**
	 * @return Sizes of the borders of the component.
	 */
	public int[] getBorderSize();
    
    /**
	 * @return Colors of the borders of the component.
	 */
	public Array<Color> getBorderColor();

	/**
	 * @return Total width of the component.
	 */
	public int getWidth();

	/**
	 * @return Total height of the component.
	 */
	public int getHeight();
	/**
	 * The offset values are declared without documentation, so implementations decide what they
	 * measure.
	 */
	public int getOffsetLeft();
	public int getOffsetTop();
	public int getOffsetWidth();
	public int getOffsetHeight();

	/**
	 * @return Minimum width of the component.
	 */
	public int getMinWidth();

	/**
	 * @return Minimum height of the component.
	 */
	public int getMinHeight();

	/**
	 * @return Background color of the component.
	 */
	public Color getBackgroundColor();

	/**
	 * @return Foreground color of the component.
	 */
	public Color getForegroundColor();

	/**
	 * @return Horizontal alignment of the component inside their parent.
	 */
	public int getHorizontalAlignment();

	/**
	 * @return Vertical alignment of the component inside their parent.
	 */
	public int getVerticalAlignment();

	/**
	 * @return Z index of the component.
	 */
	public int getZIndex();
}
