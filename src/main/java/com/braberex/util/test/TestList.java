/*
 * Loads XML test descriptions, turns each into a Test through an Unserializer built from a
 * tag-name-to-class table, runs them, and produces an HTML report and, optionally, an XML result
 * file. Loaded TestConfiguration objects go into configs and everything else into tests.
 * loadConfigs runs the configurations once; executeFiltered then runs each test with a fresh
 * Assertions, records counts and status, and appends a line per test to the HTML. The results
 * array is index-aligned with tests, and writeXMLReport, getTestFrom and readXml all rely on
 * result i belonging to test i. With XML reports on, an earlier XML file is read back before the
 * run, so tests not run in this pass keep their last recorded counts.
 */
package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Date;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.system.PropertiesTools;
import com.braberex.system.StackTrace;
import com.braberex.util.sys.Store;
import com.braberex.util.xml.WXmlUtils;

public class TestList
{
	/**
	 * Script tag that loads the pdf.js library; it is appended near the end of the report so the
	 * display script below can use pdfjsLib.
	 */
	private static final String PDFJS_SCRIPT_TAG = ("" +
			"<script src=\"https://cdn.jsdelivr.net/npm/pdfjs-dist@2.0.943/build/pdf.min.js\" crossorigin=\"anonymous\"></script>");

	/**
	 * Browser script embedded in the report: for each element of class pdf-comparison that has
	 * both data-before and data-after URIs, it renders page 1 of each PDF onto a new canvas inside
	 * a span, one after the other. Elements missing either attribute are logged and skipped, and
	 * the attributes are removed once handled.
	 */
	private static final String PDF_DISPLAY_SCRIPT = "" +
			"async function queuePdfRender(container, pdfUri) {\n" +
			"	const pdf = await pdfjsLib.getDocument(pdfUri);\n" +
			"	const equationPage = await pdf.getPage(1);\n" +
			"\n" +
			"	const viewport = equationPage.getViewport(1.0);\n" +
			"	const canvas = container.appendChild(document.createElement('canvas'));\n" +
			"	canvas.width = viewport.width;\n" +
			"	canvas.height = viewport.height;\n" +
			"\n" +
			"	await equationPage.render({\n" +
			"		canvasContext: canvas.getContext('2d'),\n" +
			"		viewport: viewport\n" +
			"	});\n" +
			"\n" +
			"	console.log('Finished rendering ' + pdfUri);\n" +
			"}\n" +
			"\n" +
			"\n" +
			"(async () => {\n" +
			"	for (const elem of document.querySelectorAll('.pdf-comparison')) {\n" +
			"		const beforeUri = elem.getAttribute('data-before');\n" +
			"		const afterUri = elem.getAttribute('data-after');\n" +
			"\n" +
			"		if (!beforeUri) {\n" +
			"			console.warn('No data-before attribute on element', elem);\n" +
			"		}\n" +
			"	\n" +
			"		if (!afterUri) {\n" +
			"			console.warn('No data-after attribute on element', elem);\n" +
			"		}\n" +
			"	\n" +
			"		if (!beforeUri || !afterUri) {\n" +
			"			continue;\n" +
			"		}\n" +
			"	\n" +
			"		elem.removeAttribute('data-before');\n" +
			"		elem.removeAttribute('data-after');\n" +
			"	\n" +
			"		await queuePdfRender(elem.appendChild(document.createElement('span')), beforeUri);\n" +
			"		await queuePdfRender(elem.appendChild(document.createElement('span')), afterUri);\n" +
			"	}\n" +
			"})();\n";

	/**
	 * Any value other than "false", including leaving it unset, turns XML reports on (see
	 * useXmlReports).
	 */
	public static final String SYSPROP_USE_XML_REPORTS = "com.braberex.util.test.useXmlReports";

	/**
	 * Maps XML element names to the classes the Unserializer instantiates; the constructor fills
	 * in five entries and addClass can add more.
	 */
	protected Hash<Class> classes;
	protected Array<Test> tests;
	/**
	 * Kept parallel to tests: executeFiltered pads it so that results.$(i) belongs to tests.$(i).
	 */
	protected Array<TestResult> results;
	/**
	 * Loaded TestConfiguration instances, run by loadConfigs before any test.
	 */
	protected Array<Test> configs;
	protected String name;
	/**
	 * Base directory for reports; null suppresses both the HTML and the XML file output.
	 */
	protected String output;
	protected String htmlReport;
	protected boolean failed;
	protected Object context;
	protected ConfigurationManager cm;
	/**
	 * When non-null, only the test whose id equals this value is run.
	 */
	protected String debugTest;
	/**
	 * The name plus any suffixes taken from the qualifier system properties; used as the base name
	 * of the report files.
	 */
	protected String qualifiedName;
	/**
	 * Lets executeFiltered skip rerunning the configurations; cleared by resetTests.
	 */
	protected boolean configsLoaded;
	protected boolean onlyFailed = false;
	/**
	 * Element names passed to every new Unserializer; stays null until the first
	 * addParametrizableElement call.
	 */
	private Array<String> parametrizableElements = null;
	
	/**
	 * Registers the default tag-to-class mappings and starts with empty lists; the report
	 * directory defaults to "results".
	 */
	public TestList()
	{
		classes = new Hash<Class>();
		output = "results";
		addClass( "test", TestFile.class);
		addClass( "configuration", TestConfiguration.class);
		addClass( "macro", TestMacro.class);
		addClass( "param", TestParam.class);
		addClass( "sequence", TestSequence.class);
		resetTests();
	}
	
	/**
	 * Drops loaded tests, configurations and results, and forces the configurations to run again
	 * at the next execute; the class map and the parametrizable elements are kept.
	 */
	public void resetTests()
	{
		tests = new Array<Test>();
		results = new Array<TestResult>();
		configs = new Array<Test>();
		configsLoaded=false;
	}
	
	public void addParametrizableElement(String element) {
		if (parametrizableElements == null) {
			parametrizableElements = new Array<String>();
		}
		
		parametrizableElements.push(element);
	}

	public void loadTestList(String name, String dir) {
		loadTestListFiltered(name, dir, null);
	}
	
	/**
	 * Loads every .xml file in dir, or only those whose name without ".xml" appears in
	 * testsToLoad; a null or empty filter loads all of them. Example: with filter ["a","b"] and
	 * files a.xml and c.xml, one file loads and the warning reports 2 expected but 1 loaded.
	 * Throws Error when the directory cannot be listed.
	 */
	public void loadTestListFiltered(String name, String dir, Array<String> testsToLoad) 
	{
		setName( name );
		Store parentStore = Store.newStore(dir);
		String[] files = parentStore.list();
		
		if ( files == null )
		{
			throw new Error ( "Couldn't open directory '" + dir + "' (searched from " + Store.getCurrentPath() +") for test loading!");
		}
		
		boolean loadAllTests = testsToLoad == null || testsToLoad.isEmpty$();
		
		int numLoadedTests = 0;
		for(int i=0; i<files.length; i++) { 
			if (StringTools.endsWith(files[i], ".xml" )) {
				// Strips the four-character ".xml" suffix, so "basic.xml" becomes "basic".
				String currentTestName = files[i].substring(0, files[i].length() - 4);
				
				if (loadAllTests || testsToLoad.contains$(currentTestName)) {
					loadTestImpl(parentStore, files[i]);
					++numLoadedTests;
				}
			}
		}
		
		// Compares the files loaded with the number of filter entries, so a filter name with no
		// matching file shows up here as a shortfall.
		if (!loadAllTests && numLoadedTests != testsToLoad.length()) {
			Std.trace("Warning: expected " + testsToLoad.length() + " test files but could only load " + numLoadedTests + "!");
		} else {
			Std.trace("Loaded " + numLoadedTests + " test files.");
		}
	}
	
	/**
	 * Unlike loadTestListFiltered, this does not call setName, so the report file names come from
	 * an earlier setName.
	 */
	public void loadTestFile(String dir, String fileName)
	{
		Store parentStore = Store.newStore(dir);
		loadTestImpl(parentStore, fileName);
	}
	
	/**
	 * A later call with the same name replaces the earlier class.
	 */
	public void addClass(String name, Class cl)
	{
		classes.set( name, cl);
	}
	
	/**
	 * The filter only applies when the system property com.braberex.util.test.debug is "true";
	 * otherwise every test runs.
	 */
	public void setDebugTest( String debugTestStr )
	{	
		// Any value other than exactly "true" leaves debugTest unchanged, so an earlier filter
		// stays in effect.
		String val = PropertiesTools.getSystemProperty("com.braberex.util.test.debug");
		if ( val != null && val.equals( "true" ) )
		{
			debugTest = debugTestStr;
		}
	}
	
	/**
	 * Runs each configuration with its own Assertions sharing output, context and configuration
	 * manager. The first configuration that throws aborts the rest with an Error wrapping the
	 * cause, and no counts from configurations are recorded.
	 */
	public void loadConfigs()
	{
		configsLoaded=true;
		for( int i = 0; i < configs.length(); i++ )
		{
			Test conf = configs.$(i);
			Assertions ta = new Assertions();
			ta.setBaseDir( output );
			ta.setContext( context );
			ta.setConfigurationManager( cm );
			try 
			{
				conf.test( ta );
			}
			catch ( Throwable e )
			{
				throw new Error ( "Test error", e );
			}
		}
	}
	
	public void execute()
	{
		executeFiltered(null);
	}
	
	/**
	 * Runs the tests, fills in their results and builds the HTML report into htmlReport, writing
	 * it to output/qualifiedName.html when output is set; assertsToRun is handed to each test's
	 * Assertions unchanged.
	 */
	public void executeFiltered(Array<String> assertsToRun) 
	{
		int nassertstotal = 0;
		int nerrorstotal = 0;
		double timetotal = 0.0;
		
		if (!configsLoaded) 
		{
			// Not manually called before, so configuration is loaded now
			loadConfigs();
		}
		// Creates a TestResult for each test added since the last run so results stays
		// index-aligned with tests; existing results are kept.
		while ( tests.length() > results.length() )
		{
			Test t = tests.$(results.length());
			results.push( new TestResult( t ) );
		}
		// Pre-fills results from an earlier run's XML file, so tests skipped in this run still
		// report their last counts.
		if (useXmlReports())
			readXMLResult();
		StringBuf sb = new StringBuf();
		sb.add( "<html>\n" );
		sb.add( "<head>\n" );
		sb.add("<META http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
		sb.add( "<style type=\"text/css\">\n" );
		sb.add( "  pre { background-color: rgb(246, 248, 250); padding-left: 16px; margin-left: 32px; border-left: 4px ridge rgb(170, 50, 220, .6); }\n" );
		sb.add( "  .pdf-comparison canvas { border: 1px solid #cfcfc4; margin-left: 16px; }\n" );
		sb.add( "</style>\n" );
		sb.add( "</head>\n" );
		sb.add( "<body>\n" );
		// failed reflects only this run and is read afterwards by raiseExceptionOnError.
		failed = false;
		for( int i = 0; i < tests.length(); i++ )
		{
			Test t = tests.$(i);
			TestResult tr = results.$( i );
			String id = t.getId();
			if ( debugTest == null || debugTest.equals( id ) )
			{
				Assertions ta = new Assertions();
				ta.setOutputDir( id );
				ta.setBaseDir( output );
				ta.setContext( context );
				ta.setConfigurationManager( cm );
				ta.setId( id );
				ta.setTestList( this );
				ta.setOnlyFailed( isOnlyFailed() );
				ta.setAssertsToRun(assertsToRun);
				// Ignored tests get neither a result update nor a line in the HTML.
				if (ta.ignoreTest(id, 0))
				{
					Std.trace("Ignoring test file: " + id);
				}
				else 
				{
					Date d1 = Date.now();
					boolean ok = true;
					try 
					{
						t.test( ta );
					}
					catch ( Throwable e )
					{
						// A thrown exception marks the test failed and puts its stack trace in
						// both the HTML and the trace log; the remaining tests still run.
						ok = false;
						sb.add( StackTrace.getStackTrace(e) );
						Std.trace( StackTrace.getStackTrace(e) );
					}
					// Elapsed wall-clock time in milliseconds between the two Date timestamps.
					double dt = Date.now().getTime() - d1.getTime();
					Std.trace("Finished " + t.getId() + " in  " + dt + " ms");
					timetotal += dt;
					
					String status;
					// A test fails if it threw or if it recorded any assertion error.
					if ( !ok || ta.errors > 0 )
					{
						status = "failed";
						failed = true;
					}
					else
						status = "ok";
					
					tr.n = ta.n;
					tr.errors = ta.errors;
					tr.status = status;
					
					// The whole XML file is rewritten after each test, so an interrupted run still
					// leaves the results of the tests finished so far.
					if (useXmlReports()) 
					{
						Date d2 = Date.now();
						writeXMLReport();
						Std.trace("Writing the XML report took " + (Date.now().getTime() - d2.getTime()) + " ms");
					}
					
					sb.add( "<b>" + id + "</b> " );
					if ( status.equals( "ok" ) )
						sb.add( "<font color='green'>OK</font>" );
					else
						sb.add( "<font color='red'>failed</font>" );
					nerrorstotal += ta.errors;
					nassertstotal += ta.n;
					// Shown as errors over assertions, for example " 2/15 ".
					sb.add( " " + ta.errors + "/" + ta.n + " " );
					sb.add( "<font color='#a0a0a0'> " + dt + " ms</font>" );
					sb.add( "<br>" );
					for( int j = 0; j < ta.v.length(); j++ )
					{
						String s = ta.v.$(j);
						sb.add( "&nbsp;&nbsp;" );
						if ( s.length() > 0 )
							sb.add( s );
						else
							sb.add( "Undefined error" );
						sb.add( "<br/>" );
					}
				}
			}
		}
		sb.add( "<br/>" );
		sb.add( nerrorstotal + " errors of " + nassertstotal + " tests" );
		sb.add( "<br/>" );
		sb.add( "<font color='#a0a0a0'>" + "Total time: " + timetotal + "ms." + "</font>" );
		// The scripts go at the end of the body so that the comparison elements already exist when
		// the display script queries them.
		sb.add(PDFJS_SCRIPT_TAG);
		sb.add( "\n" );
		sb.add( "<script>\n" );
		sb.add(PDF_DISPLAY_SCRIPT);
		sb.add( "</script>\n" );
		sb.add( "</body></html>" );
		htmlReport = sb.toString();
		// htmlReport is set even when output is null, so getHtmlReport works without any file
		// output.
		if (output != null)
		{
			Store dir = Store.newStore( output );
			dir.mkdirs();

			Std.trace("Output file: " + output + "/" + qualifiedName + ".html");
			Store.newStoreWithParent( dir, qualifiedName + ".html" ).write(htmlReport );
		}
	}	
	
	/**
	 * Reads, parses and unserializes one file. The id becomes the file name including ".xml",
	 * which is what debugTest, ignoreTest and the XML report match against.
	 */
	private void loadTestImpl(Store parentStore, String fileName) 
	{
		Std.trace("Loading " + fileName + "...");
		Store s = Store.newStoreWithParent( parentStore, fileName );
		String text = s.read();
		Xml xml = WXmlUtils.parseXML( text );
		
		Test test = (Test) createUnserializer().unserialize( xml );
		if( test instanceof TestFile) {
			TestFile f = (TestFile) test;
			Std.trace( "Number of tests: " + f.getLength() );
		}

		test.setId( fileName );
		if ( test instanceof TestConfiguration )
		{
			configs.push( test );
		}
		else
		{
			tests.push( test );
		}
	}
	
	/**
	 * Adds the test without setting an id; its result entry is created at the next
	 * executeFiltered.
	 */
	public void addTest( Test t )
	{
		tests.push( t );
	}
	
	/**
	 * Parses XML text instead of a file; the resulting test gets the list name as its id and is
	 * not added to the list. The cast throws ClassCastException if the root maps to something
	 * other than a TestFile.
	 */
	public TestFile loadTest( String test )
	{
		Xml xml = WXmlUtils.parseXML( test );
		Test t = (Test) createUnserializer().unserialize( xml );
		t.setId( name );
		return (TestFile) t;
	}
	/**
	 * Meant to be called after executeFiltered; throws if any test in the last run failed.
	 */
	public void raiseExceptionOnError()
	{
		if ( failed )
		{
			throw new Error( "Failed test." );
		}
	}

	public void setContext( Object obj )
	{
		this.context = obj;
	}
	
	public void setConfigurationManager( ConfigurationManager cm )
	{
		this.cm = cm;
	}
	
	/**
	 * Appends the optional qualifiers in a fixed order: qualifyPlatform with "-", qualifyName with
	 * ".", and qualifyNameSuffix with "-"; unset or empty values are skipped. Example: name "core"
	 * with platform "js" and suffix "ci" gives "core-js-ci".
	 */
	public void setName( String name )
	{
		this.name = name;
		this.qualifiedName = name;
		String qualifier = PropertiesTools.getSystemProperty("com.braberex.util.test.qualifyPlatform");
		if ( qualifier != null && qualifier.length() > 0 )
		{
			qualifiedName = qualifiedName + "-" + qualifier;
		}
		qualifier = PropertiesTools.getSystemProperty("com.braberex.util.test.qualifyName");
		if ( qualifier != null && qualifier.length() > 0 )
		{
			qualifiedName = qualifiedName + "." + qualifier;
		}
		qualifier = PropertiesTools.getSystemProperty("com.braberex.util.test.qualifyNameSuffix");
		if ( qualifier != null && qualifier.length() > 0 )
		{
			qualifiedName = qualifiedName + "-" + qualifier;
		}
	}
	
	public Array<Test> getTests()
	{
		return tests;
	}
	
	/**
	 * Writes output/qualifiedName.xml with one test-result element per test, nested test-result
	 * elements for the children of a TestFile, and then the counts and status. Results are read by
	 * index, so results must have at least as many entries as tests, which executeFiltered ensures
	 * before calling this.
	 */
	public void writeXMLReport()
	{
		// If output is null do nothing
		if (output == null)
			return;
		
		Store dir = Store.newStore( output );
		dir.mkdirs();
		Store s = Store.newStoreWithParent( dir, qualifiedName + ".xml" );
		String testId;
		// write starts the file fresh and the appends that follow extend it.
		s.write( "<test-results>" );
		for( int i = 0; i < tests.length(); i++ )
		{
			Test t = tests.$(i);
			TestResult tr = results.$(i);
			
			testId = t.getId();
			s.append( "<test-result id=\"" + testId + "\">" );
			if ( t instanceof TestFile )
			{
				TestFile tf = (TestFile)t;
				Array<Test> children = tf.getTests();
				Array<TestResult> r = tf.getResults();
				// Loops over the child results and pairs result j with child j.
				for ( int j = 0; j < r.length(); j++ )
				{
					Test ch = children.$(j);
					TestResult tresult = r.$(j);	
					s.append( "<test-result id=\"" + ch.getId() + "\">" );
					s.append( "<ntests>" + tresult.n + "</ntests>");
					s.append( "<nerrors>" + tresult.errors + "</nerrors>");
					s.append( "<status>" + tresult.status + "</status>");
					s.append( "</test-result>" );
				}
			}
			s.append( "<ntests>" + tr.n + "</ntests>");
			s.append( "<nerrors>" + tr.errors + "</nerrors>");
			s.append( "<status>" + tr.status + "</status>");
			s.append( "</test-result>" );
			
		}
		s.append( "</test-results>" );	

	}
	
	/**
	 * A missing file is skipped silently; read or parse errors are logged and swallowed, so a
	 * broken file does not stop the run.
	 */
	public void readXMLResult()
	{		
		String path = output + "/" + qualifiedName + ".xml";
		Store resultsFile = Store.newStore( path );
		if ( !resultsFile.exists() )
			return;
		try
		{
			Xml xml = Xml.parse( resultsFile.read() ).firstElement();
			// The root starts at level -1, so top-level test-result elements reach level 0 and
			// their nested children reach level 1.
			readXml( xml, -1 );
		}
		catch ( Throwable e )
		{
			Std.trace( "Error opening: " + path );
			Std.trace( StackTrace.getStackTrace( e ) );
		}
	}
	
	/**
	 * Walks test-result and test-results elements, copying ntests, nerrors and status into the
	 * result found for the id at this level; the subtrees of any other elements are skipped.
	 */
	private void readXml( Xml xml, int level )
	{
		String id = xml.get( "id" );
		if ( xml.nodeName.equals( "test-result" ) || xml.nodeName.equals( "test-results" ) )
		{
			TestResult tr = getTestFrom( id, level );
			if ( tr != null )
			{
				tr.n = Std.parseInt( readXmlText( xml, "ntests" ) );
				tr.errors = Std.parseInt( readXmlText( xml, "nerrors" ) );
				tr.status = readXmlText( xml, "status" );
			}
			for ( Iterator<Xml> x = xml.elements(); x.hasNext(); )
			{
				readXml( x.next(), level + 1 );
			}
		}
	}
	
	/**
	 * Returns the content of the first element with the given tag, or null when there is none.
	 */
	private String readXmlText( Xml xml, String tag )
	{
		Array<Xml> n = WXmlUtils.getElementsByTagName( xml.iterator(), tag );
		if ( n == null || n.length() == 0 )
			return null;
		else
		{
			return WXmlUtils.getElementContent( n.$(0) );
		}
	}
	
	/**
	 * Level 0 matches top-level tests by id, and level 1 searches the children of each test
	 * through TestFile. A null or empty id, or any level above 1, yields null.
	 */
	public TestResult getTestFrom( String id, int level )
	{	
		if ( id == null || id.length() == 0 )
			return null;
		if ( level > 1 )
			return null;
		for ( int i = 0; i < tests.length(); i++ )
		{
			Test test = tests.$(i);
			String t = test.getId();
			if ( level == 0 && t != null && id.equals( t ) )
			{
				return results.$(i);
			}
			if ( level == 1 )
			{
				TestFile tf = (TestFile)test;
				Array<Test> children = tf.getTests();
				Array<TestResult> r = tf.getResults();
				for ( int j = 0; j < children.length(); j++ )
				{
					Test ch = children.$(j);
					String id2 = ch.getId();					
					if ( id2 != null && id.equals( id2 ) )
					{
						return r.$(j);
					}
				}
			}
		}
		return null;
	}
	
	public boolean isOnlyFailed() {
		return onlyFailed;
	}

	public void setOnlyFailed(boolean onlyFailed) {
		this.onlyFailed = onlyFailed;
	}

	public void setOutputFolder(String output) {
		this.output = output;
	}

	public String getHtmlReport() {
		return htmlReport;
	}
	
	/**
	 * A new Unserializer is built for each load from the current class map, context and
	 * parametrizable elements, so elements added later only affect later loads.
	 */
	private Unserializer createUnserializer() {
		Unserializer unserializer = new Unserializer( classes );
		unserializer.setContext( context );
		
		
		if ( parametrizableElements != null ) {
			for (Iterator<String> it = parametrizableElements.iterator(); it.hasNext(); ) {
				unserializer.addParametrizedElement(it.next());
			}
		}
		
		return unserializer;
	}
	
	/**
	 * The property is read on every call, so changing it during a run takes effect at the next
	 * check.
	 */
	private static boolean useXmlReports() {
		String useXmlReports = PropertiesTools.getSystemProperty(SYSPROP_USE_XML_REPORTS);
		return useXmlReports == null || !useXmlReports.equals("false");
	}
	
}
