package com.braberex.util.test;

/**
 * Registered under the "param" tag; no code in the tree reads anything from it.
 */
public class TestParam
{
	/**
	 * No fields, so a param element carries no value into a test.
	 */
	public TestParam()
	{
	}
}
