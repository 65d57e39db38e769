/*
 * Static helpers over java.util.Properties and the system properties, plus conversion between
 * Properties and the project's Hash.
 */
package com.braberex.system;

import com.braberex.std.Hash;

import java.util.Properties;

public class PropertiesTools {

	
	public static String getProperty(Properties prop, String key, String dflt)
	{
		// dflt is returned only when the key is absent. A present key with an empty value returns
		// that empty value.
		return prop.getProperty(key, dflt);
	}
	
	public static String getSystemProperty(String str)
	{
		return System.getProperty(str);
	}
	
	public static Properties newProperties()
	{
		return new Properties();
	}
	
	public static void setProperty(Properties prop, String key, String value)
	{
		prop.setProperty(key, value);
	}
	
	public static String getProperty(Properties prop, String key)
	{
		return prop.getProperty(key);
	}
	
	public static Hash<String> fromProperties(Properties prop)
	{
		return new Hash<String>(prop); 
	}
	
	public static Properties toProperties(Hash<String> h)
	{
		Properties p = new Properties();
		// Copies the hash entries into a new Properties, so later changes to either one do not
		// reach the other.
		p.putAll(h.getJavaHashtable());
		return p;
	}
	
}
