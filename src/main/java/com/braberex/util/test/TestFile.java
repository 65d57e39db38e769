package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.system.StackTrace;

/**
 * Registered under the "test" tag: one test file whose elements are the tests it runs. Results
 * stay index-aligned with the tests from load time on, because TestList reads the previous XML
 * results into them before the run.
 */
public class TestFile implements Test
{
	protected String id;
	protected Array<Test> tests;
	protected Array<TestResult> results;

	public TestFile()
	{
		tests = new Array<Test>();
		results = new Array<TestResult>();
	}

	public String getId()
	{
		return id;
	}

	public void setId( String id )
	{
		this.id = id;
	}

	public void addObject( Object obj )
	{
		// Every element of a test file must be a Test; anything else fails the cast.
		Test t = (Test) obj;
		tests.push( t );
		// A result is made with each test, keeping the two lists the same length.
		results.push( new TestResult( t ) );
	}

	public int getLength()
	{
		return tests.length();
	}

	public Array<Test> getTests()
	{
		return tests;
	}

	public Array<TestResult> getResults()
	{
		return results;
	}

	/**
	 * Each element runs with its own Assertions; a throw fails only that element and the next one
	 * still runs. Counts and messages, prefixed with the element id, are added to the file's.
	 */
	public void test( Assertions ta )
	{
		for ( int i = 0; i < tests.length(); i++ )
		{
			Test t = tests.$( i );
			String childId = t.getId();
			// A skipped element keeps the result it had before, such as one read from an earlier
			// run.
			if ( ta.ignoreTest( childId, 1 ) )
			{
				continue;
			}
			Assertions cta = ta.newChild( childId );
			try
			{
				t.test( cta );
			}
			catch ( Throwable e )
			{
				Std.trace( StackTrace.getStackTrace( e ) );
				cta.addError( "Exception: " + e );
			}
			TestResult tr = results.$( i );
			tr.n = cta.n;
			tr.errors = cta.errors;
			tr.status = cta.errors > 0 ? "failed" : "ok";
			Std.trace( childId + ": " + tr.status + " " + cta.errors + "/" + cta.n );
			ta.n += cta.n;
			ta.errors += cta.errors;
			for ( int j = 0; j < cta.v.length(); j++ )
			{
				Std.trace( "  " + cta.v.$( j ) );
				ta.v.push( childId + ": " + cta.v.$( j ) );
			}
		}
	}
}
