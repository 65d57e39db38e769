package com.braberex.util.sys;

/**
 * Decides whether the service router serves a request. The class is named in the configuration
 * (quizzes.accessprovider.class).
 */
public interface AccessProvider
{
	/**
	 * Whether this provider is to be asked at all.
	 */
	public boolean isEnabled();

	/**
	 * Whether the current request is granted access.
	 */
	public boolean requireAccess();
}
