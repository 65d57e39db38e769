/*
 * Holds one telemetry message: an integer topic, string parameters and a UTC timestamp taken at
 * construction, which setTimestamp can replace. toHash flattens it into one string hash, with the
 * topic as text and the timestamp first and the parameters copied in after them. serialize encodes
 * that hash as JSON, and toHashArray applies toHash to a list in order.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.system.DateUtils;
import com.braberex.util.json.JSon;
import com.braberex.util.type.HashUtils;

import java.util.Iterator;

/**
 * Singular data model sent to the remote cloud service.
 */
public class Message 
{
	private static final String TOPIC_KEY = "topic";
	private static final String TIMESTAMP_KEY = "timestamp";
	
	private int topic;
	private Hash<String> parameters;
	private String timestamp;
	
	public Message(int topic, Hash<String> parameters)
	{
		this.topic = topic;
		this.parameters = parameters;
		// The timestamp is fixed when the message is built, not when it is queued or sent.
		this.timestamp = DateUtils.getUTCDate();
	}
	
	public void setTimestamp(String timestamp)
	{
		this.timestamp = timestamp;
	}
	
	public static Array<Hash<String>> toHashArray(Array<Message> messages)
	{
		Array<Hash<String>> hashMessages = new Array<Hash<String>>();
		Iterator<Message> iterator = messages.iterator();
		while (iterator.hasNext())
		{
			Message message = iterator.next();
			hashMessages.push(message.toHash());
		}
		return hashMessages;
	}
	
	public String serialize()
	{
		Hash<String> hash = this.toHash();
		return JSon.encode(hash);
	}

	public Hash<String> toHash()
	{
		Hash<String> hash = new Hash<String>();
		// The topic is stored as text, so topic 0 becomes "0", which TelemetryServiceImpl parses
		// back with Std.parseInt.
		hash.set(TOPIC_KEY, topic + "");
		hash.set(TIMESTAMP_KEY, timestamp);
		
		if (parameters != null)
		{
			HashUtils.putAll(parameters, hash);
		}
		return hash;
	}
	
	public Hash<String> getParameters()
	{
		return parameters;
	}

	public int getTopic()
	{
		return topic;
	}
	
	public String getTimestamp()
	{
		return timestamp;
	}
}
