package com.braberex.util.telemetry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.json.JSon;
import com.braberex.util.sys.HttpConnection;

/**
 * The service posts nothing here: each request's connection and body are kept, and the test gives
 * the connection its reply status as Http does.
 */
public class TelemetryServiceImplTest
{
	private final Array<HttpConnection> connections = new Array<HttpConnection>();
	private final Array<String> posts = new Array<String>();

	private TelemetryServiceImpl service = new TelemetryServiceImpl("http://localhost:18170/telemetry", "key", "deployment")
	{
		@Override
		public void makeRequestImpl(HttpConnection connection, String postData)
		{
			connections.push(connection);
			posts.push(postData);
		}
	};

	private void sendMessage()
	{
		Hash<String> parameters = new Hash<String>();
		parameters.set("action", "open");
		service.sendMessage(new Message(3, parameters));
	}

	private Hash<?> pendingRequests() throws Exception
	{
		Field pending = TelemetryServiceImpl.class.getDeclaredField("pendingRequests");
		pending.setAccessible(true);
		return (Hash<?>) pending.get(service);
	}

	@Test
	public void successEndsTheRequest() throws Exception
	{
		sendMessage();
		connections.$(0).onStatus(200);
		assertTrue(pendingRequests().isEmpty$());
	}

	@Test
	public void serverErrorEndsTheRequestAfterItsRetries() throws Exception
	{
		sendMessage();
		for (int i = 0; i <= TelemetryServiceImpl.MAX_RETRIES; i++)
			connections.$(0).onStatus(500);
		assertFalse(pendingRequests().getJavaHashtable().contains(connections.$(0)));
	}

	@Test
	public void payloadTooLargeSendsEachMessageAgain() throws Exception
	{
		sendMessage();
		connections.$(0).onStatus(413);
		// The one message goes again alone, in the same body.
		assertTrue(JSon.compare(JSon.decode(posts.$(0)), JSon.decode(posts.$(1)), 0));
	}

	@Test
	public void failedLogRequestIsNotLoggedAgain()
	{
		sendMessage();
		connections.$(0).onStatus(400);
		// The error log of the first request fails too, and is not logged in turn.
		connections.$(1).onStatus(400);
		assertEquals(2, posts.length());
	}
}
