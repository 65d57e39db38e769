/*
 * Event for gaining or losing focus, exposing its subtype string such as the FOCUS_EVENT_
 * constants.
 */
package com.braberex.util.ui.interaction;

public interface FocusEvent extends Event {
	
	String getFocusEventType();
	
}
