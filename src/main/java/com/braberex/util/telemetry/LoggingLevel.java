package com.braberex.util.telemetry;

/**
 * Logging level is used to decide which messages are going to be sent to the server
 */
public enum LoggingLevel 
{
	/**Logging level used to decide that messages won't be sent. */
	NONE,
	/**Logging level used to mark a logger as an error */
	ERROR,
	/**Logging level used to mark a logger as a warning */
	WARNING,
	/**Logging level used to mark a logger as information. */
	INFO,
	/**Logging level used to mark a logger as debug. */
	DEBUG
}
