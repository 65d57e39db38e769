/*
 * Simulates a mouse click on the target component by firing press, release and click events at
 * x,y, optionally preceded by a motion event to that point.
 */
package com.braberex.util.test.action;

import com.braberex.std.Std;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.GenericEvent;

public class ClickComponentAction extends BaseComponentAction
{
    private int x = 0;
    private int y = 0;
    /**
     * Set as soon as either coordinate is given, so setting only x still sends the motion event,
     * with y left at 0.
     */
    private boolean coordinatesSet = false;

    public ClickComponentAction()
    {
    }

    public void setX(String x)
    {
        this.x = Std.parseInt(x);
        this.coordinatesSet = true;
    }

    public void setY(String y)
    {
        this.y = Std.parseInt(y);
        this.coordinatesSet = true;
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        if(coordinatesSet)
        {
            //Move mouse to location
            component.fireEvent(GenericEvent.createMouseMotionEvent(component, "mouseMotion", x, y));
        }
        // Events fire in press, release, click order, each at the same point; without coordinates
        // they all go to 0,0.
        component.fireEvent(GenericEvent.createMouseEvent(component, "press", x, y, x, y, 1));
        component.fireEvent(GenericEvent.createMouseEvent(component, "release", x, y, x, y, 1));
        component.fireEvent(GenericEvent.createMouseEvent(component, "click", x, y, x, y, 1));
    }
}
