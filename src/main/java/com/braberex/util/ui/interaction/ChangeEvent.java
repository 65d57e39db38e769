/*
 * Event signalling a state change, exposing its change subtype as a string.
 */
package com.braberex.util.ui.interaction;

public interface ChangeEvent extends Event {
	
	String getChangeEventType();
	
}
