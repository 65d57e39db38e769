/*
 * Requests focus for the resolved component and then fires a focusGained event on it directly, so
 * that event is always delivered as part of this action.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.GenericEvent;

public class GetComponentAction extends BaseComponentAction
{
    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        component.requestFocus();
        component.fireEvent(GenericEvent.createFocusEvent(component, "focusGained"));
    }
}
