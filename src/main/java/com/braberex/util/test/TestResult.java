/*
 * Mutable outcome of one test: error count, assertion count n, and a status that TestList sets to
 * "ok" or "failed", plus the test it belongs to.
 */
package com.braberex.util.test;

public class TestResult
{
	public int errors;
	public int n;
	/**
	 * Null until the test runs or a value is read back from an XML report.
	 */
	public String status;
	public Test parent;
	
	public TestResult( Test parent )
	{
		this.parent = parent;
	}
}
