/*
 * String constants identifying event categories and their subtypes. The first group names the
 * category an event reports from getEventType, such as key; each later group lists the subtypes
 * for one category, which an event stores separately and returns from getters like
 * getKeyEventType. A subtype is unique only within its category: mouse and touch both use press
 * and release, and mouse motion and touch both use move, so code must check getEventType before
 * comparing a subtype.
 */
package com.braberex.util.ui.interaction;

public class EventType {
	
	/**
	 * Category values, passed by each GenericEvent factory and returned by Event.getEventType.
	 */
	public static final String ACTION_EVENT = "action";
	public static final String CHANGE_EVENT = "change";
	public static final String COMPONENT_EVENT = "component";
	public static final String COMPONENT_TREE_EVENT = "componentTree";
	public static final String DRAG_AND_DROP_EVENT = "dragAndDrop";
	public static final String FOCUS_EVENT = "focus";
	public static final String KEY_EVENT = "key";
	public static final String MOUSE_EVENT = "mouse";
	public static final String MOUSE_MOTION_EVENT = "mouseMotion";
	public static final String TOUCH_EVENT = "touch";
	
	/*
	 * ActionEvent
	 */
	public static final String ACTION_EVENT_ACTION_PERFORMED = "actionPerformed";
	
	/*
	 * ChangeEvent
	 */
	public static final String CHANGE_EVENT_STATE_CHANGED = "stateChanged";
	
	/*
	 * ComponentEvent
	 */
	public static final String COMPONENT_EVENT_VISIBILITY_CHANGED = "visibilityChanged";
	public static final String COMPONENT_EVENT_ENABLED_CHANGED = "enabledChanged";
	public static final String COMPONENT_EVENT_DRAGGABLE_CHANGED = "draggableChanged";
	public static final String COMPONENT_EVENT_FOCUS_REQUESTED = "focusRequested";
	public static final String COMPONENT_EVENT_BLUR_REQUESTED = "blurRequested";
	public static final String COMPONENT_EVENT_STYLE_CHANGED = "styleChanged";
	
	/*
	 * ComponentTreeEvent
	 */
	public static final String COMPONENT_TREE_EVENT_CHILD_REMOVED = "childRemoved";
	public static final String COMPONENT_TREE_EVENT_CHILD_MOVED = "childMoved";
	public static final String COMPONENT_TREE_EVENT_CHILD_ADDED = "childAdded";
	
	/*
	 * DragAndDropEvent
	 */
	public static final String DRAG_AND_DROP_EVENT_DRAG = "dragDrag";
	/**
	 * Like every drag-and-drop subtype, this one starts with drag, so none of them collides with a
	 * mouse or touch subtype.
	 */
	public static final String DRAG_AND_DROP_EVENT_START = "dragStart";
	public static final String DRAG_AND_DROP_EVENT_OVER = "dragOver";
	public static final String DRAG_AND_DROP_EVENT_ENTER = "dragEnter";
	public static final String DRAG_AND_DROP_EVENT_DROP = "dragDrop";
	public static final String DRAG_AND_DROP_EVENT_END = "dragEnd";
	
	/*
	 * FocusEvent
	 */
	public static final String FOCUS_EVENT_FOCUS_GAINED = "focusGained";
	public static final String FOCUS_EVENT_FOCUS_LOST = "focusLosed";
	
	/*
	 * KeyEvent
	 */
	public static final String KEY_EVENT_KEY_PRESS = "keyPress";
	/**
	 * Key subtypes carry a key prefix, so keyRelease differs from the release value shared by
	 * mouse and touch events.
	 */
	public static final String KEY_EVENT_KEY_RELEASE = "keyRelease";
	public static final String KEY_EVENT_KEY_TYPE = "keyType";
	
	/*
	 * MouseEvent
	 */
	public static final String MOUSE_EVENT_CLICK = "click";
	public static final String MOUSE_EVENT_DOUBLE_CLICK = "doubleClick";
	public static final String MOUSE_EVENT_PRESS = "press";
	public static final String MOUSE_EVENT_RELEASE = "release";
	public static final String MOUSE_EVENT_ENTER = "enter";
	public static final String MOUSE_EVENT_EXIT = "exit";
		
	/*
	 * MouseMotionEvent
	 */
	public static final String MOUSE_MOTION_EVENT_MOVE = "move";
	
	/*
	 * TouchEvent
	 */
	public static final String TOUCH_EVENT_PRESS = "press";
	public static final String TOUCH_EVENT_RELEASE = "release";
	public static final String TOUCH_EVENT_MOVE = "move";
	
}
