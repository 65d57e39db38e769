/*
 * Turns log calls into topic 0 telemetry messages for a TelemetryService and drops those whose
 * level ranks above the configured one. The rank of a level is the position of its name in LEVELS,
 * from NONE at 0 to DEBUG at 4. The name is found through the static name-to-level hash that
 * populateLevels fills once for all instances.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Hash;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.HashUtils;

public class TelemetryLoggerImpl implements TelemetryLogger 
{
	private static final String NONE        = "NONE";
	private static final String ERROR       = "ERROR";
	private static final String WARNING     = "WARNING";
	private static final String INFO        = "INFO";
	private static final String DEBUG       = "DEBUG";

	private static final String[] LEVELS = new String[]{NONE, ERROR, WARNING, INFO, DEBUG};
	
	private static final int LOGGING_TOPIC = 0;
	
	private static final String LEVEL_KEY   = "level";
	private static final String MESSAGE_KEY = "message";
	
	private static Hash<LoggingLevel> levels = null;
	
	private LoggingLevel level;
	private TelemetryService service;
	
	public TelemetryLoggerImpl(TelemetryService service, LoggingLevel level)
	{
		this.service = service;
		this.level = level;
		populateLevels();
	}
	
	public void log(String message, LoggingLevel level)
	{
		logWithParams(message, null, level);
	}
	
	public void logWithParams(String message, Hash<String> parameters, LoggingLevel level) 
	{
		// Example: a logger configured at WARNING has rank 2, so ERROR (1) and WARNING (2) are
		// sent while INFO (3) and DEBUG (4) are dropped.
		if (loggingLevelToInt(this.level) >= loggingLevelToInt(level))
		{
			if (parameters == null)
			{
				parameters = new Hash<String>();
			}
			
			// Level and message are written into the caller's hash itself, which the Message then
			// keeps rather than a copy.
			parameters.set(LEVEL_KEY, levelToString(level));
			parameters.set(MESSAGE_KEY, message);
			
			Message msg = new Message(LOGGING_TOPIC, parameters);
			this.service.sendMessage(msg);
		}
	}
	
	private static void populateLevels()
	{
		if (levels == null)
		{
			levels = new Hash<LoggingLevel>();
			levels.set(NONE, LoggingLevel.NONE);
			levels.set(ERROR, LoggingLevel.ERROR);
			levels.set(WARNING, LoggingLevel.WARNING);
			levels.set(INFO, LoggingLevel.INFO);
			levels.set(DEBUG, LoggingLevel.DEBUG);
		}
	}
	
	public static LoggingLevel loggingLevelFromString(String stringValue)
	{
		populateLevels();
		return levels.get(stringValue);
	}
	
	/**
	 * Goes through the name, so DEBUG becomes "DEBUG", which sits at index 4 of LEVELS; levels
	 * must already be filled, by a constructor or loggingLevelFromString, before this or
	 * levelToString is called.
	 */
	public static int loggingLevelToInt(LoggingLevel loggingLevelValue)
	{
		return Arrays.indexOfElementArray(LEVELS, levelToString(loggingLevelValue));
	}
	
	public static String levelToString(LoggingLevel level)
	{
		return HashUtils.getKey(level, levels);
	}
}
