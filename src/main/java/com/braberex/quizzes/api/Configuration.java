package com.braberex.quizzes.api;

/**
 * Configuration values by key. A key that is not set reads as "".
 */
public interface Configuration {

	public String get(String key);

	/**
	 * In ConfigurationImpl a null value unsets the key.
	 */
	public void set(String key, String value);
}
