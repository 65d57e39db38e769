/*
 * Passes mouse and touch input on this panel to pointer calls on a Display, and marks the panel as
 * changed when the Display reports activity. A press records its start point, and movement past
 * the drag threshold turns the press into a drag. The pressed, dragging and outside flags are
 * shared by the mouse and touch handlers, so a touch in progress suppresses the mouse release
 * path. Any exception from the display is rethrown as an Error that carries its message.
 */
package com.braberex.util.ui.component;

import com.braberex.util.graphics.Display;
import com.braberex.util.graphics.DisplayListener;
import com.braberex.util.ui.interaction.MouseButtonCode;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;
import com.braberex.util.ui.interaction.MouseMotionEvent;
import com.braberex.util.ui.interaction.MouseMotionListener;
import com.braberex.util.ui.interaction.Touch;
import com.braberex.util.ui.interaction.TouchEvent;
import com.braberex.util.ui.interaction.TouchListener;

public class PlotterPanel  extends BorderPanel  implements MouseListener, MouseMotionListener,  TouchListener, DisplayListener {
	public static final String CLASS_PLOTTER_PANEL = "plotterPanel";

	/**
	 * The target of every pointer call; the handlers call it without a null check, so it has to be
	 * set before input arrives.
	 */
	private Display display;
	private boolean mouseWasPressed;
	private boolean touchWasPressed;
	
	private int[] firstTouch;
	private int[] firstClick;
	private boolean dragging;
	private boolean pointerOutside;
	private boolean animated;
	private int[] padding;
	/**
	 * Distance, in event coordinates, that a pointer has to exceed from its press point before a
	 * drag starts.
	 */
	static private int THRESHOLD_DRAG = 8;

	public PlotterPanel(Display display) {
		super(true);
		addClass(CLASS_PLOTTER_PANEL);
		setDisplay(display);
		addClass(CLASS_PLOTTER_PANEL);
		addDefaultMouseListener(this);
		addDefaultMouseMotionListener(this);
		addDefaultTouchListener(this);
		
		mouseWasPressed = false;
		touchWasPressed = false;
		dragging = false;
		pointerOutside = false;
		firstTouch = null;
		firstClick = null;
		padding = new int[]{0,0,0,0};
	}

	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	public void setAnimated(boolean z) {
		animated = z;
	}

	public boolean isAnimated() {
		return animated;
	}

	//MouseListener below

	@Override
	public void mouseClick(MouseEvent e) {

	}

	@Override
	public void mouseDoubleClick(MouseEvent e) {

	}

	@Override
	public void mousePress(MouseEvent e) {
		// Only the left button starts a press; other buttons leave firstClick and the pressed state
		// unchanged.
		if (e.getButton() != MouseButtonCode.LEFT_BUTTON) {
			return;
		}
		firstClick = new int[]{e.getX(),e.getY()};
		mouseWasPressed = true;
		try {
			display.pointerDown();
		}
		catch(Exception ex) {
			throw new Error("Error pressing mouse: "+ex.getMessage());
		}
        changeState();
	}

	@Override
	public void mouseRelease(MouseEvent e) {
		// Skipped while a touch press is active, so the mouse path sends no pointerUp to the
		// display during a touch.
		if (mouseWasPressed && ! touchWasPressed){
			try {
				display.pointerUp();
			}
			catch(Exception ex) {
				throw new Error("Error releasing mouse: "+ex.getMessage());
			}
			changeState();
		}
		// Cleared on every release, even an ignored one, so the next press starts without a drag.
		dragging = false;
		mouseWasPressed = false;
	}

	@Override
	public void mouseMove(MouseMotionEvent e) {
		// With no button held the distance is 0, so firstClick is not read while it may still be
		// null.
		int d = !mouseWasPressed ? 0 : dist(firstClick, new int[]{e.getX(),e.getY()});
		try {
			// A press at (0,0) and a move to (6,6) gives (int) 8.48 = 8, which is not above 8, so
			// no drag starts. A move to (6,7) gives 9 and starts the drag.
			if (mouseWasPressed && !dragging && d > THRESHOLD_DRAG){
				display.pointerDrag();
				dragging = true;
			}
		}
		catch(Exception ex) {
			throw new Error("Error dragging: "+ex.getMessage());
		}
			
		try {
			// Moves with no button held always pass through, while moves with a button held are
			// withheld until the drag has started.
			if (!mouseWasPressed || (mouseWasPressed && dragging)) {
				display.pointerMove(e.getX(), e.getY());
			}
		}
		catch(Exception ex) {
			throw new Error("Error moving mouse: "+ex.getMessage());
		}
		changeState();
		e.preventDefault();
	}

	@Override
	public void mouseEnter(MouseEvent e) {
		try {
			display.pointerEnter();
		}
		catch(Exception ex) {
			throw new Error("Error when mouse enters viewport: "+ex.getMessage());
		}
		pointerOutside = false;
		changeState();
	}

	@Override
	public void mouseExit(MouseEvent e) {
		try {
			display.pointerLeave();
		}
		catch(Exception ex) {
		throw new Error("Error when mouse leaves viewport: "+ex.getMessage());
		}
		pointerOutside = true;
		changeState();
	}
	
	//End MouseListener

	@Override
	public void touchPress(TouchEvent e) {
		Touch touch = e.getTouches().$(0);
		firstTouch = new int[]{touch.getX(),touch.getY()};
		try {
			// The pointer is moved to the touch point first, and entry is signalled if the pointer
			// had left, so the display registers the press at that point.
			display.pointerMove(firstTouch[0], firstTouch[1]);
			if (pointerOutside) {
				pointerOutside = false;
				display.pointerEnter();
			}
			display.pointerDown();
		}
		catch(Exception ex) {
			throw new Error("Error pressing mouse: "+ex.getMessage());
		}
		changeState();
		e.preventDefault();
		// Set only after the display calls; if one of them throws, the touch is not recorded as
		// pressed.
		touchWasPressed=true;
	}

	@Override
	public void touchRelease(TouchEvent e) {
		if (touchWasPressed) {
			try {
				display.pointerUp();
			}
			catch(Exception ex) {
				throw new Error("Error pressing mouse: "+ex.getMessage());
			}
			changeState();
		}
		dragging = false;
		touchWasPressed=false;
	}

	@Override
	public void touchMove(TouchEvent e) {
		if (touchWasPressed) {
			Touch touch = e.getTouches().$(0);
			
			// Only the first touch is used, and the drag test uses the same threshold as
			// mouseMove.
			int d = dist(firstTouch, new int[]{touch.getX(),touch.getY()});
			try {
				if (!dragging && d > THRESHOLD_DRAG){
					display.pointerDrag();
					dragging = true;
				}
			}
			catch(Exception ex) {
				throw new Error("Error dragging: "+ex.getMessage());
			}
			
			try {
				// Touch moves are forwarded only once the drag has started, never before.
				if (dragging) display.pointerMove(touch.getX(), touch.getY());
			}
			catch(Exception ex) {
				throw new Error("Error moving mouse: "+ex.getMessage());
			}
			changeState();
			e.preventDefault();
		}
	}

	//DisplayListener below
	@Override
	public void animationStarted() {
		setAnimated(true);
	}

	@Override
	public void animationEnded() {
		setAnimated(false);
	}

	@Override
	public void repaint() {
		changeState();
	}

	@Override
	public void elementSelected() {
	}

	@Override
	public void displayResized() {
		//ignored
	}

	@Override
	public void elementUnselected() {
	}

	@Override
	public void updatePaths() {
		//ignored
	}

	@Override
	public void undoredoQueueChanged(boolean undoAvailable, boolean redoAvailable) {
	}

	@Override
	public void disposed() {
	}

	@Override
	public void contentChanged() {
		changeState();
	}
	//End DisplayListener

	@Override
	public void cursorRequested(String cursor) {
		//ignored
	}

	private int dist(int[] p1, int[] p2) {
		// Euclidean distance, truncated to an int.
		return (int)Math.sqrt(((p1[0]-p2[0])*(p1[0]-p2[0])) + ((p1[1]-p2[1])*(p1[1]-p2[1])));
	}

    public void plotterPadding(int x1, int y1, int x2, int y2) {
        // Stored in the order x1, y1, x2, y2, the same order getPadding returns.
        padding[0] = x1; padding[1] = y1;
        padding[2] = x2; padding[3] = y2;
    }

    public int[] getPadding() {
        // Returns a new array, so callers cannot alter the stored padding through it.
        return new int[]{padding[0], padding[1], padding[2], padding[3]};
    }

}
