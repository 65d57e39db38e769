package com.braberex.std;

import java.util.TimerTask;

/**
 * An utility class which executes a callback each given interval time until the stop method is called.
 */
public class Timer {

	private java.util.Timer timer;

	/**
	 * Creates and starts a new timer that will run every delay milliseconds.
	 * 
	 * @param delay: Delay between each run in milliseconds.
	 */
	public Timer(int delay) {
		timer = new java.util.Timer();
		// First run comes after delay ms, then every delay ms, on the timer's own non-daemon
		// thread, which keeps the JVM alive until stop.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				Timer.this.run();
			}
		}, delay, delay);
	}

	/**
	 * Virtual method that runs every specified delay.
	 */
	public void run() {
	}

	/**
	 * Makes the timer stop.
	 */
	public void stop() {
		// Calling stop twice is harmless, but a stopped Timer cannot restart.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Get the current time returned as the number of seconds since the
	 * system epoch (00:00 hours 01/01/1970), with a millisecond resolution.
	 */
	public static double stamp() {
		return System.currentTimeMillis() / 1000.0;
	}
}
