/*
 * Event about a component's own properties, identified by a subtype string such as the
 * COMPONENT_EVENT_ constants.
 */
package com.braberex.util.ui.interaction;

public interface ComponentEvent extends Event {
	
	String getComponentEventType();
	
}
