/*
 * Mouse button event giving local and page coordinates, the button code and a subtype string.
 */
package com.braberex.util.ui.interaction;

public interface MouseEvent extends Event {
	
	int getX();
	
	int getY();
	
	int getPageX();
	
	int getPageY();
	
	int getButton();
	
	String getMouseEventType();
	
}
