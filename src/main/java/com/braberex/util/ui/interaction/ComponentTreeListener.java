/*
 * Callback interface with one method per ComponentTreeEvent subtype; the method names equal the
 * COMPONENT_TREE_EVENT_ strings.
 */
package com.braberex.util.ui.interaction;

public interface ComponentTreeListener {
	
	void childRemoved(ComponentTreeEvent e);
	
	void childMoved(ComponentTreeEvent e);
	
	void childAdded(ComponentTreeEvent e);
	
}
