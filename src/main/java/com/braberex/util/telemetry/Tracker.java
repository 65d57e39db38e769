/*
 * Wraps a topic and parameters into a Message and hands it to the TelemetryService; its protected
 * helpers also restrict parameters to allowed keys and values.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.type.Arrays;

public class Tracker 
{
	private TelemetryService service;
	
	public Tracker(TelemetryService service)
	{
		this.service = service;
	}
	
	protected void sendInformationImpl(int topic, Hash<String> parameters)
	{		
		Message message = new Message(topic, parameters);
		this.service.sendMessage(message);
	}
	
	/**
	 * For each key listed in values, a value outside its allowed strings is replaced by the first
	 * one, so with allowed {"a","b"} the value "c" becomes "a". Keys absent from values are
	 * removed. Each allowed array needs at least one entry, since index 0 is read before the
	 * check.
	 */
	protected void filterParameters(Hash<String> parameters, Hash<String[]> values)
	{
		if (parameters != null && values != null)
		{
			Iterator<String> iterator = parameters.keys();
			while (iterator.hasNext())
			{
				String key = iterator.next();
				
				if (values.get(key) != null)
				{
					String currentValue = parameters.get(key);
					String[] possibleValues = values.get(key);
					String defaultValue = possibleValues[0];

					if (!Arrays.containsArray(possibleValues, currentValue))
					{
						//we substitute value for default
						parameters.set(key, defaultValue);
					}
				}
				else
				{
					//this param is not allowed.
					parameters.remove(key);
				}
			}
		}
	}
}
