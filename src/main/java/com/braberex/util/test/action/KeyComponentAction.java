/*
 * Simulates one keystroke on the target component with keyPress, keyRelease and keyType events
 * that share a key code and modifier flags. The key code comes either from a number through
 * setKeyCode or from a name through setName, and whichever setter runs last wins. Each modifier is
 * switched on from a string value.
 */
package com.braberex.util.test.action;

import com.braberex.std.Std;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.GenericEvent;

public class KeyComponentAction extends BaseComponentAction
{
    /**
     * Stays 0 when neither setKeyCode nor setName assigns it.
     */
    private int keyCode;
    private boolean shift;
    private boolean ctrl;
    private boolean alt;

    public void setKeyCode(String keyCode)
    {
        this.keyCode = Std.parseInt(keyCode);
    }

    public void setName(String name)
    {
        // Names match exactly and case-sensitively; an unknown name such as "Enter" leaves the
        // previous key code unchanged.
        if(name.equals("escape"))
            keyCode = 27;
        else if(name.equals("enter"))
            keyCode = 10;
        else if(name.equals("space"))
            keyCode = 32;
        else if(name.equals("shift"))
            keyCode = 16;
        else if(name.equals("ctrl"))
            keyCode = 17;
        else if(name.equals("alt"))
            keyCode = 18;
        else if(name.equals("backspace"))
            keyCode = 8;
        else if(name.equals("delete"))
            keyCode = 127;
        else if(name.equals("left"))
            keyCode = 37;
        else if(name.equals("right"))
            keyCode = 39;
        else if(name.equals("up"))
            keyCode = 38;
        else if(name.equals("down"))
            keyCode = 40;
        else if(name.equals("tab"))
            keyCode = 9;
        else if(name.equals("pageup"))
            keyCode = 33;
        else if(name.equals("pagedown"))
            keyCode = 34;
    }

    public int getKeyCode()
    {
        return keyCode;
    }

    public void setShift(String shift)
    {
        // Only the exact string "true" turns the modifier on, unlike the assert actions, where
        // anything but "false" means true.
        this.shift = shift.equals("true");
    }

    public boolean getShift()
    {
        return shift;
    }

    public void setCtrl(String ctrl)
    {
        this.ctrl = ctrl.equals("true");
    }

    public boolean getCtrl()
    {
        return ctrl;
    }

    public void setAlt(String alt)
    {
        this.alt = alt.equals("true");
    }

    public boolean getAlt()
    {
        return alt;
    }

    protected void doComponentAction(ComponentTestSuite suite, Component component)
    {
        // Release is fired before type, and the same code and modifiers go into all three events.
        component.fireEvent(GenericEvent.createKeyEvent(component, "keyPress", keyCode, 0, shift, ctrl, alt));
        component.fireEvent(GenericEvent.createKeyEvent(component, "keyRelease", keyCode, 0, shift, ctrl, alt));
        component.fireEvent(GenericEvent.createKeyEvent(component, "keyType", keyCode, 0, shift, ctrl, alt));
    }
}
