/*
 * Carries an id, a command string and a map of named parameters that callers fill with
 * setParameter and read back with getParameter or getParameters, which returns that same map.
 */
package com.braberex.util.ui;

import com.braberex.std.Hash;

/**
 * Click event (or other) consisting of a command and its arguments.
 */
public class Action
{
	private String id;
	private String command;
	private Hash<Object> parameters;
	
	/**
	 * Stores the command as given, so it can be null here, while setCommand turns null into an
	 * empty string.
	 */
	public Action(String id, String command)
	{
		this.id = id;
		this.command = command;
		parameters = new Hash<>();
	}
	
	public String getId()
	{
		return id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getCommand()
	{
		return command;
	}
	
	public Hash<Object> getParameters()
	{
		return parameters;
	}
	
	public void setCommand(String command)
	{
		this.command = command == null ? "" : command; // Default empty command.
	}
	
	public Object getParameter(String parameter)
	{
		return parameters.get(parameter);
	}
	
	public void setParameter(String parameter, Object value)
	{
		parameters.set(parameter, value);
	}
}
