package com.braberex.util.telemetry;

import com.braberex.std.Hash;

/**
 * Telemetry Service to send REST calls
 * 
 */
public interface TelemetryService 
{
	/** Default test mode is off. */
	public void setTestMode(boolean testMode);
	
	/** Default lazy mode is off. */
	public void setLazyMode(boolean lazyMode);
	
	/** If lazy mode is turned on, messages are queued and sent as a batch. */
	public void sendMessage(Message message);
	
	/** Returns the request data for the queued messages, or null if there are none. */
	public Hash<Object> getBatch();
}
