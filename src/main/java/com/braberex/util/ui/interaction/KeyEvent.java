/*
 * Keyboard event exposing key and character codes, modifier key flags and the key subtype string.
 */
package com.braberex.util.ui.interaction;

public interface KeyEvent extends Event {
	
	int getKeyCode();
	
	int getCharCode();
	
	boolean isShiftPressed();
	
	boolean isCtrlPressed();
	
	boolean isAltPressed();
	
	boolean isMetaPressed();
	
	boolean isCtrlLikeModifierPressed();
	
	String getKeyEventType();
	
}
