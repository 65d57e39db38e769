/*
 * Callback interface with one method per ComponentEvent subtype; each method name equals the
 * matching COMPONENT_EVENT_ string in EventType.
 */
package com.braberex.util.ui.interaction;

public interface ComponentListener {
	
	void visibilityChanged(ComponentEvent e);
	
	void enabledChanged(ComponentEvent e);
	
	void draggableChanged(ComponentEvent e);
	
	void focusRequested(ComponentEvent e);
	
	void blurRequested(ComponentEvent e);
	
	void styleChanged(ComponentEvent e);
	
}
