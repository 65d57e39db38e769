package com.braberex.util.ui.component;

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
			// The -2 size applies to the long axis: height for vertical, width for horizontal.
			getStyle().setHeight(-2);
		}
		else
		{
			getStyle().setWidth(-2);
		}
	}
}
