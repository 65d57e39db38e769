package com.braberex.util.test;

/**
 * Registered under the "configuration" tag; TestList runs these before the tests. It has no steps
 * of its own.
 */
public class TestConfiguration implements Test
{
	protected String id;

	public TestConfiguration()
	{
	}

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	/**
	 * Empty: a configuration only carries its id and records no checks.
	 */
	public void test( Assertions t )
	{
	}
}
