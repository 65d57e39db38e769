package com.braberex.util.test;

/**
 * Headless element that TestComponentBuilder sets on each component in place of a platform
 * element. Subclasses hook test doubles onto the component they wrap.
 */
public class TestComponent
{
	/**
	 * No state: it only marks a component as already built.
	 */
	public TestComponent()
	{
	}
}
