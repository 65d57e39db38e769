/*
 * Checks that a selectable component's selected state equals the expected value; a component that
 * is not Selectable records an error instead of running the assertion.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.controller.Selectable;

public class AssertSelectedAction extends BaseComponentAction
{
    private boolean selected;

    public void setSelected(String selected)
    {
        // Only the exact string "false" expects an unselected component; any other text, including
        // "False", expects it selected.
        this.selected = !selected.equals("false");
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        if(component instanceof Selectable)
        {
            suite.getAssertions().testAssert(((Selectable)component).isSelected() == selected, getComponentString() + " is " + (selected ? "not " : "") + "selected!");
        }
        else
        {
            suite.getAssertions().addError("The component " + getComponentString() + " is not selectable!");
        }
    }
}
