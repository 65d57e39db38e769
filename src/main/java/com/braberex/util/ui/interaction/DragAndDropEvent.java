/*
 * Event for drag-and-drop steps, giving two coordinate pairs, the dragged component and a subtype
 * string such as the DRAG_AND_DROP_EVENT_ constants.
 */
package com.braberex.util.ui.interaction;

import com.braberex.util.ui.component.Component;

public interface DragAndDropEvent extends Event {
	
	int getX();
	
	int getY();
	
	int getClientX();
	
	int getClientY();
	
	Component getDraggedComponent();
	
	String getDragAndDropEventType();
	
}
