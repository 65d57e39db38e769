package com.braberex.util.ui.interaction;

import com.braberex.std.Array;

/**
 * With GenericEvent all three lists are null, not empty.
 */
public interface TouchEvent extends Event {
	
	/**
	 * Lists every Touch point currently on the touchpad.
	 * @return
	 */
	Array<Touch> getTouches();
	
	/**
	 * Lists every Touch point currently on the Component that was originally touched.
	 * @return
	 */
	Array<Touch> getTargetTouches();
	
	/**
	 * Lists every Touch point that changed since the last TouchEvent.
	 * @return
	 */
	Array<Touch> getChangedTouches();
	
	
	String getTouchEventType();
	
}
