/*
 * Static process helpers: exit, wrapped standard streams and sleep.
 */
package com.braberex.std;

public class Sys {

	public static void println(String s) {
	}

	public static void exit(int exitCode) {
		System.exit(exitCode);
	}

	public static FileOutput stdout() {
		return new FileOutput(System.out);
	}

	public static FileOutput stderr() {
		return new FileOutput(System.err);
	}
	/**
	 * Sleep for the specified number of seconds.
	 * @param seconds 
	 */
	public static void sleep(double seconds) {
		try {
			// Seconds become whole milliseconds by truncation, so 0.0015 sleeps 1 ms; an interrupt
			// is printed and rethrown as an Error.
			Thread.sleep((long) (seconds * 1000));
		} catch (InterruptedException e) {
			e.printStackTrace();
			throw new Error(e);
		}
	}

}
