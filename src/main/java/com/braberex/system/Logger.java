/*
 * Maps numeric levels onto java.util.logging levels and writes to the logger named "global".
 * Values of 1000 and above map to SEVERE, 900 to 999 to WARNING, and anything lower, including
 * negatives, to INFO.
 */
package com.braberex.system;

import java.util.logging.Level;

public class Logger
{

	public static final int SEVERE = 1000;

	public static final int WARNING= 900;

	public static final int INFO = 800;

	public static void log(int level, String message)
	{
		Level l;
		if (level >= SEVERE)
		{
			l = Level.SEVERE;
		}
		else if (level >= WARNING)
		{
			l = Level.WARNING;
		}
		else
		{
			l = Level.INFO;
		}
		java.util.logging.Logger.getLogger("global").log(l, message);
	}

}
