/*
 * Callback interface with one method per key subtype; the method names equal the KEY_EVENT_
 * strings.
 */
package com.braberex.util.ui.interaction;

public interface KeyListener {
	
	void keyPress(KeyEvent e);
	
	void keyRelease(KeyEvent e);
	
	void keyType(KeyEvent e);
	
}
