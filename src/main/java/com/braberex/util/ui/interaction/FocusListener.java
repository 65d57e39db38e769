/*
 * Callback interface with one method for focus gained and one for focus lost.
 */
package com.braberex.util.ui.interaction;

public interface FocusListener {
	
	void focusGained(FocusEvent e);
	
	void focusLost(FocusEvent e);
	
}
