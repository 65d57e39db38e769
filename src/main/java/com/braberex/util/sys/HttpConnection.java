package com.braberex.util.sys;

import com.braberex.std.Http;

/**
 * An asynchronous HTTP request whose status, data and errors go to a listener together with the
 * handle given at construction. Each call to request sends it again.
 */
public class HttpConnection extends Http
{
	private String handle;
	private HttpConnectionListener listener;

	public HttpConnection(String url, String handle, HttpConnectionListener listener)
	{
		super(url);
		this.handle = handle;
		this.listener = listener;
		// Each request returns without waiting; results reach the listener later through the
		// callbacks below.
		this.async = true;
	}

	@Override
	public void onData(String data)
	{
		// The handle lets one listener serve several connections.
		listener.onHTTPData(data, handle);
	}

	@Override
	public void onError(String msg)
	{
		listener.onHTTPError(msg, handle);
	}

	@Override
	public void onStatus(int code)
	{
		listener.onHTTPStatus(code, handle);
	}
}
