package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.util.xml.WXmlUtils;

/**
 * Counts the checks of one test: n checks made, errors of them failed, and v the messages of the
 * failures, which TestList copies into the HTML report.
 */
public class Assertions
{
	public int n;
	public int errors;
	public Array<String> v;

	protected TestList testList;
	protected boolean onlyFailed;
	protected Array<String> assertsToRun;

	public Assertions()
	{
		n = 0;
		errors = 0;
		v = new Array<String>();
	}

	public void testAssert( boolean ok, String message )
	{
		// Every check counts in n; only failures add to errors and v.
		n++;
		if ( !ok )
		{
			errors++;
			v.push( message );
		}
	}

	public void addError( String message )
	{
		// Counts as one failed check, so n grows too.
		testAssert( false, message );
	}

	/**
	 * Compares the two documents with XmlComparer; on a difference the message is followed by the
	 * coloured difference, labelled with the two names.
	 */
	public void testAssertXML( String expected, String computed, String labelExpected, String labelComputed, String message )
	{
		XmlComparer comparer = new XmlComparer();
		if ( comparer.compare( WXmlUtils.parseXML( expected ), WXmlUtils.parseXML( computed ) ) )
		{
			testAssert( true, message );
		}
		else
		{
			// The detail follows an HTML line break, since the message is shown as HTML in the
			// report.
			testAssert( false, message + "<br/>" + comparer.detail( labelExpected, labelComputed ) );
		}
	}

	/**
	 * Level 0 is a test file, level 1 an element inside one. An element is skipped when a list of
	 * asserts to run is given without its id; any test is skipped in "only failed" mode when the
	 * previous run's results say it passed.
	 */
	public boolean ignoreTest( String testId, int level )
	{
		// The filter applies only to elements; test files (level 0) always pass this check.
		if ( level == 1 && assertsToRun != null && !assertsToRun.isEmpty$() && !assertsToRun.contains$( testId ) )
		{
			return true;
		}
		if ( onlyFailed && testList != null )
		{
			TestResult previous = testList.getTestFrom( testId, level );
			// A test with no previous result, or one that failed, runs again.
			return previous != null && "ok".equals( previous.status );
		}
		return false;
	}

	/**
	 * A new Assertions for an element of this test, sharing the settings of this one.
	 */
	Assertions newChild( String childId )
	{
		Assertions child = new Assertions();
		child.setId( childId );
		child.setTestList( testList );
		child.setOnlyFailed( onlyFailed );
		// The list is shared, not copied, so a change to it reaches every child.
		child.setAssertsToRun( assertsToRun );
		return child;
	}

	public void setId( String id )
	{
	}

	public void setOutputDir( String outputDir )
	{
	}

	public void setBaseDir( String baseDir )
	{
	}

	public void setContext( Object context )
	{
	}

	public void setConfigurationManager( ConfigurationManager cm )
	{
	}

	public void setTestList( TestList testList )
	{
		this.testList = testList;
	}

	public void setOnlyFailed( boolean onlyFailed )
	{
		this.onlyFailed = onlyFailed;
	}

	public void setAssertsToRun( Array<String> assertsToRun )
	{
		this.assertsToRun = assertsToRun;
	}
}
