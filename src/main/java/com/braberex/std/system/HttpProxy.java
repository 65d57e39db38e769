/*
 * Holds a proxy host and port. auth stays null unless the factory fills it with an HttpProxyAuth
 * carrying the user and password.
 */
package com.braberex.std.system;

public class HttpProxy {
	
	public int port;
	public String host;
	public Object auth;
	
	public HttpProxy(String host, int port)
	{
		this.port = port;
		this.host = host;
		this.auth = null;
	}
	
	public static HttpProxy newHttpProxy(String host, int port, String user, String pass)
	{
		HttpProxy proxy = new HttpProxy(host, port);
		HttpProxyAuth hpa = new HttpProxyAuth();
		hpa.user = user;
		hpa.pass = pass;
		proxy.auth = hpa;
		return proxy;
	}
	
}
