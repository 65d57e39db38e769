/*
 * Pointer movement event giving local and page coordinates plus its subtype string.
 */
package com.braberex.util.ui.interaction;

public interface MouseMotionEvent extends Event {
	
	int getX();
	
	int getY();
	
	int getPageX();
	
	int getPageY();
	
	String getMouseMotionEventType();
	
}
