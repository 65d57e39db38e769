package com.braberex.quizzes.impl.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.impl.ui.component.AnswerFeedbackComponent;
import com.braberex.quizzes.impl.ui.component.BraberexCasInputComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioPopupWindow;
import com.braberex.quizzes.standin.QuizzesServiceStandIn;
import com.braberex.quizzes.test.QuizzesStudioTestSuite;
import com.braberex.quizzes.test.TestQuizzes;
import com.braberex.std.Array;
import com.braberex.system.Storage;
import com.braberex.util.test.TestList;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.TextArea;
import com.braberex.util.ui.interaction.GenericEvent;

/**
 * Runs the script of each studio screen (tests-quizzes-integration/braberex-ui-tests/studio-*.xml)
 * through the studio test-suite program, against the stand-in quiz service.
 */
public class StudioScreensTest
{
	@ClassRule
	public static TemporaryFolder reports = new TemporaryFolder();

	private static QuizzesServiceStandIn service;

	/** The new question with correct answer x+1, as written. */
	private static final String X_PLUS_ONE = "<question><correctAnswers><correctAnswer id=\"0\" type=\"mathml\">&lt;math&gt;&lt;mi&gt;x&lt;/mi&gt;&lt;mo&gt;+&lt;/mo&gt;&lt;mn&gt;1&lt;/mn&gt;&lt;/math&gt;</correctAnswer></correctAnswers>"
			+ "<assertions><assertion name=\"syntax_math\" correctAnswer=\"0\" answer=\"0\"/><assertion name=\"equivalent_symbolic\" correctAnswer=\"0\" answer=\"0\"/></assertions><slots><slot id=\"0\"/></slots></question>";

	@BeforeClass
	public static void startService() throws Exception
	{
		service = new QuizzesServiceStandIn(0);
		service.start();
		TestQuizzes.getInstance().getConfiguration().set("quizzes.service.url", service.getServiceUrl());
		TestQuizzes.getInstance().getConfiguration().set("quizzes.braberexlauncher.url",
				"http://localhost:" + service.getPort() + QuizzesServiceStandIn.LAUNCHER_PATH);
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

	private QuizzesStudioComponent openStudio() throws Exception
	{
		QuizzesStudioTestSuite suite = new QuizzesStudioTestSuite();
		suite.createComponent("braberexQuizzesStudio");
		return openStudio(suite);
	}

	private QuizzesStudioComponent openStudio(QuizzesStudioTestSuite suite) throws Exception
	{
		// The same waits as the scripts: the studio's timers and service replies run on other threads.
		Thread.sleep(700);
		Component open = suite.getApp().getComponentById("openStudio");
		open.fireEvent(GenericEvent.createMouseEvent(open, "click", 0, 0, 0, 0, 1));
		Thread.sleep(300);
		return (QuizzesStudioComponent) suite.getApp().getComponentById("quizzesStudio");
	}

	@Test
	public void home()
	{
		runScript("studio-home");
	}

	@Test
	public void inputOptions()
	{
		runScript("studio-input-options");
	}

	@Test
	public void validationOptions()
	{
		runScript("studio-validation-options");
	}

	@Test
	public void variablesAndFunctions()
	{
		runScript("studio-variables");
	}

	/**
	 * The CAS session sent to the launcher comes back into the question once edited there.
	 */
	@Test
	public void casLaunch()
	{
		runScript("studio-cas-launch");
	}

	@Test
	public void auxiliaryInitialContent()
	{
		runScript("studio-auxiliary-initial-content");
	}

	/**
	 * The typed preview answer is graded (it used to be cast to the wrong component).
	 */
	@Test
	public void testQuestion()
	{
		runScript("studio-test-question");
		String feedback = ((AnswerFeedbackComponent) QuizzesStudioPopupWindow.getInstance().getComponentById("testQuestionAnswerFeedback")).getFeedbackText();
		assertTrue(feedback, feedback.startsWith("Correct answer."));
	}

	/**
	 * The toolbar tree items hold their checkboxes as children, so those get built too.
	 */
	@Test
	public void graphInputOptions()
	{
		runScript("studio-graph-input-options");
		assertNotNull(QuizzesStudioPopupWindow.getInstance().getComponentById("curves_cb").getElement());
	}

	@Test
	public void graphValidationOptions()
	{
		runScript("studio-graph-validation-options");
	}

	/**
	 * A literally-equal question reopens with its comparison.
	 */
	@Test
	public void literallyEqualReopens()
	{
		runScript("studio-literally-equal");
	}

	/**
	 * Space as digit groups leaves comma a list item separator.
	 */
	@Test
	public void spaceDigitGroupsKeepsComma()
	{
		runScript("studio-separators");
	}

	/**
	 * Trigonometric functions off leaves none of the group in the list.
	 */
	@Test
	public void trigonometricOffLeavesNone()
	{
		runScript("studio-trigonometric-functions");
	}

	/**
	 * Export writes the question file in the working directory.
	 */
	@Test
	public void exportWritesQuestion()
	{
		Storage file = Storage.newStorage(Storage.getCurrentPath() + "/braberexquestion.xml");
		file.delete();
		runScript("studio-export");
		String xml = file.read();
		file.delete();
		assertEquals(X_PLUS_ONE, xml);
	}

	/**
	 * View source shows the question being edited (x+1), which cancel then leaves out of the field.
	 */
	@Test
	public void viewSourceImportAndChrome()
	{
		runScript("studio-view-source");
		String source = ((TextArea) QuizzesStudioPopupWindow.getInstance().getComponentsByClassName("viewSourceTextField").$(0)).getValue();
		assertEquals(X_PLUS_ONE, source);
	}

	/**
	 * A question with a decimal comma, whose point and space separate nothing, shows "nothing" in
	 * both dropdowns, also after an earlier question picked digit groups there.
	 */
	@Test
	public void separatorsNothingReload() throws Exception
	{
		QuizzesStudioComponent studio = openStudio();
		click(studio, "inputOptionsButton");
		click(studio, "inputOptionsPointSeparatorDigitGroup");
		click(studio, "inputOptionsSpaceSeparatorDigitGroup");
		click(studio, "quizzesStudioHomeCancelButton");
		QuizzesStudioTestSuite suite = new QuizzesStudioTestSuite();
		suite.createComponent("braberexQuizzesStudio");
		suite.getSlot().getSyntax().setParameter(SyntaxParameterName.DECIMAL_SEPARATORS, "\\,");
		studio = openStudio(suite);
		click(studio, "inputOptionsButton");
		assertEquals("nothing", ((Dropdown) studio.getComponentById("inputOptionsPointSeparator")).getValue());
		assertEquals("nothing", ((Dropdown) studio.getComponentById("inputOptionsSpaceSeparator")).getValue());
	}

	private void click(Component app, String id)
	{
		Component c = app.getComponentById(id);
		c.fireEvent(GenericEvent.createMouseEvent(c, "click", 0, 0, 0, 0, 1));
	}

	/**
	 * A session update from the legacy CAS component reaches the question's algorithm.
	 */
	@Test
	public void casSessionReachesQuestion() throws Exception
	{
		QuizzesStudioComponent studio = openStudio();
		String session = "<session lang=\"en\" version=\"2.0\"><math>c=1</math></session>";
		((BraberexCasInputComponent) studio.getComponentById("braberexCasInputComponent")).setValue(session);
		assertEquals(session, studio.getContext().getQuestion().getAlgorithm());
	}

	/**
	 * The algorithm converted for the calculator reaches the question.
	 */
	@Test
	public void convertedAlgorithmReachesQuestion() throws Exception
	{
		QuizzesStudioComponent studio = openStudio();
		String algorithm = "<session version=\"3.0\" lang=\"en\"><math>d=2</math></session>";
		studio.convertAlgorithm(algorithm);
		assertEquals(algorithm, studio.getContext().getQuestion().getAlgorithm());
	}
}
