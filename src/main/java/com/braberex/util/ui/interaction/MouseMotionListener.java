/*
 * Callback interface that receives MouseMotionEvent objects through a single mouseMove method.
 */
package com.braberex.util.ui.interaction;

public interface MouseMotionListener {
	
	void mouseMove(MouseMotionEvent e);
	
}
