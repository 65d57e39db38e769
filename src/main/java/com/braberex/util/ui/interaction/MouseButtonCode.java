/*
 * Int codes naming mouse buttons, numbered from 0 for no button up to 3 for the right button.
 */
package com.braberex.util.ui.interaction;

public class MouseButtonCode {
	
	public static final int NO_BUTTON = 0;
	public static final int LEFT_BUTTON = 1;
	public static final int MIDDLE_BUTTON = 2;
	public static final int RIGHT_BUTTON = 3;
	
}
