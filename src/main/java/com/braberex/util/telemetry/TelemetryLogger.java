/*
 * Logging contract taking a message and a level, optionally with extra string parameters.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Hash;

public interface TelemetryLogger 
{
	public void log(String message, LoggingLevel level);
	
	public void logWithParams(String message, Hash<String> parameters, LoggingLevel level);
}
