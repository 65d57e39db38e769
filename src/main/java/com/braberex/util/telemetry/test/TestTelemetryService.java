package com.braberex.util.telemetry.test;

import com.braberex.util.sys.HttpConnection;
import com.braberex.util.telemetry.TelemetryServiceImpl;

/**
 * Telemetry service for tests: it builds every request like the real service but posts none, so
 * no test reaches the network.
 */
public class TestTelemetryService extends TelemetryServiceImpl
{
	public TestTelemetryService(String url, String apiKey, String deploymentId)
	{
		super(url, apiKey, deploymentId);
	}

	/**
	 * Empty on purpose: the connection and post data are built but dropped here.
	 */
	@Override
	public void makeRequestImpl(HttpConnection connection, String postData)
	{
	}
}
