/*
 * Finds the component a test action targets and hands it to doComponentAction, which subclasses
 * override to act on it. Lookup tries the id with its optional index suffix first, then the class
 * name, then the suite's focused component. A failed lookup records an error on the suite's
 * assertions and skips the action instead of throwing. getComponentString describes the target in
 * the same order for use in messages.
 */
package com.braberex.util.test.action;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;

public class BaseComponentAction implements ComponentTestAction
{
    private String id;
    private String className;
    /**
     * -1 means no index was given; only values above 1 add a suffix to the id.
     */
    private int index = -1;
    private Component component;

    public BaseComponentAction()
    {
    }

    public String getId()
    {
        if(id == null)
            return null;
        // For example, id "btn" with index 3 gives "btn_3", while index 0, 1 or unset gives plain
        // "btn".
        return id + (index > 1 ? "_" + index : "");
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public void setIndex(String index)
    {
        this.index = Std.parseInt(index);
    }

    public String getClassName()
    {
        return className;
    }

    public void setClassName(String className)
    {
        this.className = className;
    }

    public void doAction(ComponentTestSuite suite) throws Exception
    {
        //Get element for the action

        if(getId() != null)
        {
            component = suite.getApp().getComponentById(getId());
            if(component == null)
            {
                suite.getAssertions().addError("Component with id=\"" + getId() + "\" not found.");
            }
        }
        else if(getClassName() != null)
        {
            // Only the first match is used when several components share the class name.
            Array<Component> components = suite.getApp().getComponentsByClassName(className);
            if(components.length() == 0)
                suite.getAssertions().addError("Component with className=\"" + getClassName() + "\" not found.");
            else
                component = components.$(0);
        }
        else
        {
            component = suite.getFocus();
            if(component == null)
            {
                suite.getAssertions().addError("Focused element not found.");
            }
        }

        if(component != null)
            doComponentAction(suite, component);
        else Std.trace("Not found");
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        // Subclasses must override this; reaching the base version fails the action with an
        // exception.
        throw new Exception("Not implemented!");
    }

    protected String getComponentString()
    {
        if(getId() != null)
            return "Component id=\"" + getId() + "\"";
        else if(getClassName() != null)
            return "Component with className=\"" + getClassName() + "\"";
        else
            return "Focused component";
    }
}
