/*
 * Callback interface with one method per mouse subtype, each named mouse followed by the
 * capitalised MOUSE_EVENT_ string.
 */
package com.braberex.util.ui.interaction;

public interface MouseListener {
	
	void mouseClick(MouseEvent e);
	
	void mouseDoubleClick(MouseEvent e);
	
	void mousePress(MouseEvent e);
	
	void mouseRelease(MouseEvent e);
	
	void mouseEnter(MouseEvent e);
	
	void mouseExit(MouseEvent e);
	
}
