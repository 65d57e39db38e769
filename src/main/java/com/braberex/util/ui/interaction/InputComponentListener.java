package com.braberex.util.ui.interaction;

import com.braberex.util.ui.component.InputComponent;

/**
 * Unlike the other listeners here, it receives the InputComponent rather than an Event.
 */
public interface InputComponentListener {
	/**
	 * Method that will be called when the inside component of the InputComponent changes.<BR>
	 * It will be called only when the setComponent method is called, and only passing the new component 
	 * as the parameter.<BR>
	 * <B>You should get the new component calling getComponent() method inside this listener method.</B>.
	 * The extra component parameter is just for convenience.
	 * */
	public void onSetComponent(InputComponent component);
}
