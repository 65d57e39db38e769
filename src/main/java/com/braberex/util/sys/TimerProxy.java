/*
 * Adapts a Timer tick to a TimerTask callback; in timeout mode it stops the timer before running
 * the task.
 */
package com.braberex.util.sys;

import com.braberex.std.Timer;

public class TimerProxy extends Timer
{
	private TimerTask timerTask;
	private boolean isTimeout;

	public TimerProxy(int delay, boolean timeout, TimerTask timerTask)
	{
		super(delay);
		this.isTimeout = timeout;
		this.timerTask = timerTask;
	}

	public void run()
	{
		if(isTimeout) stop();
		timerTask.run(this);
	}
}
