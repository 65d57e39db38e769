/*
 * Callback interface that receives ChangeEvent objects through a single stateChanged method.
 */
package com.braberex.util.ui.interaction;

public interface ChangeListener {
	
	void stateChanged(ChangeEvent e);
	
}
