/*
 * Identifies a telemetry session by an id, which is a random version 4 UUID when null is given,
 * and by a page counter starting at 0. TelemetryServiceImpl sends toHash in each request body and
 * advances the page by one after each full lazy batch is sent.
 */
package com.braberex.util.telemetry;

import com.braberex.std.Hash;
import com.braberex.system.UUIDUtils;
import com.braberex.util.json.JSon;

public class Session 
{
	private static final String ID_KEY = "id";
	private static final String PAGE_KEY = "page";
	
	private String id = "";
	private int page = 0;
	
	public Session(String id)
	{
		if (id == null)
		{
			this.id = UUIDUtils.generateV4();
		}
		else
		{
			this.id = id;
		}
	}
	
	public String getId() 
	{
		return this.id;
	}
	
	public int getPage()
	{
		return this.page;
	}
	
	public void setPage(int page)
	{
		this.page = page;
	}
	
	public void incrementPageBy(int increment)
	{
		this.page += increment;
	}
	
	public String serialize()
	{
		return JSon.encode(this.toHash());
	}
	
	public Hash<String> toHash()
	{
		Hash<String> hash = new Hash<String>();
		hash.set(ID_KEY, this.id);
		hash.set(PAGE_KEY, this.page + "");
		return hash;
	}
}
