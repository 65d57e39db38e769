/*
 * Callback interface notified with the DrawingPanel itself, not an event object, about its points
 * and strokes.
 */
package com.braberex.util.ui.interaction;

import com.braberex.util.ui.component.DrawingPanel;

public interface DrawingListener {
	
	void drawingPointsChanged(DrawingPanel e);
	
	void drawingStrokesChanged(DrawingPanel e);
	
}
