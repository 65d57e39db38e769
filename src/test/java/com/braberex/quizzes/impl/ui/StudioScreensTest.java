package com.braberex.quizzes.impl.ui;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braberex.quizzes.standin.QuizzesServiceStandIn;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.quizzes.test.TestQuizzes;
import com.braberex.std.Array;
import com.braberex.system.Storage;
import com.braberex.util.test.TestList;

/**
 * Runs the script of each studio screen through the studio test-suite program, against the
 * stand-in quiz service.
 */
public class StudioScreensTest
{
	@ClassRule
	public static TemporaryFolder reports = new TemporaryFolder();

	private static QuizzesServiceStandIn service;

	@BeforeClass
	public static void startService() throws Exception
	{
		service = new QuizzesServiceStandIn(0);
		service.start();
		TestQuizzes.getInstance().getConfiguration().set("quizzes.service.url", service.getServiceUrl());
	}

	@AfterClass
	public static void stopService()
	{
		service.stop();
	}

	private void runScript(String script)
	{
		TestList tl = new QuizzesStudioTestSuite()
		{
			TestList list()
			{
				return buildTestList();
			}
		}.list();
		tl.setOutputFolder(reports.getRoot().getPath());
		Array<String> only = new Array<String>();
		only.push(script);
		tl.loadTestListFiltered("QuizzesStudioTest", Storage.getCurrentPath() + "/tests-quizzes-integration/braberex-ui-tests/", only);
		tl.execute();
		tl.raiseExceptionOnError();
	}

	@Test
	public void home()
	{
		runScript("studio-input-options");
	}
}
