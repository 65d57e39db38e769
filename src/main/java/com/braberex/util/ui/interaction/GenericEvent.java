/*
 * Single mutable event class that implements every event interface, so one object can be handed to
 * any listener type. Static factories choose the category and subtype, call the private
 * constructor, then fill only the fields their category uses; every other field keeps its Java
 * default of 0, false or null. Getters read those fields back, and each type-specific subtype
 * getter returns the same stored subtype whatever interface it is called through. Listeners handed
 * the same object share its propagation and default flags, so a change made by one is seen by any
 * later code holding it.
 */
package com.braberex.util.ui.interaction;

import com.braberex.std.Array;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;

public class GenericEvent implements 
		Event, ActionEvent, ChangeEvent, ComponentEvent,
		ComponentTreeEvent, DragAndDropEvent, FocusEvent, KeyEvent,
		MouseEvent, MouseMotionEvent, TouchEvent {
	
	//ActionEvent
	public static ActionEvent createActionEvent(Component source, Action action) {
		// The action is set after construction because the constructor only takes the fields
		// common to every category.
		GenericEvent e = new GenericEvent(source, EventType.ACTION_EVENT, EventType.ACTION_EVENT_ACTION_PERFORMED);
		e.action = action;
		return e;
	}
	
	//ChangeEvent
	public static ChangeEvent createChangeEvent(Component source) {
		// A change event carries nothing beyond its source and the fixed stateChanged subtype.
		return new GenericEvent(source, EventType.CHANGE_EVENT, EventType.CHANGE_EVENT_STATE_CHANGED);
	}
	
	//ComponentEvent
	public static ComponentEvent createComponentEvent(Component source, String componentEventType) {
		// The caller's subtype string is stored as is, so for example
		// COMPONENT_EVENT_STYLE_CHANGED makes getComponentEventType return styleChanged; no check
		// ties it to the known constants.
		return new GenericEvent(source, EventType.COMPONENT_EVENT, componentEventType);
	}
	
	//ComponentTreeEvent
	public static ComponentTreeEvent createComponentTreeEvent(
			Component source,
			String componentTreeEventType,
			Component referencedComponent,
			int childPosition,
			int childDestination
	) {
		GenericEvent e = new GenericEvent(source, EventType.COMPONENT_TREE_EVENT, componentTreeEventType);
		// The child goes into referencedComponent, the same field drag events use, so getChild and
		// getDraggedComponent read one shared value.
		e.referencedComponent = referencedComponent;
		e.childPosition = childPosition;
		e.childDestination = childDestination;
		return e;
	}
	
	//DragAndDropEvent
	public static DragAndDropEvent createDragAndDropEvent(
			Component source, 
			String dragAndDropEventType, 
			int x, 
			int y,
			Component draggedComponent
	) {
		GenericEvent e = new GenericEvent(source, EventType.DRAG_AND_DROP_EVENT, dragAndDropEventType);
		// These x and y also serve getClientX and getClientY, which return the same values; pageX
		// and pageY stay 0 for drag events.
		e.x = x;
		e.y = y;
		e.referencedComponent = draggedComponent;
		return e;
	}
	
	//FocusEvent
	public static FocusEvent createFocusEvent(Component source, String focusEventType) {
		return new GenericEvent(source, EventType.FOCUS_EVENT, focusEventType);
	}
	
	//KeyEvent
	public static KeyEvent createKeyEvent(
			Component source, 
			String keyEventType, 
			int keyCode, 
			int charCode, 
			boolean shiftPressed, 
			boolean ctrlPressed, 
			boolean altPressed
	) {
		// For example, subtype keyType with ctrlPressed true and altPressed false gives
		// getEventType key, getKeyEventType keyType, isCtrlLikeModifierPressed true and
		// isAltPressed false.
		GenericEvent e = new GenericEvent(source, EventType.KEY_EVENT, keyEventType);
		e.keyCode = keyCode;
		e.charCode = charCode;
		e.shiftPressed = shiftPressed;
		e.ctrlPressed = ctrlPressed;
		e.altPressed = altPressed;
		return e;
	}
	
	//MouseEvent
	public static MouseEvent createMouseEvent(Component source, String mouseEventType, int x, int y, int pageX, int pageY, int button) {
		// The button value is stored without a range check; the MouseButtonCode values run from 0
		// for no button to 3 for the right one.
		GenericEvent e = new GenericEvent(source, EventType.MOUSE_EVENT, mouseEventType);
		e.x = x;
		e.y = y;
		e.pageX = pageX;
		e.pageY = pageY;
		e.button = button;		
		return e;
	}
	

	//MouseMotionEvent
	public static MouseEvent createMouseMotionEvent(Component source, String mouseMotionEventType, int x, int y) {
		GenericEvent e = new GenericEvent(source, EventType.MOUSE_MOTION_EVENT, mouseMotionEventType);
		e.x = x;
		e.y = y;
		return e;
	}
	
	//TouchEvent
	public static TouchEvent createTouchEvent(Component source, String touchEventType) {
		// Touch events get only a source and a subtype; no touch point data is stored on the
		// object.
		return new GenericEvent(source, EventType.TOUCH_EVENT, touchEventType);
	}
	
	//private constructor
	
	
	
	private GenericEvent(Component source, String eventType, String eventSubtype) {
		// Every event starts propagating with its default action allowed; the source doubles as
		// the target, since no separate target field exists.
		this.source = source;
		this.eventType = eventType;
		this.eventSubtype = eventSubtype;
		propagating = true;
		defaultPrevented = false;
	}
	
	//Events can use this class to store different kinds of fields
	
	private String eventType;
	private String eventSubtype;
	private boolean propagating;
	private boolean defaultPrevented;
	private Component source;
	private Action action;
	private int x;
	private int y;
	private int pageX;
	private int pageY;
	private Component referencedComponent;
	private int childPosition;
	private int childDestination;
	private int keyCode;
	private int charCode;
	private boolean shiftPressed;
	private boolean ctrlPressed;
	private boolean altPressed;
	private boolean metaPressed;
	private int button;
	private int scrollX;
	private int scrollY;
	
	//Event
	
	public void stopPropagation() {
		// Nothing sets propagating back to true, so once stopped an event stays stopped for every
		// later holder of the object.
		propagating = false;
	}
	
	public void preventDefault() {
		// Also one-way: no method clears the flag once it is set.
		defaultPrevented = true;
	}
	
	public boolean isPropagating() {
		return propagating;
	}
	
	public boolean defaultIsPrevented() {
		return defaultPrevented;
	}
	
	public Component getSource() {
		return source;
	}
	
	/**
	 * Returns the source, so target and source are always the same component for these events.
	 */
	public Component getTarget() {
		return source;
	}
	
	public String getEventType() {
		return eventType;
	}
	
	//ActionEvent
	
	public Action getAction() {
		return action;
	}
	
	/**
	 * Like every subtype getter in this class, returns the one stored subtype whatever the
	 * category, so calling it on a key event yields the key subtype.
	 */
	public String getActionEventType() {
		return eventSubtype;
	}
	
	//ChangeEvent
	
	public String getChangeEventType() {
		return eventSubtype;
	}
	
	//ComponentEvent
	
	public String getComponentEventType() {
		return eventSubtype;
	}
	
	//DragAndDropEvent
	
	public int getX() {
		return x;
	}
	
	public int getY() {
		return y;
	}
	
	public int getPageX() {
		return pageX;
	}
	
	public int getPageY() {
		return pageY;
	}
	
	/**
	 * Client coordinates are the same stored x and y that getX and getY return.
	 */
	public int getClientX() {
		return x;
	}
	
	public int getClientY() {
		return y;
	}
	
	public Component getDraggedComponent() {
		return referencedComponent;
	}
	
	public String getDragAndDropEventType() {
		return eventSubtype;
	}
	
	//FocusEvent
	
	public String getFocusEventType() {
		return eventSubtype;
	}
	
	//KeyEvent
	
	public int getKeyCode() {
		return keyCode;
	}
	
	public int getCharCode() {
		return charCode;
	}
	
	public boolean isShiftPressed() {
		return shiftPressed;
	}
	
	public boolean isCtrlPressed() {
		return ctrlPressed;
	}
	
	public boolean isAltPressed() {
		return altPressed;
	}
	
	/**
	 * Not implemented, always returns false.
	 * @return
	 */
	public boolean isMetaPressed() {
		return metaPressed;
	}
	
	/**
	 * Only the Ctrl flag counts here; the Alt and Shift flags do not affect the result.
	 */
	public boolean isCtrlLikeModifierPressed() {
		return ctrlPressed;
	}
	
	//Same as getComponentEventType
	public String getKeyEventType() {
		return eventSubtype;
	}
	
	//MouseEvent
	
	//Same methods as DragAndDropEvent.getX and Y
	
	public int getButton() {
		return button;
	}
	
	//Same as getComponentEventType
	public String getMouseEventType() {
		return eventSubtype;
	}
	
	//ComponentTreeEvent
	
	public Component getChild() {
		return referencedComponent;
	}
	
	public int getChildPosition() {
		// Position and destination are stored as given, with no bounds check; both are 0 for
		// events not built by createComponentTreeEvent.
		return childPosition;
	}
	
	public int getChildDestination() {
		return childDestination;
	}
	
	//Same as getComponentEventType
	public String getComponentTreeEventType() {
		return eventSubtype;
	}
	
	//MouseMotionEvent
	
	//Same methods as MouseEvent.getX and Y
	
	//Same as getComponentEventType
	public String getMouseMotionEventType() {
		return eventSubtype;
	}
	
	//ScrollEvent
	
	public String getScrollEventType() {
		return eventSubtype;
	}
	
	public int getScrollX() {
		return scrollX;
	}
	
	public int getScrollY() {
		return scrollY;
	}
	
	//TouchEvent
	
	public Array<Touch> getTouches() {
		return null;
	}
	
	public Array<Touch> getTargetTouches() {
		return null;
	}
	
	public Array<Touch> getChangedTouches() {
		return null;
	}
	
	//Same as getComponentEventType
	public String getTouchEventType() {
		return eventSubtype;
	}
	
}
