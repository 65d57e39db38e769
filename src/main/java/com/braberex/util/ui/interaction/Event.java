/*
 * Base contract for every UI event: one-way propagation and default-action flags, the source and
 * target components, and the category string.
 */
package com.braberex.util.ui.interaction;

import com.braberex.util.ui.component.Component;

public interface Event {
	
	void stopPropagation();
	
	void preventDefault();
	
	boolean isPropagating();
	
	boolean defaultIsPrevented();
	
	Component getSource();
	
	Component getTarget();
	
	String getEventType();
	
}
