/*
 * Moves the simulated pointer over the target component by firing a single mouseMotion event at
 * x,y, which stay 0 when unset; no button events are sent.
 */
package com.braberex.util.test.action;

import com.braberex.std.Std;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.GenericEvent;

public class PointerAction extends BaseComponentAction
{
    private int x = 0;
    private int y = 0;

    public PointerAction()
    {
    }

    public void setX(String x)
    {
        this.x = Std.parseInt(x);
    }

    public void setY(String y)
    {
        this.y = Std.parseInt(y);
    }

    public void doComponentAction(ComponentTestSuite suite, Component component)
    {
        component.fireEvent(GenericEvent.createMouseMotionEvent(component, "mouseMotion", x, y));
    }
}
