/*
 * Callback that TimerProxy runs on each tick, receiving the proxy that fired.
 */
package com.braberex.util.sys;

public interface TimerTask
{
	public void run(TimerProxy timer);
}
