/*
 * Keeps an ordered list of arbitrary objects added through addObject; TestMacro collects these
 * sequences.
 */
package com.braberex.util.test;

import com.braberex.std.Array;

public class TestSequence
{
	Array<Object> ts;
	
	public TestSequence()
	{
		ts = new Array<Object>();
	}
	
	public void addObject( Object obj )
	{
			ts.push( obj );
	}
}
