package com.braberex.util.ui.interaction;

/**
 * A touch point of a TouchEvent.
 */
public interface Touch {

	/**
	 * The horizontal position of the touch point; getY gives the vertical.
	 */
	int getX();

	int getY();
}
