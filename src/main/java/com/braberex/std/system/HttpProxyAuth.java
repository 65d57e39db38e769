/*
 * Proxy credentials held in two public mutable fields.
 */
package com.braberex.std.system;

public class HttpProxyAuth {
	public String user;
	public String pass;
}
