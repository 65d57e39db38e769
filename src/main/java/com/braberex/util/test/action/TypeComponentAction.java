/*
 * Puts text into a Field component, either with one setValue call or by setting each growing
 * prefix in turn; other component types are silently ignored.
 */
package com.braberex.util.test.action;

import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Field;

public class TypeComponentAction extends BaseComponentAction
{
    private String text;
    private boolean byLetter;

    public TypeComponentAction()
    {
    }

    public void setValue(String text)
    {
        this.text = text;
    }

    public String getValue()
    {
        return text;
    }

    public void setByLetter(String byLetter)
    {
        this.byLetter = byLetter.equals("true");
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component) throws Exception
    {
        if(component instanceof Field)
        {
            if(byLetter)
            {
                // For "abc" this sets "a", then "ab", then "abc", so the field passes through
                // every intermediate value.
                for(int i = 0; i < text.length(); i++)
                    ((Field)component).setValue(text.substring(0, i + 1));
            }
            else
            {
                ((Field)component).setValue(text);
            }
        }
    }
}
