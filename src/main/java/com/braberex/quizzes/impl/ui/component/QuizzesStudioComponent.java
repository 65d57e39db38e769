/*
 * Hosts the quiz authoring studio: a bordered panel holding a toolbar, a container of nine
 * registered activity panels and a bottom bar, plus an XML file picker and two confirm dialogs. A
 * QuizzesStudioController built with this component receives the dialog and file events, holds the
 * current QuizzesStudioContext, and calls back into the public show, update and set methods here.
 * Switching activities goes through showNextActivity or showPreviousActivity. These find the
 * activity ids by identity lookup, report the switch to the tracker, then refill the new activity
 * from the context through updateActivity. setContext must run before activities are refreshed,
 * since each update method reads its slot, answer and question from the context.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.Comparison;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.ComparisonParameterName;
import com.braberex.quizzes.api.assertion.Syntax;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.api.assertion.ValidationParameterName;
import com.braberex.quizzes.impl.Assertion;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ActivityContainer;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Dialog;
import com.braberex.util.ui.component.OpenFileDialog;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;

public class QuizzesStudioComponent extends BorderPanel implements KeyListener, AuthoringFieldComponent {

	// Activities IDs.
	public static final String QUIZZES_STUDIO_HOME_ID = "home";

		// Help URLs
		public static final String QUIZZES_STUDIO_HOME_HELP_URL = "https://docs.braberex.com/${lang}/quizzes/studio#correct_answer";
		/**
		 * Translation key passed through t() for the home toolbar title; each activity has a
		 * matching id, help key and title key, and the ids must match both registerActivity and
		 * the dispatch in updateActivity.
		 */
		public static final String QUIZZES_STUDIO_HOME_TOOLBAR_TITLE = "quizzes_studio_home_activity_title";
	public static final String QUIZZES_STUDIO_INPUT_OPTIONS_ID = "inputOptions";

		// Help URLs
		public static final String QUIZZES_STUDIO_INPUT_OPTIONS_HELP_URL = "https://docs.braberex.com/${lang}/quizzes/studio#allowed_input";
		public static final String QUIZZES_STUDIO_INPUT_OPTIONS_TOOLBAR_TITLE = "quizzes_studio_input_options_activity_title";
	public static final String QUIZZES_STUDIO_VALIDATION_OPTIONS_ID = "validationOptions";

		// Help URLs
		public static final String QUIZZES_STUDIO_VALIDATION_OPTIONS_HELP_URL = "https://docs.braberex.com/${lang}/quizzes/studio#comparison_with_student_answer";
		public static final String QUIZZES_STUDIO_VALIDATION_OPTIONS_TOOLBAR_TITLE = "quizzes_studio_validation_options_activity_title";
	public static final String QUIZZES_STUDIO_VARIABLES_FUNCTIONS_ID = "variableOptions";

		// Help URLs
		public static final String QUIZZES_STUDIO_VARIABLES_FUNCTIONS_HELP_URL = "https://docs.braberex.com/${lang}/quizzes/studio#variables";
		public static final String QUIZZES_STUDIO_VARIABLES_FUNCTIONS_TOOLBAR_TITLE = "quizzes_studio_variables_options_activity_title";
	public static final String QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_ID = "auxiliarInitialContent";

		// Help URLs
		public static final String QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_HELP_URL = "https://docs.braberex.com/${lang}/quizzes/calcme_integration#auxiliary_calcme";
		public static final String QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_TOOLBAR_TITLE = "quizzes_studio_auxiliar_initial_content_activity_title";
	public static final String QUIZZES_STUDIO_TEST_QUESTION_ID = "testQuestion";

		// Help URLs
		public static final String QUIZZES_STUDIO_TEST_QUESTION_HELP_URL = "https://docs.braberex.com/${lang}/quizzes/studio#preview";
		public static final String QUIZZES_STUDIO_TEST_QUESTION_TOOLBAR_TITLE = "quizzes_studio_test_question_activity_title";
	public static final String QUIZZES_STUDIO_GRAPH_INPUT_OPTIONS_ID = "graphInputOptions";
		/**
		 * Uses the same translation key as the plain input options title, so both input activities
		 * show the same toolbar text.
		 */
		public static final String QUIZZES_STUDIO_GRAPH_INPUT_OPTIONS_TOOLBAR_TITLE = "quizzes_studio_input_options_activity_title";

	public static final String QUIZZES_STUDIO_GRAPH_VALIDATION_OPTIONS_ID = "graphValidationOptions";
		/**
		 * Shares its translation key with the plain validation options title.
		 */
		public static final String QUIZZES_STUDIO_GRAPH_VALIDATION_OPTIONS_TITLE = "quizzes_studio_validation_options_activity_title";
	public static final String QUIZZES_STUDIO_VIEW_SOURCE_ID = "viewSource";
		public static final String QUIZZES_STUDIO_VIEW_SOURCE_TOOLBAR_TITLE = "quizzes_studio_view_source_activity_title";

	// Dialogs translations.
	public static final String QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_TITLE = "quizzes_studio_import_dialog_title";
	public static final String QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_LABEL = "quizzes_studio_import_dialog_label";
	public static final String QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CONFIRM_BUTTON_LABEL = "quizzes_studio_import_dialog_confirm_button_label";
	public static final String QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CANCEL_BUTTON_LABEL = "quizzes_studio_import_dialog_cancel_button_label";

	/**
	 * Action ids of the import dialog buttons; the controller, registered as action listener,
	 * tells the buttons apart by these ids.
	 */
	public static final String QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CONFIRM_BUTTON_ID = "confirmImport";
	public static final String QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CANCEL_BUTTON_ID = "cancelImport";

	public static final String QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_TITLE = "quizzes_studio_relevant_options_dialog_title";
	public static final String QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_LABEL = "quizzes_studio_relevant_options_dialog_label";
	public static final String QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CONFIRM_BUTTON_LABEL = "quizzes_studio_relevant_options_dialog_confirm_button_label";
	public static final String QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CANCEL_BUTTON_LABEL = "quizzes_studio_relevant_options_dialog_cancel_button_label";

	/**
	 * Action ids for the relevant-options dialog, also set explicitly on its primary actions in
	 * the constructor.
	 */
	public static final String QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CONFIRM_BUTTON_ID = "confirmRelevantOptions";
	public static final String QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CANCEL_BUTTON_ID = "cancelRelevantOptions";

	// ELEMENT IDS
	public static final String QUIZZES_STUDIO_COPY_INITIAL_CONTENT = "copyInitialContentButton";
	public static final String HOME_COPY_CORRECT_ANSWER_BUTTON_TEXT = "copyCorrectAnswerButton";

	/**
	 * Element id and CSS class of the studio root; both happen to hold the same string.
	 */
	public static final String ID_QUIZZES_STUDIO = "quizzesStudio";

	// CLASSES
	public static final String CLASS_QUIZZES_STUDIO = "quizzesStudio";
	public static final String CLASS_QUIZZES_BUTTON = "quizzesButton";
	public static final String CLASS_FULL_SIZE_PANEL = "quizzesFullSizePanel";

	// ACTIONS
	public static final String QUIZZES_STUDIO_MIN_HEIGHT_CHANGED_ACTION_ID = "minHeightChanged";

	// Activity container
	private ActivityContainer activityContainer;

	// Toolbar
	private QuizzesStudioToolbarComponent quizzesStudioToolbar;
	/**
	 * Bottom bar whose visibility updateLayout toggles per activity.
	 */
	private QuizzesStudioBottomBar quizzesStudioBottomBar;

	// Quizzes Studio Activities.
	private QuizzesStudioHomeActivity home;
	/**
	 * Activity panels, created once in the constructor and refilled from the context each time
	 * they are shown.
	 */
	private InputOptionsActivity inputOptions;
	private ValidationOptionsActivity validationOptions;
	private GraphValidationOptionsActivity graphValidationOptions;
	private VariableOptionsActivity variableOptions;
	private AuxiliaryInitialContentActivity auxiliaryInitialContent;
	private TestQuestionActivity testQuestion;
	private GraphInputOptionsActivity graphInputOptions;
	private ViewSourceActivity viewSource;

	/**
	 * Confirm dialogs and file picker are attached with addComponentImpl rather than the weighted
	 * addComponent calls used for the three layout parts.
	 */
	private Dialog confirmImportDialog;
	private Dialog confirmOptionsDialog;
	private OpenFileDialog openFileDialog;

	/**
	 * Owns the current context; every activity and dialog reports to it.
	 */
	private QuizzesStudioController studioController;

	/**
	 * Becomes true only as the last constructor step, so isReady is false while the panels are
	 * still being built.
	 */
	private boolean ready = false;

	/**
	 * Builds the whole studio once: controller, activities, bars, dialogs, then shows home and
	 * marks the component ready.
	 */
	public QuizzesStudioComponent() {

		super(false);

		setId(ID_QUIZZES_STUDIO);
		addClass(CLASS_QUIZZES_STUDIO);

		// Width -2 is passed through unchanged to the style; the minimum height starts at the
		// popup window default.
		getStyle()
				.setWidth(-2)
				.setMinHeight(QuizzesStudioPopupWindow.WINDOW_HEIGHT_DEFAULT);

		// Built before any activity, because every activity and bar takes the controller in its
		// constructor.
		studioController = new QuizzesStudioController(this);

		activityContainer = new ActivityContainer();

		home = new QuizzesStudioHomeActivity(studioController);
		activityContainer.registerActivity(home, QUIZZES_STUDIO_HOME_ID);

		inputOptions = new InputOptionsActivity(studioController);
		activityContainer.registerActivity(inputOptions, QUIZZES_STUDIO_INPUT_OPTIONS_ID);

		validationOptions = new ValidationOptionsActivity(studioController);
		activityContainer.registerActivity(validationOptions, QUIZZES_STUDIO_VALIDATION_OPTIONS_ID);

		variableOptions = new VariableOptionsActivity(studioController);
		activityContainer.registerActivity(variableOptions, QUIZZES_STUDIO_VARIABLES_FUNCTIONS_ID);

		auxiliaryInitialContent = new AuxiliaryInitialContentActivity(studioController);
		activityContainer.registerActivity(auxiliaryInitialContent, QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_ID);

		testQuestion = new TestQuestionActivity(studioController);
		activityContainer.registerActivity(testQuestion, QUIZZES_STUDIO_TEST_QUESTION_ID);

		graphInputOptions = new GraphInputOptionsActivity(studioController);
		activityContainer.registerActivity(graphInputOptions, QUIZZES_STUDIO_GRAPH_INPUT_OPTIONS_ID);

		graphValidationOptions = new GraphValidationOptionsActivity(studioController);
		activityContainer.registerActivity(graphValidationOptions, QUIZZES_STUDIO_GRAPH_VALIDATION_OPTIONS_ID);
		
		viewSource = new ViewSourceActivity(studioController);
		activityContainer.registerActivity(viewSource, QUIZZES_STUDIO_VIEW_SOURCE_ID);

		// The toolbar is created and then given the home title with visibility false, matching
		// what updateLayout does for home.
		quizzesStudioToolbar = new QuizzesStudioToolbarComponent(
				studioController.t(QUIZZES_STUDIO_HOME_TOOLBAR_TITLE),
				studioController.t(QUIZZES_STUDIO_HOME_HELP_URL), studioController);
		quizzesStudioToolbar.updateToolbarVisibility(
				studioController.t(QUIZZES_STUDIO_HOME_TOOLBAR_TITLE), false, 
				studioController.t(QUIZZES_STUDIO_HOME_HELP_URL));

		quizzesStudioBottomBar = new QuizzesStudioBottomBar(studioController);

		// Toolbar, activity container and bottom bar are added in that order with the numbers 1, 9
		// and 2 as second arguments.
		addComponent(quizzesStudioToolbar,1);
		addComponent(activityContainer,9);
		addComponent(quizzesStudioBottomBar,2);

		// File input, to import XML
		openFileDialog = new OpenFileDialog(".xml");
		openFileDialog.setId("importQuestionDialog");
		addComponentImpl(openFileDialog);
		openFileDialog.addChangeListener(studioController);

		// Both dialog actions carry a null value; only their ids matter to the controller.
		confirmImportDialog = Dialog.newConfirmDialog(
				studioController.t(QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_TITLE), 
				studioController.t(QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_LABEL), 
				studioController.t(QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CONFIRM_BUTTON_LABEL), 
				studioController.t(QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CANCEL_BUTTON_LABEL), 
				new Action(QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CONFIRM_BUTTON_ID, null), 
				new Action(QUIZZES_STUDIO_CONFIRM_IMPORT_DIALOG_CANCEL_BUTTON_ID, null));
		addComponentImpl(confirmImportDialog);
		confirmImportDialog.addActionListener(studioController);

		confirmOptionsDialog = Dialog.newConfirmDialog(
				studioController.t(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_TITLE), 
				studioController.t(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_LABEL), 
				studioController.t(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CONFIRM_BUTTON_LABEL), 
				studioController.t(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CANCEL_BUTTON_LABEL), 
				new Action(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CONFIRM_BUTTON_ID, null),
				new Action(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CANCEL_BUTTON_ID, null));
		// Easy modal closing is turned off, so the relevant-options dialog has to be closed
		// through its buttons or the studio methods that call close().
		confirmOptionsDialog.setEasyModalCloseEnabled(false);
		// Primary action 0 is the confirm button and 1 the cancel button, each tagged with the
		// matching action id.
		confirmOptionsDialog.getPrimaryAction(0).setId(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CONFIRM_BUTTON_ID);
		confirmOptionsDialog.getPrimaryAction(1).setId(QUIZZES_STUDIO_CONFIRM_RELEVANT_OPTIONS_DIALOG_CANCEL_BUTTON_ID);
		addComponentImpl(confirmOptionsDialog);
		confirmOptionsDialog.addActionListener(studioController);

		// Home is shown directly, so no tracker event is sent for the first activity.
		activityContainer.showActivity(QUIZZES_STUDIO_HOME_ID);

		addKeyListener(this);

		ready = true;
	}

	/**
	 * The authoring field value is the correct answer held by the home activity.
	 */
	public String getValue() {
		return home.getCorrectAnswer();
	}

	public void setValue(String value) {
		home.setCorrectAnswer(value);
	}

	/**
	 * Shows the next activity of the Quizzes Studio.
	 * @param activityId the id of the activity to be shown
	 */
	public void showNextActivity(String activityId, QuizzesStudioContext context) {

		// The current id is read before switching, because after showActivity the container
		// reports the new activity instead.
		String currentActivityId = getCurrentActivityId();
		boolean changed = activityContainer.showActivity(activityId);

		// When the container reports no change, such as a request for the activity already shown,
		// nothing is tracked or refreshed.
		if (changed) {
			QuizzesImpl.getInstance().getTracker().activitySwitch(context.getQuestion(), currentActivityId, activityId);

			updateActivity(activityId, context);
		}
	}

	/**
	 * Return to the previous activity of the Quizzes Studio.
	 */
	public void showPreviousActivity(QuizzesStudioContext context) {

		// Both ids are read before returning, since returnToPreviousActivity pops the history and
		// changes the current activity.
		String previousActivityId = getPreviousActivityId();
		String currentActivityId = getCurrentActivityId();

		// With an empty history or an unregistered previous panel the id is null and the call does
		// nothing.
		if (previousActivityId != null) {
			boolean returned = activityContainer.returnToPreviousActivity();
			if (returned) {
				QuizzesImpl.getInstance().getTracker().activitySwitch(context.getQuestion(), currentActivityId, previousActivityId);
				
				updateActivity(previousActivityId, context);
			}
		}

	}

	/**
	 * Dispatches on the activity id string to the matching refresh method; an unknown id is
	 * silently ignored, and a null id would throw on equals.
	 */
	private void updateActivity(String activityId, QuizzesStudioContext context) {
		if (activityId.equals(QUIZZES_STUDIO_HOME_ID)) {
			updateHome(context);
		} else if (activityId.equals(QUIZZES_STUDIO_INPUT_OPTIONS_ID)) {
			updateInputOptions(context);
		} else if (activityId.equals(QUIZZES_STUDIO_VALIDATION_OPTIONS_ID)) {
			updateValidationOptions(context);
		} else if (activityId.equals(QUIZZES_STUDIO_VARIABLES_FUNCTIONS_ID)) {
			updateVariablesFunctions(context);
		} else if (activityId.equals(QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_ID)) {
			updateAuxiliaryInitialContent(context);
		} else if (activityId.equals(QUIZZES_STUDIO_TEST_QUESTION_ID)) {
			updateTestQuestion(context);
		} else if (activityId.equals(QUIZZES_STUDIO_GRAPH_INPUT_OPTIONS_ID)) {
			updateGraphInputOptions(context);
		} else if (activityId.equals(QUIZZES_STUDIO_GRAPH_VALIDATION_OPTIONS_ID)) {
			updateGraphValidationOptions(context);
		} else if (activityId.equals(QUIZZES_STUDIO_VIEW_SOURCE_ID)) {
			updateQuestionSource(context);
		}
	}
	
	/**
	 * Re-runs the refresh of whichever activity is shown; skipped when the current panel matches
	 * no registered id.
	 */
	public void updateCurrentActivity(QuizzesStudioContext context) {
		String currentActivityId = getCurrentActivityId();
		if (currentActivityId != null) {
			updateActivity(currentActivityId, context);
		}
	}

	/**
	 * Returns the id of the currently active activity from the quizzes studio.
	 * @return the id of the current activity.
	 */
	public String getCurrentActivityId() {
		// Reverse lookup: scans the registered id-to-panel hash and compares panels by reference,
		// returning the first key whose panel is the current one, or null.
		ActivityPanel currentActivity = activityContainer.getCurrentActivity();
		Hash<ActivityPanel> activities = activityContainer.getRegisteredActivities();
		Iterator<String> it = activities.keys();
		while (it.hasNext()) {
			String key = it.next();
			if (activities.get(key) == currentActivity) {
				return key;
			}
		}
		return null;
	}

	/**
	 * Same reverse lookup as getCurrentActivityId, applied to the last entry of the container's
	 * history, which is the panel a return would go back to.
	 */
	private String getPreviousActivityId() {
		String previousActivityId = null;
		// Guards the index: on empty history length() - 1 would be -1.
		if (activityContainer.getHistory().length() > 0) {
			ActivityPanel previousActivity = activityContainer.getHistory().$(activityContainer.getHistory().length() - 1);

			Hash<ActivityPanel> activities = activityContainer.getRegisteredActivities();
			Iterator<String> it = activities.keys();
			while (it.hasNext()) {
				String key = it.next();
				if (activities.get(key) == previousActivity) {
					return key;
				}
			}
		}
		return previousActivityId;
	}

	/**
	 * Go to the root activity of the Quizzes Studio.
	 */
	public void resetActivity() {
		// Pops history until empty, which leaves the container on its root activity; the loop
		// relies on each return shrinking the history. No tracker event or activity refresh
		// happens here.
		while (activityContainer.getHistory().length() > 0) {
			activityContainer.returnToPreviousActivity();
		}
	}

	/**
	 * Shared layout step for the activity refreshes that call it: hides the toolbar only on home
	 * and hides the bottom bar's test-question part only on the test question activity.
	 */
	public void updateLayout(QuizzesStudioContext context, String toolbarTitle, String helpUrl, String activityId) {

		boolean toolbarVisibility = !activityId.equals(QUIZZES_STUDIO_HOME_ID);
		boolean testQuestionVisibility = !activityId.equals(QUIZZES_STUDIO_TEST_QUESTION_ID);
		// Null keys are kept as null instead of being translated, which is how the view-source
		// activity suppresses its help button.
		String toolbarTitleTranslated = toolbarTitle != null ? context.t(toolbarTitle): null;
		String helpUrlTranslated = helpUrl != null ? context.t(helpUrl) : null;

		quizzesStudioToolbar.updateToolbarVisibility(toolbarTitleTranslated, toolbarVisibility, helpUrlTranslated);
		quizzesStudioBottomBar.updateVisibility(context, testQuestionVisibility);
		
		// Inline studios place the activity container in an explicit grid area spanning rows 2 to
		// 4 and columns 1 to 4; otherwise the variable is removed so the default layout applies.
		if (context.isInlineQuizzesStudio()) {
			activityContainer.getStyle().setCSSVariable("grid-area", "2 / 1 / 4 / 4");
		} else {
			activityContainer.getStyle().removeCSSVariable("grid-area");
		}
	}

	/**
	 * Updates the Home tab section
	 * @param context
	 */
	public void updateHome(QuizzesStudioContext context) {
		// Home shows the author's correct answer and the slot's initial content.
		Slot slot = context.getSlot();
		AuthorAnswer answer = context.getAuthorAnswer();

		updateLayout(context, QUIZZES_STUDIO_HOME_TOOLBAR_TITLE, QUIZZES_STUDIO_HOME_HELP_URL, QUIZZES_STUDIO_HOME_ID);
		
		home.updateVisibility(slot);
		// The editors get the initial content, answer, grammar URL and editor parameters before
		// the answer and initial content values are set directly.
		home.setMathTypeParameters(slot.getInitialContent(), answer.getValue(), context.getGrammarUrl(), context.getMathTypeParameters());
		home.setGraphCustomToolbar(slot.getProperty(PropertyName.GRAPH_TOOLBAR));

		home.setCorrectAnswer(answer.getValue());
		home.setInitialContent(slot.getInitialContent());
	}

	/**
	 * Updates the Input Options tab section.
	 * @param context
	 */
	private void updateInputOptions(QuizzesStudioContext context) {
		// Copies the slot's syntax settings into the input options controls; the layout and
		// visibility are updated only after the values are set.
		Slot slot = context.getSlot();
		AuthorAnswer answer = context.getAuthorAnswer();

		// The compound answer flag is true only for the exact string "true"; "all answers correct"
		// additionally needs the grade property to equal "and".
		boolean compoundAnswerCheckbox = slot.getProperty(PropertyName.COMPOUND_ANSWER).equals("true");
		inputOptions.setCompoundAnswer(compoundAnswerCheckbox);
		inputOptions.setAllAnswersCorrect(compoundAnswerCheckbox && slot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE).equals("and"));
		inputOptions.setCompoundAnswers(getCompoundAnswers(answer), slot.getProperty(PropertyName.COMPOUND_ANSWER_GRADE_DISTRIBUTION));

		Syntax syntax = slot.getSyntax();
		if (syntax.getName() == SyntaxName.MATH) {
			// Constants and functions are shown together with the variable and function names from
			// the variables activity, so those are offered as well.
			inputOptions.setConstants(QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.CONSTANTS), ","), variableOptions.getVariableNames());
			inputOptions.setFunctions(QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.FUNCTIONS), ","), variableOptions.getFunctionNames());
			inputOptions.setUnits(QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.UNITS), ","));
			inputOptions.setUnitPrefixes(QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.UNIT_PREFIXES), ","));
			inputOptions.setMixedFractions(syntax.getParameter(SyntaxParameterName.MIXED_FRACTIONS).equals("true"));
			// Lists count as enabled only when the list operators parameter is exactly "{".
			inputOptions.setLists(syntax.getParameter(SyntaxParameterName.LIST_OPERATORS).equals("{"));
			inputOptions.setNoBracketsLists(
				syntax.getParameter(SyntaxParameterName.NO_BRACKETS_LIST).equals("true"));
			inputOptions.setIntervals(syntax.getParameter(SyntaxParameterName.INTERVALS).equals("true"));
			inputOptions.setRatios(syntax.getParameter(SyntaxParameterName.RATIO).equals("true"));
			inputOptions.setScientificNotation(syntax.getParameter(SyntaxParameterName.SCIENTIFIC_NOTATION).equals("true"));

			Array<String> decimalSeparators = QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.DECIMAL_SEPARATORS), ",");
			Array<String> digitGroupSeparators = QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.DIGIT_GROUP_SEPARATORS), ",");
			Array<String> itemSeparators = QuizzesStudioController.splitEscaped(syntax.getParameter(SyntaxParameterName.ITEM_SEPARATORS), ",");
			
			// Each separator control starts as "nothing" and later checks override earlier ones:
			// decimal, then digit group, then list item. Example: decimals ".", digit groups "\,"
			// and items "\," give point=decimalPlaces, comma=listItems, space=nothing.
			String pointSeparator = "nothing";
			String commaSeparator = "nothing";
			String spaceSeparator = "nothing";
			
			if (decimalSeparators.contains$(".")) {
				pointSeparator = "decimalPlaces";
			}
			// Comma and space are stored in their escaped forms "\," and "\s", while the point is
			// stored plain.
			if (decimalSeparators.contains$("\\,")) {
				commaSeparator = "decimalPlaces";
			}

			if (digitGroupSeparators.contains$(".")) {
				pointSeparator = "digitGroups";
			}
			if (digitGroupSeparators.contains$("\\,")) {
				commaSeparator = "digitGroups";
			}
			if (digitGroupSeparators.contains$("\\s")) {
				spaceSeparator = "digitGroups";
			}

			if (itemSeparators.contains$("\\,")) {
				commaSeparator = "listItems";
			}
			if (itemSeparators.contains$("\\s")) {
				spaceSeparator = "listItems";
			}
			
			inputOptions.setPointSeparator(pointSeparator);
			inputOptions.setCommaSeparator(commaSeparator);
			inputOptions.setSpaceSeparator(spaceSeparator);

		} else {
			inputOptions.setConstants(QuizzesStudioController.splitEscaped(Assertion.getParameterDefaultValue("syntax_math", "constants"), ","), variableOptions.getVariableNames());
			inputOptions.setFunctions(QuizzesStudioController.splitEscaped(Assertion.getParameterDefaultValue("syntax_math", "functions"), ","), variableOptions.getFunctionNames());
			inputOptions.setUnits(QuizzesStudioController.splitEscaped(Assertion.getParameterDefaultValue("syntax_math", "units"), ","));
			inputOptions.setUnitPrefixes(QuizzesStudioController.splitEscaped(Assertion.getParameterDefaultValue("syntax_math", "unitprefixes"), ","));
		}

		updateLayout(context, QUIZZES_STUDIO_INPUT_OPTIONS_TOOLBAR_TITLE, QUIZZES_STUDIO_INPUT_OPTIONS_HELP_URL, QUIZZES_STUDIO_INPUT_OPTIONS_ID);
		inputOptions.updateVisibility(context);
	}

	/**
	 * Updates the Validation Options tab section.
	 * @param context
	 */
	private void updateValidationOptions(QuizzesStudioContext context) {
		// Reads the author answer's comparison and validations into local flags, then writes them
		// into the validation options controls.
		QuestionImpl questionImpl = context.getQuestionImpl();
		Slot slot = context.getSlot();
		AuthorAnswer authorAnswer = context.getAuthorAnswer();

		boolean allowsSymbolicAnswer, isSimplified, isExpanded, isFactorized, allowCommonFactor, allowCommonDenominator, allowNoRationalDenominator,
		allowNoNiceRadicands, matchUnits, allowMultiplePrefixes, precisionCheckbox;
		// Tolerance, tolerance digits and relative tolerance start from the question-level options
		// and are replaced only by non-empty comparison parameters.
		String notationCheck = "", tolerance = questionImpl.getOption("tolerance"), toleranceDigits = questionImpl.getOption("tolerance_digits"),
		precisionMax = "", precisionMin = "";
		boolean relativeTolerance = questionImpl.getOption("relative_tolerance").equals("true");
		boolean orderMatters, repetitionMatters, matchCases, matchSpaces = false;
		allowsSymbolicAnswer = isSimplified = isExpanded = isFactorized = allowCommonFactor = allowCommonDenominator = allowNoRationalDenominator =
		allowNoNiceRadicands = matchUnits = allowMultiplePrefixes = precisionCheckbox = false;
		// Order and repetition default to mattering, so a missing parameter keeps them true; only
		// an explicit "false" turns them off.
		orderMatters = repetitionMatters = true;
		matchCases = false;
		String functionName = "", precisionType = "";
		boolean argumentsUnevaluated = false;

		SyntaxName syntaxName = slot.getSyntax().getName();

		Comparison comparison = authorAnswer.getComparison();
		ComparisonName comparisonName = comparison.getName();
		Validation[] validations = authorAnswer.getValidations();

		// An any-answer comparison has no parameters to read, so the question-level tolerance
		// values are kept.
		if (comparisonName != ComparisonName.ANY_ANSWER) {
			if (comparisonName == ComparisonName.LITERALLY_EQUAL) {
				orderMatters = !comparison.getParameter(ComparisonParameterName.ORDER_MATTERS).equals("false");
				repetitionMatters = !comparison.getParameter(ComparisonParameterName.REPETITION_MATTERS).equals("false");
				matchCases = comparison.getParameter(ComparisonParameterName.MATCH_CASES).equals("true");
				matchSpaces = comparison.getParameter(ComparisonParameterName.MATCH_SPACES).equals("true");
			} else if (comparisonName == ComparisonName.MATHEMATICALLY_EQUAL) {
				orderMatters = !comparison.getParameter(ComparisonParameterName.ORDER_MATTERS).equals("false");
				repetitionMatters = !comparison.getParameter(ComparisonParameterName.REPETITION_MATTERS).equals("false");
			} else if (comparisonName == ComparisonName.EQUIVALENT_EQUATIONS) {
			} else if (comparisonName == ComparisonName.GRADING_FUNCTION) {
				functionName = comparison.getParameter(ComparisonParameterName.FUNCTION_NAME);
				argumentsUnevaluated = comparison.getParameter(ComparisonParameterName.NOT_EVALUATE).equals("true");
			}

			// An empty string means the comparison does not set this value.
			if (!comparison.getParameter(ComparisonParameterName.TOLERANCE).equals("")) {
				tolerance = comparison.getParameter(ComparisonParameterName.TOLERANCE);
			}
			if (!comparison.getParameter(ComparisonParameterName.TOLERANCE_DIGITS).equals("")) {
				toleranceDigits = comparison.getParameter(ComparisonParameterName.TOLERANCE_DIGITS);
			}
			if (!comparison.getParameter(ComparisonParameterName.RELATIVE_TOLERANCE).equals("")) {
				relativeTolerance = comparison.getParameter(ComparisonParameterName.RELATIVE_TOLERANCE).equals("true");
			}
		}
		// Each known validation turns on its flag; if both notation checks are present the later
		// one in the array wins.
		for (Validation validation: validations) {
			if (validation.getName() == ValidationName.CHECK_SYMBOLIC) {
				allowsSymbolicAnswer = true;
			} else if (validation.getName() == ValidationName.CHECK_SCIENTIFIC_NOTATION) {
				notationCheck = "check_scientific_notation";
			} else if (validation.getName() == ValidationName.CHECK_DECIMAL_NOTATION) {
				notationCheck = "check_decimal_notation";
			} else if (validation.getName() == ValidationName.CHECK_SIMPLIFIED) {
				isSimplified = true;
			} else if (validation.getName() == ValidationName.CHECK_EXPANDED) {
				isExpanded = true;
			} else if (validation.getName() == ValidationName.CHECK_FACTORIZED) {
				isFactorized = true;
			} else if (validation.getName() == ValidationName.CHECK_NO_COMMON_FACTOR) {
				allowCommonFactor = true;
			} else if (validation.getName() == ValidationName.CHECK_COMMON_DENOMINATOR) {
				allowCommonDenominator = true;
			} else if (validation.getName() == ValidationName.CHECK_RATIONALIZED) {
				allowNoRationalDenominator = true;
			} else if (validation.getName() == ValidationName.CHECK_MINIMAL_RADICANDS) {
				allowNoNiceRadicands = true;
			} else if (validation.getName() == ValidationName.CHECK_PRECISION) {
				precisionCheckbox = true;
				precisionMin = validation.getParameter(ValidationParameterName.MIN);
				precisionMax = validation.getParameter(ValidationParameterName.MAX);
				// A relative precision check is shown as significant figures, any other value as
				// decimal places.
				precisionType = validation.getParameter(ValidationParameterName.RELATIVE).equals("true") ? "significant_figures": "decimal_places";
			} else if (validation.getName() == ValidationName.CHECK_EQUIVALENT_UNITS) {
				matchUnits = true;
				allowMultiplePrefixes = validation.getParameter(ValidationParameterName.ALLOW_PREFIXES).equals("true");
			}
		}

		// sets the comparison type
		if (comparisonName == ComparisonName.LITERALLY_EQUAL) {
			validationOptions.setLiterallyEqual();
			// Three list modes: both true gives order and repetition, repetition alone gives
			// repetition, and every other case, including order true with repetition false, gives
			// unrestricted lists.
			if (orderMatters && repetitionMatters) {
				validationOptions.setOrderAndRepetitionMatters();
			} else if (repetitionMatters) {
				validationOptions.setRepetitionMatters();
			} else {
				validationOptions.setUnrestrictedLists();
			}
			validationOptions.setMatchCase(matchCases);
			validationOptions.setMatchSpaces(matchSpaces);

		} else if (comparisonName == ComparisonName.MATHEMATICALLY_EQUAL) {
			validationOptions.setMathematicallyEqual();
			if (orderMatters && repetitionMatters) {
				validationOptions.setOrderAndRepetitionMatters();
			} else if (repetitionMatters) {
				validationOptions.setRepetitionMatters();
			} else {
				validationOptions.setUnrestrictedLists();
			}
		} else if (comparisonName == ComparisonName.EQUIVALENT_EQUATIONS) {
			validationOptions.setEquivalentEquations();
		} else if (comparisonName == ComparisonName.ANY_ANSWER) {
			validationOptions.setAnyAnswer();
		} else if (comparisonName == ComparisonName.GRADING_FUNCTION) {
			validationOptions.setCustomGradingFunction();
			validationOptions.setArgumentsUnevaluated(argumentsUnevaluated);
		}

		// Set the grading function list, whether it's used or not.
		validationOptions.setGradingFunctions(variableOptions.getFunctionNames(), functionName);

		// Nice-form, unit, notation, precision and tolerance controls are only written for math
		// syntax; for other syntaxes they keep their previous state.
		if (syntaxName == SyntaxName.MATH) {
			// sets nice form settings
			validationOptions.setSimplified(isSimplified);
			validationOptions.setExpanded(isExpanded);
			validationOptions.setFactorized(isFactorized);
			validationOptions.setCommonFactor(allowCommonFactor);
			validationOptions.setCommonDenominator(allowCommonDenominator);
			validationOptions.setRationalized(allowNoRationalDenominator);
			validationOptions.setMinimalRadicands(allowNoNiceRadicands);
			//sets matching units settings
			validationOptions.setMatchingUnit(matchUnits);
			validationOptions.setAllowAllPrefixes(allowMultiplePrefixes);

			// Notation, precision and tolerance only apply when symbolic answers are not allowed.
			if (!allowsSymbolicAnswer) {
				// sets symbolic answer settings
				validationOptions.setSymbolicAnswer(false);
				if (notationCheck.equals("check_scientific_notation")) {
					validationOptions.setScientificNotation();
				} else if (notationCheck.equals("check_decimal_notation")) {
					validationOptions.setDecimalNotation();
				} else {
					validationOptions.setAnyNotation();
				}
				validationOptions.setPrecisionEnabled(precisionCheckbox);
				if (precisionCheckbox) {
					validationOptions.setPrecisionMinimum(precisionMin);
					validationOptions.setPrecisionMaximum(precisionMax);
					validationOptions.setPrecisionType(precisionType);
				}

				// Matching digits take priority over an error margin. A tolerance of "0" means an
				// exact answer; when both values are "false" no tolerance control is changed.
				if (!toleranceDigits.equals("false")) {
					validationOptions.setMatchingDigits();
					validationOptions.setMatchingDigitsType(relativeTolerance ? "significant_figures": "decimal_places");
					validationOptions.setMatchingDigitsValue(toleranceDigits);
				} else if (!tolerance.equals("false")) {
					if (!tolerance.equals("0")) {
						validationOptions.setErrorMargin();
						validationOptions.setErrorMarginType(relativeTolerance ? "percent_error": "absolute_error");
						// A relative tolerance is shown as a percentage: "0.5" parses and
						// multiplies to 50.0, displayed as "50.0"; an absolute tolerance is shown
						// as stored.
						validationOptions.setErrorMarginValue(relativeTolerance ? "" + Std.parseFloat(tolerance) * 100.0 : tolerance);
					} else {
						validationOptions.setExactAnswer();
					}
				}
			} else {
				validationOptions.setSymbolicAnswer(true);
			}
		}

		updateLayout(context, QUIZZES_STUDIO_VALIDATION_OPTIONS_TOOLBAR_TITLE, QUIZZES_STUDIO_VALIDATION_OPTIONS_HELP_URL, QUIZZES_STUDIO_VALIDATION_OPTIONS_ID);
		validationOptions.updateVisibility(context);
	}
	
	/**
	 * Does not go through updateLayout: the toolbar is forced visible with the input options title
	 * and help key, the bottom bar is always visible, and the grid-area variable is left
	 * untouched.
	 */
	private void updateGraphInputOptions(QuizzesStudioContext context) {
		quizzesStudioToolbar.updateToolbarVisibility(
				studioController.t(QUIZZES_STUDIO_INPUT_OPTIONS_TOOLBAR_TITLE), true, 
				studioController.t(QUIZZES_STUDIO_INPUT_OPTIONS_HELP_URL));
		quizzesStudioBottomBar.updateVisibility(context, true);
		
		graphInputOptions.updateVisibility(context);
	}
	
	/**
	 * Content is refreshed before the layout. The help key passed here is the input options one,
	 * not a graph-specific one.
	 */
	private void updateGraphValidationOptions(QuizzesStudioContext context) {
		graphValidationOptions.updateContent(context);

		updateLayout(context, QUIZZES_STUDIO_GRAPH_VALIDATION_OPTIONS_TITLE, QUIZZES_STUDIO_INPUT_OPTIONS_HELP_URL, QUIZZES_STUDIO_GRAPH_VALIDATION_OPTIONS_ID);
	}

	/**
	 * Updates the Variable and Functions activity content.
	 * @param context
	 */
	private void updateVariablesFunctions(QuizzesStudioContext context) {
		// Layout first, then the question's algorithm is loaded into the variables activity.
		QuestionImpl questionImpl = context.getQuestionImpl();

		updateLayout(context, QUIZZES_STUDIO_VARIABLES_FUNCTIONS_TOOLBAR_TITLE, QUIZZES_STUDIO_VARIABLES_FUNCTIONS_HELP_URL, QUIZZES_STUDIO_VARIABLES_FUNCTIONS_ID);

		variableOptions.setAlgorithm(questionImpl.getAlgorithm());
		// isUseCas is queried only after the algorithm is set, and CAS output options are filled
		// only when it returns true.
		if (variableOptions.isUseCas()) {
			variableOptions.setCasOutputOptions(questionImpl, context.getSlot());
		}
	}

	/**
	 * Update the Auxiliary Initial Content activity content.
	 * @param context
	 */
	private void updateAuxiliaryInitialContent(QuizzesStudioContext context) {

		// The auxiliary activity is fed the slot's CAS session property as its algorithm.
		updateLayout(context, QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_TOOLBAR_TITLE, QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_HELP_URL, QUIZZES_STUDIO_AUXILIARY_INITIAL_CONTENT_ID);

		auxiliaryInitialContent.setAlgorithm(context.getSlot().getProperty(PropertyName.CAS_SESSION));	
	}
	
	/**
	 * Editor parameters are set before the preview is rebuilt from the question, instance, slot
	 * and answer.
	 */
	private void updateTestQuestion(QuizzesStudioContext context) {
		updateLayout(context, QUIZZES_STUDIO_TEST_QUESTION_TOOLBAR_TITLE, QUIZZES_STUDIO_TEST_QUESTION_HELP_URL, QUIZZES_STUDIO_TEST_QUESTION_ID);

		testQuestion.setMathTypeParameters(context.getGrammarUrl(), context.getMathTypeParameters());
		testQuestion.updateTestQuestion(context.getQuestionImpl(), context.getQuestionInstanceImpl(), context.getSlot(), context.getAuthorAnswer());
		testQuestion.updateVisibility();
	}
	
	private void updateQuestionSource(QuizzesStudioContext context) {
		// Don't show helpUrl button in this view
		updateLayout(context, QUIZZES_STUDIO_VIEW_SOURCE_TOOLBAR_TITLE, null, QUIZZES_STUDIO_VIEW_SOURCE_ID);
		
		// Passes the context's reserved words along with the question and slot to the source view.
		viewSource.updateQuestionSource(context.getQuestionImpl(), 
				context.getSlot(), context.getReservedWords());
	}

	@Override
	public void saveQuestion() {
		getContext().importToInputQuestion();
		performAction(new Action("authoringFieldContentChanged", null));
	}

	/**
	 * Forwards the correct answer to the test question activity.
	 */
	public void copyCorrectAnswer(String correctAnswer) {
		testQuestion.copyCorrectAnswer(correctAnswer);
	}

	/**
	 * Showing the file picker is all that happens here; the chosen file reaches the controller
	 * through its change listener.
	 */
	public void requestImportFile() {
		openFileDialog.setVisible(true);
	}

	/**
	 * Get the data of a compound answers if it's a compound answer.
	 * @param author_answer the author answer parameter from the editor box.
	 */
	private Array<String> getCompoundAnswers(AuthorAnswer author_answer) {
		Array<String> compoundAnswers = new Array<String>();
		MathContent mathContent = new MathContent();
		mathContent.set(author_answer.getValue());
		Array<String[]> statements = CompoundAnswerParser.parseCompoundAnswer(mathContent);
		
		Iterator<String[]> it = statements.iterator();
		while (it.hasNext()) {
			compoundAnswers.push(getCompoundAnswerString(it.next()));
		}
		return compoundAnswers;
	}
	
	/**
	 * Rewrites the statement array in place. Element 0 is cut just before its first "</math>"; if
	 * absent, indexOf gives -1 and substring throws. Element 1 loses its first 49 characters, so
	 * it must be at least that long.
	 */
	private String getCompoundAnswerString(String[] statement) {
		// remove math tags and random variables.
		statement[0] = statement[0].substring(0, statement[0].indexOf("</math>"));
		statement[1] = statement[1].substring(49);
		return statement[0] + statement[1];
	}

	// Show all buttons in inputOptions activity when "show all" pressed
	public void showAllConstants() {
		inputOptions.showAllConstants();
	}

	public void showAllFunctions() {
		inputOptions.showAllFunctions();
	}

	public void showAllUnits() {
		inputOptions.showAllUnits();
	}

	public void showAllUnitPrefixes() {
		inputOptions.showAllUnitPrefixes();
	}

	/**
	 * The featured variants close the dialog and switch only when the context has featured data;
	 * otherwise the dialog stays open.
	 */
	public void showFeaturedSyntaxAssertions(QuizzesStudioContext context) {
		if (context.getFeaturedParams() != null) {
			confirmOptionsDialog.close();
			inputOptions.showFeaturedSyntaxAssertions(context.getFeaturedParams());
		}
	}

	/**
	 * The show-all variants always close the relevant-options dialog before showing every option.
	 */
	public void showAllSyntaxAssertions() {
		confirmOptionsDialog.close();
		inputOptions.showAllSyntaxAssertions();
	}

	public void showFeaturedValidationAssertions(QuizzesStudioContext context) {
		if (context.getFeaturedAssertions() != null) {
			confirmOptionsDialog.close();
			validationOptions.showFeaturedValidationAssertions(context);
		}
	}

	public void showAllValidationAssertions() {
		confirmOptionsDialog.close();
		validationOptions.showAllValidationAssertions();
	}

	public void showConfirmImportDialog() {
		confirmImportDialog.open();	
	}

	public void showConfirmRelevantOptionsDialog() {
		confirmOptionsDialog.open();	
	}

	// Methods for the controller

	public void setMathTypeParameters(String initialContent, String correctAnswer, String grammar, Hash<String> mathTypeParameters) {
		home.setMathTypeParameters(initialContent, correctAnswer, grammar, mathTypeParameters);
		testQuestion.setMathTypeParameters(grammar, mathTypeParameters);
	}

	public void setPreviewCorrectAnswer(String correctAnswer, boolean correctAnswerComponentVisibility) {
		testQuestion.setPreviewCorrectAnswer(correctAnswer, correctAnswerComponentVisibility);
	}

	public void setLoadingCorrectAnswer(boolean value) {
		testQuestion.setLoadingCorrectAnswer(value);
	}

	/**
	 * The question argument is accepted but not forwarded to the test question activity.
	 */
	public void setPreviewAnswerFeedback(QuestionInstanceImpl questionInstance, QuestionImpl question, Slot slot, AuthorAnswer answer) {
		testQuestion.setPreviewAnswerFeedback(questionInstance, slot, answer);
	}
	
	public void resetPreviewAnswerFeedback(QuestionInstance questionInstance, Slot slot, AuthorAnswer answer) {
		testQuestion.resetPreviewAnswerFeedback(questionInstance, slot, answer);
	}

	/**
	 * These three forward algorithm updates, conversions and editor actions to the variables
	 * activity without touching the layout.
	 */
	public void updateAlgorithm(String algorithm) {
		variableOptions.setAlgorithm(algorithm);	
	}

	public void convertAlgorithm(String convertedAlgorithm) {
		variableOptions.convertAlgorithm(convertedAlgorithm);
	}

	public void algorithmEditorActionWithParams(String algorithmAction, Hash<Object> algorithmActionParams) {
		variableOptions.algorithmEditorActionWithParams(algorithmAction, algorithmActionParams);
	}
	
	/**
	 * Asks the host to close the Quizzes Studio window
	 */
	public void closeStudio() {
		// The close request is raised as an action for the host rather than hiding this component.
		performAction(new Action(QuizzesStudioPopupTextField.AUTHORING_FIELD_CLOSE_STUDIO_ACTION_ID, null));
	}

	/**
	 * Inline studios resize themselves; otherwise, including when no context is set yet, the host
	 * gets an action with a pixel string, e.g. 600 gives "600px".
	 */
	public void setMinHeight(int height) {
		if (getContext() != null && getContext().isInlineQuizzesStudio()) {
			this.getStyle().setMinHeight(height);
		} else {
			performAction(new Action(QUIZZES_STUDIO_MIN_HEIGHT_CHANGED_ACTION_ID, height + "px"));
		}
	}

	/**
	 * Graph tolerance and focus calls forward to the graph validation activity;
	 * updateGraphicalMaxTolerance returns its value unchanged.
	 */
	public void updateGraphElementTolerances(QuizzesStudioContext context) {
		graphValidationOptions.updateGraphElementTolerances(context);
	}

	public double updateGraphicalMaxTolerance(double value) {
		return graphValidationOptions.updateGraphicalMaxTolerance(value);
	}
	
	public void focusGraphElement(String elementId) {
		graphValidationOptions.focusGraphElement(elementId);
	}
	
	public void unfocusGraphElement(String elementId) {
		graphValidationOptions.unfocusGraphElement(elementId);
	}

	/**
	 * Cancelling means showing all options: the dialog closes, the context flag is set, and the
	 * controller refreshes the current activity.
	 */
	public void cancelShowRelevantOptions() {
		confirmOptionsDialog.close();
		getContext().setShowAllOptions(true);
		studioController.updateCurrentActivity();
	}

	/**
	 * Focus goes to whatever the home activity reports as its main focus.
	 */
	public Component getMainFocus() {
		return home.getMainFocus();
	}

	// KEY LISTENER, to detect ctrl+shift+y on one component

	/* (non-Javadoc)
	 * @see com.braberex.util.ui.interaction.KeyListener#keyPress(com.braberex.util.ui.interaction.KeyEvent)
	 */
	@Override
	public void keyPress(KeyEvent keyEvent) {

		// 89 is the key code of 'Y'
		if (89 == keyEvent.getKeyCode() && keyEvent.isCtrlLikeModifierPressed() && keyEvent.isShiftPressed()) {
			// Nothing happens when the source view is already shown; otherwise the switch is
			// raised as a "showActivity" action instead of calling showNextActivity directly.
			if (activityContainer.getCurrentActivity() != viewSource) {
				performAction(new Action("showActivity", QuizzesStudioComponent.QUIZZES_STUDIO_VIEW_SOURCE_ID));
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.braberex.util.ui.interaction.KeyListener#keyRelease(com.braberex.util.ui.interaction.KeyEvent)
	 */
	@Override
	public void keyRelease(KeyEvent keyEvent) {}

	/* (non-Javadoc)
	 * @see com.braberex.util.ui.interaction.KeyListener#keyType(com.braberex.util.ui.interaction.KeyEvent)
	 */
	@Override
	public void keyType(KeyEvent keyEvent) {}

	/**
	 * Order matters: the controller gets the context first, the history is popped back to the
	 * root, then home is refilled from the new context.
	 */
	public void setContext(QuizzesStudioContext context) {
		studioController.setContext(context);
		resetActivity();
		updateHome(context);
	}

	public QuizzesStudioContext getContext() {
		return studioController.getContext();
	}

	/**
	 * False only while the constructor is still running.
	 */
	public boolean isReady() {
		return ready;
	} 

	@Override
	public Component getComponent() {
		return this;
	}

	@Override
	public void innerContentChanged() {
		saveQuestion();
	}
	
	/**
	 * Exposes the home activity's graph input for the correct answer.
	 */
	public GraphInputComponent getCorrectAnswerGraph() {
		return home.getCorrectAnswerGraph();
	}
}
