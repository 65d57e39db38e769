package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;

/**
 * This action creates a component from the description in the test.
 */
public class CreateComponentAction implements ComponentTestAction
{
    private String id;

    public CreateComponentAction()
    {
    }

    public void setId(String id)
    {
        this.id = id;
    }

    /**
     * The id is passed to the suite, which builds the component from the test description.
     */
    public void doAction(ComponentTestSuite suite) throws Exception
    {
        if(id != null)
            suite.createComponent(id);
        else
            throw new Exception("No Component to instance was specified!");
    }
}
