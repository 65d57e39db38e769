package com.braberex.util.test;

/**
 * One runnable test loaded by TestList: a test file, a configuration, or an element inside a test
 * file. The id is set from the file name or from the element's id attribute.
 */
public interface Test
{
	public String getId();

	public void setId( String id );

	/**
	 * A throw from an element's test fails only that element.
	 */
	public void test( Assertions t );
}
