/*
 * Callback interface with one method per touch subtype: press, release and move.
 */
package com.braberex.util.ui.interaction;

public interface TouchListener {
	
	void touchPress(TouchEvent e);
	
	void touchRelease(TouchEvent e);
	
	void touchMove(TouchEvent e);
	
}
