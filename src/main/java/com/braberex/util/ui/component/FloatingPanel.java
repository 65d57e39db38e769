package com.braberex.util.ui.component;

import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;

/**
 * A floating panel that appears over other user interface elements and is
 * hidden when run as a timer task.
 */
public class FloatingPanel extends FlowPanel implements TimerTask {

    /**
     * The CSS class that must be added to floating panels.
     */
    public final static String CLASS_FLOATING_PANEL = "floatingPanel";

    /**
     * The X-coordinate of the top left corner of a floating panel.
     */
    private int x;
    /**
     * The Y-coordinate of the top left corner of a floating panel.
     */
    private int y;

    /**
     * Creates a new FloatingPanel at the given position.
     * 
     * @param x
     *            The absolute x position of the left top corner of the floating
     *            panel.
     * @param y
     *            The absolute y position of the left top corner of the floating
     *            panel.
     * @param layout
     *            The layout of the floating panel (horizontal or vertical).
     */
    public FloatingPanel(int x, int y, int layout) {
        // The x and y are set before the CSS class; setPosition calls changeState once for both.
        super(layout);
        this.setPosition(x, y);
        addClass(CLASS_FLOATING_PANEL);
    }

    /**
     * Returns a new floating panel that contains the given component.
     */
    public static FloatingPanel newWithChild(int x, int y, int layout, Component child) {
        FloatingPanel floatingPanel = new FloatingPanel(x, y, layout);
        floatingPanel.addComponent(child);
        return floatingPanel;
    }

    /**
     * Returns the X-coordinate of the top left corner of a floating panel.
     */
    public int getX() {
        return x;
    }

    /**
     * Sets the X-coordinate of the top left corner of a floating panel.
     */
    public void setX(int x) {
        this.x = x;
        changeState();
    }

    /**
     * Returns the Y-coordinate of the top left corner of a floating panel.
     */
    public int getY() {
        return y;
    }

    /**
     * Sets the Y-coordinate of the top left corner of a floating panel.
     */
    public void setY(int y) {
        this.y = y;
        changeState();
    }

    /**
     * Sets the position of the top left corner of a floating panel.
     */
    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
        changeState();
    }

    /**
     * @see TimerTask
     * 
     * @param timer The timer executing the event.
     */
    public void run(TimerProxy timer) {
        // Hides the panel when the timer fires; it is not removed from its parent.
        this.setVisible(false);
    }
}
