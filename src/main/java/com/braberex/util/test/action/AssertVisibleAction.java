/*
 * Asserts that the resolved component's visibility equals the expected value and reports a failure
 * message through the suite's assertions when it differs.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;

public class AssertVisibleAction extends BaseComponentAction
{
    private boolean visible;

    public void setVisible(String visible)
    {
        this.visible = !visible.equals("false");
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        // The message describes the failing case: expecting visible yields "is not visible!",
        // expecting hidden yields "is visible!".
        suite.getAssertions().testAssert(component.isVisible() == visible, getComponentString() + " is " + (visible ? "not " : "") + "visible!");
    }
}
