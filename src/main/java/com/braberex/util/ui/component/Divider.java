package com.braberex.util.ui.component;

import com.braberex.util.ui.Style;

public class Divider extends Panel
{	
	public static final String CLASS_DIVIDER = "divider";
	public static final String CLASS_DIVIDER_VERTICAL = "dividerVertical";

	public Divider(boolean vertical) {
		super();
		
		addClass(CLASS_DIVIDER);

		if (vertical)
		{
			addClass(CLASS_DIVIDER_VERTICAL);
			// SIZE_FULL applies to the long axis: height for vertical, width for horizontal.
			getStyle().setHeight(Style.SIZE_FULL);
		}
		else
		{
			getStyle().setWidth(Style.SIZE_FULL);
		}
	}
}
