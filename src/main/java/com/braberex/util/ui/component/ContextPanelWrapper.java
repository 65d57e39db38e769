/*
 * Declares what an implementer supplies: a FlowPanel, an int mode, a returned Component, a boolean
 * flag and an Object element.
 */
package com.braberex.util.ui.component;

public interface ContextPanelWrapper {
	
	FlowPanel getContextPanel();
	
	int getOpenAnimationMode();
	
	Component requestFocus();
	
	boolean contextMenuIsOpenedAtBottom();
	
	Object getElement();	
}
