/*
 * Asks the resolved component to take focus; lookup and missing-component errors are handled by
 * BaseComponentAction.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;

public class FocusComponentAction extends BaseComponentAction
{
    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        component.requestFocus();
    }
}
