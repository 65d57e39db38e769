package com.braberex.system;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTrace
{
    /**
     * Returns the stack trace of e as printed by printStackTrace, causes included.
     */
    public static String getStackTrace(Throwable e)
    {
        StringWriter sw = new StringWriter();
        // The lines end with the platform's line separator.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
