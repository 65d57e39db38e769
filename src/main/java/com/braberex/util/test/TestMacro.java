/*
 * Test whose test, getId and setId do nothing; it only collects TestSequence objects passed to
 * addSequence into a list.
 */
package com.braberex.util.test;

import com.braberex.std.Array;

public class TestMacro implements Test
{
	Array<TestSequence> ss;
	TestSequence seq;
	
	public TestMacro()
	{
		ss = new Array<TestSequence>();
	}
	
	public void test( Assertions t )
	{
	
	}
	
	public String getId()
	{
		return null;
	}
	
	public void setId( String id )
	{
	
	}
	
	/**
	 * Throws ClassCastException for any object that is not a TestSequence.
	 */
	public void addSequence( Object obj )
	{
		TestSequence s = (TestSequence) obj;
		ss.push( s );
	}
}
