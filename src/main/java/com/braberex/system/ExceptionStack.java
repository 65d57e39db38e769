package com.braberex.system;

/**
 * Extends Error, so callers need not declare or catch it.
 */
public class ExceptionStack extends Error
{
    /**
     * The error message for this exception
     */
    public String message;
    
    /**
     * The parent exception
     */
    public Throwable parent;
    
    /**
     * The stack of the parent exception as string.
     */
    public String parentStack;
    
    public ExceptionStack(String message, Throwable parent)
    {
        // message and parent duplicate what the superclass keeps. parentStack starts null, and
        // nothing here sets it.
        super(message, parent);
        this.message = message;
        this.parent = parent;
        this.parentStack = null;
    }
}
