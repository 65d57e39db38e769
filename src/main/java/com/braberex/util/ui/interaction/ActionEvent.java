/*
 * Event that carries the Action performed, plus a subtype string naming the kind of action event.
 */
package com.braberex.util.ui.interaction;

import com.braberex.util.ui.Action;

public interface ActionEvent extends Event {
	
	Action getAction();
	
	String getActionEventType();
	
}
