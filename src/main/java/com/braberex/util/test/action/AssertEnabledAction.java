/*
 * Checks that the resolved component's enabled state equals the expected value and records a
 * failed assertion with a message when it differs.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;

public class AssertEnabledAction extends BaseComponentAction
{
    private boolean enabled;

    public void setEnabled(String enabled)
    {
        // Only the exact string "false" expects a disabled component, so "False" or "no" still
        // expect it enabled.
        this.enabled = !enabled.equals("false");
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        suite.getAssertions().testAssert(component.isEnabled() == enabled, getComponentString() + " is " + (enabled ? "not " : "") + "enabled!");
    }
}
