/*
 * Event describing a child added, moved or removed, carrying the child component, its position and
 * destination values, and a subtype string.
 */
package com.braberex.util.ui.interaction;

import com.braberex.util.ui.component.Component;

public interface ComponentTreeEvent extends Event {
	
	Component getChild();
	
	int getChildPosition();
	
	int getChildDestination();
	
	String getComponentTreeEventType();
	
}
