/*
 * Blocks the calling thread for the configured time in milliseconds; an unset time sleeps 0 ms.
 */
package com.braberex.util.test.action;

import com.braberex.std.Std;
import com.braberex.util.test.ComponentTestSuite;

/**
 * A useful action that waits a determined time.
 */
public class WaitAction implements ComponentTestAction
{
    private int time;

    public WaitAction()
    {
    }

    public void setTime(String time)
    {
        this.time = Std.parseInt(time);
    }

    public void doAction(ComponentTestSuite suite) throws Exception
    {
        // Thread.sleep throws IllegalArgumentException when the time is negative.
        Thread.sleep(time);
    }
}
