package com.braberex.util.sys;

/**
 * Receives the outcome of an HttpConnection request, with the handle given to the connection.
 */
public interface HttpConnectionListener
{
	/**
	 * The handle tells which connection a call comes from.
	 */
	public void onHTTPData(String data, String handle);

	public void onHTTPError(String message, String handle);

	public void onHTTPStatus(int status, String handle);
}
