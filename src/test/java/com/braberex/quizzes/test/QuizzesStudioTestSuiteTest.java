package com.braberex.quizzes.test;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braberex.quizzes.standin.QuizzesServiceStandIn;
import com.braberex.std.Array;
import com.braberex.system.Storage;
import com.braberex.util.test.TestList;

/**
 * Runs each job's script of the studio test-suite program against the stand-in quiz service.
 */
public class QuizzesStudioTestSuiteTest
{
	/**
	 * The scripts folder is resolved against Storage.getCurrentPath(), so the tests expect to run
	 * from the project folder.
	 */
	private static final String SCRIPTS = "/tests-quizzes-integration/braberex-ui-tests/";

	@ClassRule
	public static TemporaryFolder reports = new TemporaryFolder();

	private static QuizzesServiceStandIn service;

	@BeforeClass
	public static void startService() throws Exception
	{
		service = new QuizzesServiceStandIn(0);
		service.start();
		TestQuizzes.getInstance().getConfiguration().set("quizzes.service.url", service.getServiceUrl());
		TestQuizzes.getInstance().getConfiguration().set("quizzes.telemetry.url",
				"http://localhost:" + service.getPort() + QuizzesServiceStandIn.TELEMETRY_PATH);
	}

	@AfterClass
	public static void stopService()
	{
		service.stop();
	}

	private void runScript(String script)
	{
		// Each script gets a fresh test list, and its reports go to the class's temporary folder.
		TestList tl = new QuizzesStudioTestSuite().buildTestList();
		tl.setOutputFolder(reports.getRoot().getPath());
		Array<String> only = new Array<String>();
		only.push(script);
		// Only the script named in the filter is loaded from the scripts folder.
		tl.loadTestListFiltered("QuizzesStudioTest", Storage.getCurrentPath() + SCRIPTS, only);
		tl.execute();
		// Turns any failed step of the executed script into a failure of this JUnit test.
		tl.raiseExceptionOnError();
	}

	@Test
	public void popupStudioSavesCorrectAnswer()
	{
		runScript("braberexQuizzesStudio");
	}

	@Test
	public void inlineStudioAndMathEditorWriteAuthorAnswer()
	{
		runScript("braberexQuizzesStudioEmbedded");
	}

	@Test
	public void answerFieldStoresStudentAnswer()
	{
		runScript("answerField");
	}

	@Test
	public void answerFeedbackShowsGradeAndChecks()
	{
		runScript("answerFeedback");
	}

	@Test
	public void embeddedEditorAndAuxiliaryCasKeepTheirContent()
	{
		runScript("embeddedAnswersEditor");
	}
}
