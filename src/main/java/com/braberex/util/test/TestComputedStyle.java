package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.Style;
import com.braberex.util.ui.StyleInterface;
import com.braberex.util.ui.component.Component;

/**
 * Computed style of a headless component: the values of the component's current Style, with
 * the unset sizes (SIZE_AUTO, SIZE_FULL) computed as 0, since nothing is laid out. Offsets count
 * the width or height plus padding and borders, from a position of 0,0.
 */
public class TestComputedStyle implements StyleInterface
{
	private Component component;

	public TestComputedStyle( Component component )
	{
		this.component = component;
	}

	private Style style()
	{
		// Read on each call, so a style replaced on the component shows at once.
		return component.getStyle();
	}

	private static int size( int value )
	{
		// Any negative value, such as the unset sizes, becomes 0.
		return value < 0 ? 0 : value;
	}

	private static int[] sizes( int[] values )
	{
		// A copy, so the Style's array is never changed.
		int[] result = new int[values.length];
		for ( int i = 0; i < values.length; i++ )
		{
			result[i] = size( values[i] );
		}
		return result;
	}

	public int[] getMargin()
	{
		return sizes( style().getMargin() );
	}

	public int[] getBorderSize()
	{
		return sizes( style().getBorderSize() );
	}

	public Array<Color> getBorderColor()
	{
		// Colors are passed on as set.
		return style().getBorderColor();
	}

	public int getWidth()
	{
		return size( style().getWidth() );
	}

	public int getHeight()
	{
		return size( style().getHeight() );
	}

	public int getOffsetLeft()
	{
		return 0;
	}

	public int getOffsetTop()
	{
		return 0;
	}

	// Sides are top, right, bottom, left.
	public int getOffsetWidth()
	{
		int[] padding = sizes( style().getPadding() );
		int[] border = getBorderSize();
		// Example: width 100, padding 5 each side, border 1 each side gives 112.
		return getWidth() + padding[1] + padding[3] + border[1] + border[3];
	}

	public int getOffsetHeight()
	{
		int[] padding = sizes( style().getPadding() );
		int[] border = getBorderSize();
		// Indexes 0 and 2 are top and bottom.
		return getHeight() + padding[0] + padding[2] + border[0] + border[2];
	}

	public int getMinWidth()
	{
		return size( style().getMinWidth() );
	}

	public int getMinHeight()
	{
		return size( style().getMinHeight() );
	}

	public Color getBackgroundColor()
	{
		return style().getBackgroundColor();
	}

	public Color getForegroundColor()
	{
		return style().getForegroundColor();
	}

	/**
	 * Alignment and z-index need no layout and pass through unchanged.
	 */
	public int getHorizontalAlignment()
	{
		return style().getHorizontalAlignment();
	}

	public int getVerticalAlignment()
	{
		return style().getVerticalAlignment();
	}

	public int getZIndex()
	{
		return style().getZIndex();
	}
}
