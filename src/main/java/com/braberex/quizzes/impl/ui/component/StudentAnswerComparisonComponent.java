/*
 * Builds the panel where a quiz author chooses how a student's answer is compared with the correct
 * one. There are five mutually exclusive top-level choices, and three of them open an indented
 * sub-panel of further options. The constructor wires every widget, and actionPerformed keeps the
 * literal and mathematical list options in step and opens or closes sub-panels. The set* methods
 * load stored settings into the widgets. A syntax or show-all method resets visibility from
 * configuration, and showFeaturedValidationAssertions can then only hide more, because it ANDs
 * with the visibility it finds.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Std;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.RadioButton;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.controller.ExpansionController;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

import java.util.Iterator;

/**
 * Listens to its own radio buttons so it can mirror list choices and expand panels. Option changes
 * also reach the studio controller, which is handed to every widget factory, and the dropdown and
 * text field report to that controller directly.
 */
class StudentAnswerComparisonComponent extends FlowPanel implements ActionListener {

	/**
	 * Shared as the name of all three mutually exclusive selection groups: the top-level one and
	 * the two list-option groups.
	 */
	private static String STUDENT_ANSWER_COMPARISON_ID = "studentAnswerComparison";

	/**
	 * Every *_LABEL and *_HELPER_TEXT constant is a key passed through controller.t, whose result
	 * is the string the widget shows.
	 */
	private static String STUDENT_ANSWER_COMPARISON_LABEL = "quizzes_studio_validation_options_student_answer_comparison_title";

	private static String STUDENT_ANSWER_COMPARISON_LABEL_LITERALLY_EQUAL = "quizzes_studio_validation_options_student_answer_comparison_literally_equal_label";
	private static String STUDENT_ANSWER_COMPARISON_LABEL_MATHEMATICALLY_EQUAL = "quizzes_studio_validation_options_student_answer_comparison_mathematically_equal_label";
	private static String STUDENT_ANSWER_COMPARISON_LABEL_EQUIVALENT_EQUATIONS = "quizzes_studio_validation_options_student_answer_comparison_equivalent_equations_label";
	private static String STUDENT_ANSWER_COMPARISON_LABEL_ANY_ANSWER = "quizzes_studio_validation_options_student_answer_comparison_any_answer_label";
	private static String STUDENT_ANSWER_COMPARISON_LABEL_CUSTOM_GRADING_FUNCTION = "quizzes_studio_validation_options_student_answer_comparison_custom_grading_function_label";

	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_LITERALLY_EQUAL = "quizzes_studio_validation_options_student_answer_comparison_literally_equal_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_MATHEMATICALLY_EQUAL = "quizzes_studio_validation_options_student_answer_comparison_mathematically_equal_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_EQUIVALENT_EQUATIONS = "quizzes_studio_validation_options_student_answer_comparison_equivalent_equations_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ANY_ANSWER = "quizzes_studio_validation_options_student_answer_comparison_any_answer_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_CUSTOM_GRADING_FUNCTION = "quizzes_studio_validation_options_student_answer_comparison_custom_grading_function_helper_text";

	/**
	 * Action ids of the five top-level choices. actionPerformed branches on these ids, so renaming
	 * one here changes which branch runs.
	 */
	private static String STUDENT_ANSWER_COMPARISON_ID_LITERALLY_EQUAL = "literallyEqual";
	private static String STUDENT_ANSWER_COMPARISON_ID_MATHEMATICALLY_EQUAL = "mathematicallyEqual";
	private static String STUDENT_ANSWER_COMPARISON_ID_EQUIVALENT_EQUATIONS = "equivalentEquations";
	private static String STUDENT_ANSWER_COMPARISON_ID_ANY_ANSWER = "anyAnswer";
	private static String STUDENT_ANSWER_COMPARISON_ID_CUSTOM_GRADING_FUNCTION = "customGradingFunction";

	/**
	 * The literal and mathematical radios for this option share this label, helper text and action
	 * id, and only their setId values differ. Because they share the action id, one branch of
	 * actionPerformed serves both copies.
	 */
	private static String STUDENT_ANSWER_COMPARISON_LABEL_ORDER_AND_REPETITION_MATTERS = "quizzes_studio_validation_options_student_answer_comparison_order_and_repetition_matters_label";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ORDER_AND_REPETITION_MATTERS = "quizzes_studio_validation_options_student_answer_comparison_order_and_repetition_matters_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_ID_ORDER_AND_REPETITION_MATTERS = "orderAndRepetitionMatters";

	private static String STUDENT_ANSWER_COMPARISON_LABEL_REPETITION_MATTERS = "quizzes_studio_validation_options_student_answer_comparison_repetition_matters_label";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_REPETITION_MATTERS = "quizzes_studio_validation_options_student_answer_comparison_repetition_matters_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_ID_REPETITION_MATTERS = "repetitionMatters";

	private static String STUDENT_ANSWER_COMPARISON_LABEL_UNRESTRICTED_LISTS = "quizzes_studio_validation_options_student_answer_comparison_unrestricted_lists_label";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_UNRESTRICTED_LISTS = "quizzes_studio_validation_options_student_answer_comparison_unrestricted_lists_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_ID_UNRESTRICTED_LISTS = "unrestrictedLists";

	/**
	 * The two match checkboxes sit only in the literal panel. They start hidden, and only
	 * setTextSyntaxVisibility can show them, depending on configuration.
	 */
	private static String STUDENT_ANSWER_COMPARISON_LABEL_MATCH_LETTER_CASE = "quizzes_studio_validation_options_student_answer_comparison_match_letter_case_label";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_MATCH_LETTER_CASE = "quizzes_studio_validation_options_student_answer_comparison_match_letter_case_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_ID_MATCH_LETTER_CASE = "matchLetterCase";

	private static String STUDENT_ANSWER_COMPARISON_LABEL_MATCH_SPACES = "quizzes_studio_validation_options_student_answer_comparison_match_spaces_label";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_MATCH_SPACES = "quizzes_studio_validation_options_student_answer_comparison_match_spaces_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_ID_MATCH_SPACES = "matchSpaces";

	/**
	 * Also used as the label of the function-name text field, which stands in for the dropdown.
	 */
	private static String STUDENT_ANSWER_COMPARISON_LABEL_FUNCTION_NAME_DROPDOWN = "quizzes_studio_validation_options_student_answer_comparison_custom_grading_function_name_dropdown_label";
	/**
	 * Action id for both the dropdown and the text field, so either input reports the function
	 * name under the same id.
	 */
	private static String STUDENT_ANSWER_COMPARISON_ID_FUNCTION_NAME = "functionName";
	
	private static String STUDENT_ANSWER_COMPARISON_LABEL_DEFINE_FUNCTION_BUTTON = "quizzes_studio_validation_options_student_answer_comparison_custom_grading_function_define_function_button_label";

	private static String STUDENT_ANSWER_COMPARISON_LABEL_ARGUMENTS_UNEVALUATED = "quizzes_studio_validation_options_student_answer_comparison_keep_arguments_unevaluated_label";
	private static String STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ARGUMENTS_UNEVALUATED = "quizzes_studio_validation_options_student_answer_comparison_keep_arguments_unevaluated_helper_text";
	private static String STUDENT_ANSWER_COMPARISON_ID_ARGUMENTS_UNEVALUATED = "argumentsUnevaluated";

	private Label label;

	/**
	 * Exclusive group over the five top-level radios.
	 */
	private SelectionController selectionController;

	/**
	 * Each sub-panel has its own exclusive group for the three list options. actionPerformed and
	 * the set*Matters/setUnrestrictedLists methods keep the two groups showing the same choice.
	 */
	private SelectionController literallyEqualListsSelectionController;
	private SelectionController mathematicallyEqualListsselectionController;

	/**
	 * Each controller opens and closes one sub-panel. They are created with literal collapsed,
	 * mathematical expanded and custom collapsed.
	 */
	private ExpansionController literallyEqualExpansionController;
	private ExpansionController mathematicallyEqualExpansionController;
	private ExpansionController customGradingFunctionExpansionController;

	private RadioButton literallyEqualRadioButton;
	private RadioButton literallyEqualOrderAndRepetitionMattersRadioButton;
	private RadioButton literallyEqualRepetitionMattersRadioButton;
	private RadioButton literallyEqualUnrestrictedListsRadioButton;
	
	private CheckBox matchLetterCaseCheckBox;
	private CheckBox matchSpacesCheckBox;

	private RadioButton mathematicallyEqualRadioButton;
	private RadioButton mathematicallyEqualOrderAndRepetitionMattersRadioButton;
	private RadioButton mathematicallyEqualRepetitionMattersRadioButton;
	private RadioButton mathematicallyEqualUnrestrictedListsRadioButton;

	private RadioButton equivalentEquationsRadioButton;
	private RadioButton anyAnswerRadioButton;
	private RadioButton customGradingFunctionRadioButton;

	private CheckBox argumentsUnevaluatedCheckbox;

	/**
	 * The dropdown and the text field are alternatives, and setGradingFunctions shows exactly one
	 * of them. Until that method runs, the dropdown is hidden and the text field is shown.
	 */
	private Dropdown functionNameDropdown;
	private TextField functionNameTextField;
	private QuizzesStudioController controller;

	/**
	 * Each container holds a top-level radio together with its sub-panel, so a visibility method
	 * can hide both in one call.
	 */
	private FlowPanel literallyEqualContainer;
	private FlowPanel mathematicallyEqualContainer;
	private FlowPanel customGradingFunctionContainer;

	public StudentAnswerComparisonComponent(QuizzesStudioController controller) {
		super(2);
		addClass("quizzesFullSizePanel");

		this.controller = controller;

	  // The label must exist before the final addComponent calls, which put it above the radio
	  // card.
	  label = Label.newImportantWithText(this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL));

		// The list-option groups are created before their radios, because each radio is registered
		// with its group as soon as it is built.
		literallyEqualListsSelectionController = SelectionController.newMutuallyExclusive(STUDENT_ANSWER_COMPARISON_ID);
		mathematicallyEqualListsselectionController = SelectionController.newMutuallyExclusive(STUDENT_ANSWER_COMPARISON_ID);
		
		// Literally equal inner panel
		FlowPanel literallyEqualPanel = new FlowPanel(2);
		literallyEqualPanel.setIndentationLevel(2);

		// Order and repetition matters
		literallyEqualOrderAndRepetitionMattersRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_ORDER_AND_REPETITION_MATTERS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ORDER_AND_REPETITION_MATTERS),
				STUDENT_ANSWER_COMPARISON_ID_ORDER_AND_REPETITION_MATTERS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_ORDER_AND_REPETITION_MATTERS, null),
				this.controller);
		literallyEqualOrderAndRepetitionMattersRadioButton.setId("validationOptionsLiterallyEqualOrderAndRepetitionMatters");
		// The second argument is false for every entry of this group except unrestricted lists.
		literallyEqualListsSelectionController.addSelectable(literallyEqualOrderAndRepetitionMattersRadioButton, false);
		literallyEqualPanel.addComponent(literallyEqualOrderAndRepetitionMattersRadioButton);
		// Registering this component lets a choice here be copied to the matching radio in the
		// mathematical panel.
		literallyEqualOrderAndRepetitionMattersRadioButton.addActionListener(this);

		// Repetition matters
		literallyEqualRepetitionMattersRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_REPETITION_MATTERS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_REPETITION_MATTERS),
				STUDENT_ANSWER_COMPARISON_ID_REPETITION_MATTERS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_REPETITION_MATTERS, null),
				this.controller);
		literallyEqualRepetitionMattersRadioButton.setId("validationOptionsLiterallyEqualRepetitionMatters");
		literallyEqualListsSelectionController.addSelectable(literallyEqualRepetitionMattersRadioButton, false);
		literallyEqualPanel.addComponent(literallyEqualRepetitionMattersRadioButton);
		literallyEqualRepetitionMattersRadioButton.addActionListener(this);

		// Unrestricted lists
		literallyEqualUnrestrictedListsRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_UNRESTRICTED_LISTS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_UNRESTRICTED_LISTS),
				STUDENT_ANSWER_COMPARISON_ID_UNRESTRICTED_LISTS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_UNRESTRICTED_LISTS, null),
				this.controller);
		literallyEqualUnrestrictedListsRadioButton.setId("validationOptionsLiterallyEqualUnrestrictedLists");
		// Unrestricted lists is the only entry of this group added with true. The mathematical
		// group does the same below.
		literallyEqualListsSelectionController.addSelectable(literallyEqualUnrestrictedListsRadioButton, true);
		literallyEqualPanel.addComponent(literallyEqualUnrestrictedListsRadioButton);
		literallyEqualUnrestrictedListsRadioButton.addActionListener(this);
		
		// MatchLetterCase
		matchLetterCaseCheckBox =
			  	CheckBox.newWithHelperText(
				  this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_MATCH_LETTER_CASE),
				  this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_MATCH_LETTER_CASE),
				  STUDENT_ANSWER_COMPARISON_ID_MATCH_LETTER_CASE,
				  new Action(STUDENT_ANSWER_COMPARISON_ID_MATCH_LETTER_CASE, null),
				  this.controller);
			  matchLetterCaseCheckBox.setId("validationOptionsLiterallyEqualMatchLetterCase");
			  literallyEqualPanel.addComponent(matchLetterCaseCheckBox);
			  matchLetterCaseCheckBox.addActionListener(this);
		  	// Hidden right after creation. Only setTextSyntaxVisibility turns it on, and
		  	// setEquationSyntaxVisibility turns it off again.
		  	matchLetterCaseCheckBox.setVisible(false);

		// MatchSpaces
		matchSpacesCheckBox =
			  	CheckBox.newWithHelperText(
				  this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_MATCH_SPACES),
				  this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_MATCH_SPACES),
				  STUDENT_ANSWER_COMPARISON_ID_MATCH_SPACES,
				  new Action(STUDENT_ANSWER_COMPARISON_ID_MATCH_SPACES, null),
				  this.controller);
			  matchSpacesCheckBox.setId("validationOptionsLiterallyEqualMatchSpaces");
			  literallyEqualPanel.addComponent(matchSpacesCheckBox);
			  matchSpacesCheckBox.addActionListener(this);
		  	matchSpacesCheckBox.setVisible(false);

		// Mathematically equal inner panel
		FlowPanel mathematicallyEqualPanel = new FlowPanel(2);
		mathematicallyEqualPanel.setIndentationLevel(2);

		// Order and repetition matters
		mathematicallyEqualOrderAndRepetitionMattersRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_ORDER_AND_REPETITION_MATTERS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ORDER_AND_REPETITION_MATTERS),
				STUDENT_ANSWER_COMPARISON_ID_ORDER_AND_REPETITION_MATTERS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_ORDER_AND_REPETITION_MATTERS, null),
				this.controller);
		mathematicallyEqualOrderAndRepetitionMattersRadioButton.setId("validationOptionsMathematicallyEqualOrderAndRepetitionMatters");
		// Goes into the mathematical group, not the literal one. The two groups stay separate, so
		// each panel keeps one list option selected on its own.
		mathematicallyEqualListsselectionController.addSelectable(mathematicallyEqualOrderAndRepetitionMattersRadioButton, false);
		mathematicallyEqualPanel.addComponent(mathematicallyEqualOrderAndRepetitionMattersRadioButton);
		mathematicallyEqualOrderAndRepetitionMattersRadioButton.addActionListener(this);

		// Repetition matters
		mathematicallyEqualRepetitionMattersRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_REPETITION_MATTERS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_REPETITION_MATTERS),
				STUDENT_ANSWER_COMPARISON_ID_REPETITION_MATTERS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_REPETITION_MATTERS, null),
				this.controller);
		mathematicallyEqualRepetitionMattersRadioButton.setId("validationOptionsMathematicallyEqualRepetitionMatters");
		mathematicallyEqualListsselectionController.addSelectable(mathematicallyEqualRepetitionMattersRadioButton, false);
		mathematicallyEqualPanel.addComponent(mathematicallyEqualRepetitionMattersRadioButton);
		mathematicallyEqualRepetitionMattersRadioButton.addActionListener(this);

		// Unrestricted lists
		mathematicallyEqualUnrestrictedListsRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_UNRESTRICTED_LISTS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_UNRESTRICTED_LISTS),
				STUDENT_ANSWER_COMPARISON_ID_UNRESTRICTED_LISTS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_UNRESTRICTED_LISTS, null),
				this.controller);
		mathematicallyEqualUnrestrictedListsRadioButton.setId("validationOptionsMathematicallyEqualUnrestrictedLists");
		mathematicallyEqualListsselectionController.addSelectable(mathematicallyEqualUnrestrictedListsRadioButton, true);
		mathematicallyEqualPanel.addComponent(mathematicallyEqualUnrestrictedListsRadioButton);
		mathematicallyEqualUnrestrictedListsRadioButton.addActionListener(this);

		// Custom grading function options
		BorderPanel functionPanel = new BorderPanel(false);

		// Starts with a single placeholder entry under the function-name id. setGradingFunctions
		// clears it with removeAllValues before listing real names.
		functionNameDropdown = new Dropdown();
		functionNameDropdown.setId("validationOptionsCustomGradingFunctionFunctionNameDropdown");
		functionNameDropdown.addValue(
			STUDENT_ANSWER_COMPARISON_ID_FUNCTION_NAME,
			this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_FUNCTION_NAME_DROPDOWN));
		functionNameDropdown.setChangeValueAction(new Action(STUDENT_ANSWER_COMPARISON_ID_FUNCTION_NAME, null));
		// The dropdown reports to the studio controller, not to this component. The custom-grading
		// branch of actionPerformed depends on that when it re-fires this action.
		functionNameDropdown.addActionListener(controller);
		// Hidden by default. setGradingFunctions shows the dropdown only when it has known
		// function names that fit the stored one.
		functionNameDropdown.setVisible(false);

		functionNameTextField = TextField.newWithLabel(this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_FUNCTION_NAME_DROPDOWN));
		functionNameTextField.setId("validationOptionsCustomGradingFunctionFunctionNameTextField");
		functionNameTextField.setChangeAction(new Action(STUDENT_ANSWER_COMPARISON_ID_FUNCTION_NAME, null));
		// Same action id as the dropdown, so the controller receives the name the same way
		// whichever input the author uses.
		functionNameTextField.addActionListener(controller);

		// Fires an action with id showActivity and value variableOptions, rather than a
		// function-name action.
		Button defineFunctionButton =
			Button.newWithText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_DEFINE_FUNCTION_BUTTON),
				new Action("showActivity", "variableOptions"),
				this.controller);
		defineFunctionButton.addClass("quizzesButton");
		FlowPanel buttonPanel = FlowPanel.newWithChild(0, defineFunctionButton);

		functionPanel.addComponent(functionNameDropdown, 4);
		functionPanel.addComponent(functionNameTextField, 4);
		functionPanel.addComponent(buttonPanel, 3);

		// Arguments are unevaluated
		argumentsUnevaluatedCheckbox =
			CheckBox.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_ARGUMENTS_UNEVALUATED),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ARGUMENTS_UNEVALUATED),
				STUDENT_ANSWER_COMPARISON_ID_ARGUMENTS_UNEVALUATED,
				new Action(STUDENT_ANSWER_COMPARISON_ID_ARGUMENTS_UNEVALUATED, null),
				this.controller);
		// Unlike the radios, this checkbox does not add this component as a listener, because no
		// branch of actionPerformed concerns it.
		argumentsUnevaluatedCheckbox.setId("validationOptionsCustomGradingFunctionArgumentsUnevaluated");
		FlowPanel argumentsPanel = FlowPanel.newWithChild(2, argumentsUnevaluatedCheckbox);

		// Custom grading function inner panel (checkboxes and button)
		FlowPanel customGradingFunctionPanel = new FlowPanel(2);
		customGradingFunctionPanel.setIndentationLevel(2);
		customGradingFunctionPanel.addComponent(functionPanel);
		customGradingFunctionPanel.addComponent(argumentsPanel);

		// Outer panel of every radio button
		FlowPanel radioPanel = new FlowPanel(2);
		radioPanel.addClass("panelCard");

		// Created after both inner groups but uses the same group name string.
		selectionController = SelectionController.newMutuallyExclusive(STUDENT_ANSWER_COMPARISON_ID);

		// Literally equal radio button
		literallyEqualRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_LITERALLY_EQUAL),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_LITERALLY_EQUAL),
				STUDENT_ANSWER_COMPARISON_ID_LITERALLY_EQUAL,
				new Action(STUDENT_ANSWER_COMPARISON_ID_LITERALLY_EQUAL, null),
				this.controller);
		literallyEqualRadioButton.setId("validationOptionsLiterallyEqual");
		selectionController.addSelectable(literallyEqualRadioButton, false);
		literallyEqualRadioButton.addActionListener(this);

		// Mathematically equal radio button
		mathematicallyEqualRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_MATHEMATICALLY_EQUAL),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_MATHEMATICALLY_EQUAL),
				STUDENT_ANSWER_COMPARISON_ID_MATHEMATICALLY_EQUAL,
				new Action(STUDENT_ANSWER_COMPARISON_ID_MATHEMATICALLY_EQUAL, null),
				this.controller);
		mathematicallyEqualRadioButton.setId("validationOptionsMathematicallyEqual");
		// The top-level group's only true entry. Its sub-panel is also the only one created
		// expanded (see the expansion controllers below).
		selectionController.addSelectable(mathematicallyEqualRadioButton, true);
		mathematicallyEqualRadioButton.addActionListener(this);

		// Equivalent equations radio button
		equivalentEquationsRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_EQUIVALENT_EQUATIONS),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_EQUIVALENT_EQUATIONS),
				STUDENT_ANSWER_COMPARISON_ID_EQUIVALENT_EQUATIONS,
				new Action(STUDENT_ANSWER_COMPARISON_ID_EQUIVALENT_EQUATIONS, null),
				this.controller);
		equivalentEquationsRadioButton.setId("validationOptionsEquivalentEquations");
		// Equivalent equations and any answer have no sub-panel, so this component does not listen
		// to them.
		selectionController.addSelectable(equivalentEquationsRadioButton, false);

		// Any answer radio button
		anyAnswerRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_ANY_ANSWER),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_ANY_ANSWER),
				STUDENT_ANSWER_COMPARISON_ID_ANY_ANSWER,
				new Action(STUDENT_ANSWER_COMPARISON_ID_ANY_ANSWER, null),
				this.controller);
		anyAnswerRadioButton.setId("validationOptionsAnyAnswer");
		selectionController.addSelectable(anyAnswerRadioButton, false);

		// Custom grading function radio button
		customGradingFunctionRadioButton =
			RadioButton.newWithHelperText(
				this.controller.t(STUDENT_ANSWER_COMPARISON_LABEL_CUSTOM_GRADING_FUNCTION),
				this.controller.t(STUDENT_ANSWER_COMPARISON_HELPER_TEXT_CUSTOM_GRADING_FUNCTION),
				STUDENT_ANSWER_COMPARISON_ID_CUSTOM_GRADING_FUNCTION,
				new Action(STUDENT_ANSWER_COMPARISON_ID_CUSTOM_GRADING_FUNCTION, null),
				this.controller);
		customGradingFunctionRadioButton.setId("validationOptionsCustomGradingFunction");
		selectionController.addSelectable(customGradingFunctionRadioButton, false);
		customGradingFunctionRadioButton.addActionListener(this);

		// The third argument sets the starting state. Only the mathematical panel is true,
		// matching the top-level radio added with true.
		literallyEqualExpansionController = new ExpansionController(this, literallyEqualPanel, false);
		mathematicallyEqualExpansionController = new ExpansionController(this, mathematicallyEqualPanel, true);
		customGradingFunctionExpansionController = new ExpansionController(this, customGradingFunctionPanel, false);

		literallyEqualContainer = new FlowPanel(2);
		mathematicallyEqualContainer = new FlowPanel(2);
		customGradingFunctionContainer = new FlowPanel(2);

		literallyEqualContainer.addComponent(literallyEqualRadioButton);
		literallyEqualContainer.addComponent(literallyEqualPanel);

		mathematicallyEqualContainer.addComponent(mathematicallyEqualRadioButton);
		mathematicallyEqualContainer.addComponent(mathematicallyEqualPanel);

		customGradingFunctionContainer.addComponent(customGradingFunctionRadioButton);
		customGradingFunctionContainer.addComponent(customGradingFunctionPanel);

		// Display order inside the card: literal, mathematical, equivalent equations, any answer,
		// custom function.
		radioPanel.addComponent(literallyEqualContainer);
		radioPanel.addComponent(mathematicallyEqualContainer);
		radioPanel.addComponent(equivalentEquationsRadioButton);
		radioPanel.addComponent(anyAnswerRadioButton);
		radioPanel.addComponent(customGradingFunctionContainer);

		addComponent(label);
		addComponent(radioPanel);
	}

	/**
	 * Dispatches on the action id, not on the source widget. Each list-option id can therefore
	 * come from either panel, and the same code answers both.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		String id = event.getAction().getId();

		// Example: the author clicks "order and repetition matters" in the mathematical panel. The
		// source is selected, so both copies are set selected and the literal panel shows the same
		// choice when it opens.
		if (id.equals(STUDENT_ANSWER_COMPARISON_ID_ORDER_AND_REPETITION_MATTERS)) {
			boolean selected = ((RadioButton) event.getSource()).isSelected();
			literallyEqualOrderAndRepetitionMattersRadioButton.setSelected(selected);
			mathematicallyEqualOrderAndRepetitionMattersRadioButton.setSelected(selected);
		} else if (id.equals(STUDENT_ANSWER_COMPARISON_ID_REPETITION_MATTERS)) {
			boolean selected = ((RadioButton) event.getSource()).isSelected();
			literallyEqualRepetitionMattersRadioButton.setSelected(selected);
			mathematicallyEqualRepetitionMattersRadioButton.setSelected(selected);
		} else if (id.equals(STUDENT_ANSWER_COMPARISON_ID_UNRESTRICTED_LISTS)) {
			boolean selected = ((RadioButton) event.getSource()).isSelected();
			literallyEqualUnrestrictedListsRadioButton.setSelected(selected);
			mathematicallyEqualUnrestrictedListsRadioButton.setSelected(selected);
		} else if (id.equals(STUDENT_ANSWER_COMPARISON_ID_LITERALLY_EQUAL)) {
			// toggle flips the current expanded state rather than setting one from the radio. The
			// panel's starting state, chosen where its controller is built, therefore matters.
			literallyEqualExpansionController.toggle();
		} else if (id.equals(STUDENT_ANSWER_COMPARISON_ID_MATHEMATICALLY_EQUAL)) {
			mathematicallyEqualExpansionController.toggle();
		} else if (id.equals(STUDENT_ANSWER_COMPARISON_ID_CUSTOM_GRADING_FUNCTION)) {
			// The panel is toggled first. Then, if custom grading is now the selected choice, the
			// visible name input re-fires its own change action. The controller thus gets the
			// current function name at the moment custom grading is chosen, not only when the name
			// is edited.
			customGradingFunctionExpansionController.toggle();
			if (((RadioButton) event.getSource()).isSelected()) {
				// The dropdown is visible only in the list mode of setGradingFunctions. Otherwise
				// the text field holds the name.
				if (functionNameDropdown.isVisible()) {
					functionNameDropdown.performAction(functionNameDropdown.getChangeValueAction());
				} else {
					functionNameTextField.performAction(functionNameTextField.getChangeAction());
				}
			}
		}
	}

	/**
	 * The setters for the top-level choices select one radio each. The shown code does not expand
	 * or collapse the sub-panels here.
	 */
	public void setLiterallyEqual() {
		literallyEqualRadioButton.setSelected(true);
	}

	public void setMathematicallyEqual() {
		mathematicallyEqualRadioButton.setSelected(true);
	}

	public void setEquivalentEquations() {
		equivalentEquationsRadioButton.setSelected(true);
	}

	public void setAnyAnswer() {
		anyAnswerRadioButton.setSelected(true);
	}

	public void setCustomGradingFunction() {
		customGradingFunctionRadioButton.setSelected(true);
	}

	/**
	 * Sets both copies, the same way actionPerformed mirrors a click, so the literal and
	 * mathematical groups agree.
	 */
	public void setOrderAndRepetitionMatters() {
		literallyEqualOrderAndRepetitionMattersRadioButton.setSelected(true);
		mathematicallyEqualOrderAndRepetitionMattersRadioButton.setSelected(true);
	}

	public void setRepetitionMatters() {
		literallyEqualRepetitionMattersRadioButton.setSelected(true);
		mathematicallyEqualRepetitionMattersRadioButton.setSelected(true);
	}

	public void setUnrestrictedLists() {
		literallyEqualUnrestrictedListsRadioButton.setSelected(true);
		mathematicallyEqualUnrestrictedListsRadioButton.setSelected(true);
	}

	/**
	 * Chooses how the function name is entered. The dropdown is used when the list is non-empty
	 * and the stored name is either in the list or empty; otherwise the text field shows the
	 * stored name as typed.
	 */
	public void setGradingFunctions(Array<String> gradingFunctions, String gradingFunctionName) {
		// Cleared first in both branches, so stale names from an earlier call never remain in the
		// dropdown.
		functionNameDropdown.removeAllValues();

		// Examples with functions [f, g]. An empty name lists f and g and picks f. A name of g
		// picks g. A name of h switches to the text field showing h, and so does an empty list
		// with any name.
		if (gradingFunctions.length() > 0 && (gradingFunctions.contains$(gradingFunctionName) || gradingFunctionName.equals(""))) {
			functionNameTextField.setVisible(false);
			functionNameDropdown.setVisible(true);

			Iterator<String> iter = gradingFunctions.iterator();

			while (iter.hasNext()) {
				String functionName = iter.next();
				// Each name is both the value and the shown text.
				functionNameDropdown.addValue(functionName, functionName);
			}

			if (!gradingFunctionName.equals(""))
				functionNameDropdown.pickValue(gradingFunctionName);
			else {
				functionNameDropdown.pickValue(gradingFunctions.$(0));
				controller.setGradingFunctionName(gradingFunctions.$(0));
			}
			functionNameDropdown.changeState();
		} else {
			functionNameDropdown.setVisible(false);
			functionNameTextField.setVisible(true);
			// The text field receives the name unchanged, including a name that is not among the
			// known functions.
			functionNameTextField.setValue(gradingFunctionName);
		}
	}

	public void setArgumentsUnevaluated(boolean argumentsUnevaluated) {
		argumentsUnevaluatedCheckbox.setSelected(argumentsUnevaluated);
	}

	/**
	 * Resets visibility for equation syntax from configuration. Each radio and its container read
	 * the same key, so they show or hide together. It also undoes narrowing left by
	 * showFeaturedValidationAssertions or by text syntax.
	 */
	public void setEquationSyntaxVisibility() {
		setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison"));
		literallyEqualRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/literallyEqual"));
		mathematicallyEqualRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/mathematicallyEqual"));
		equivalentEquationsRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/equivalentEquations"));
		anyAnswerRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/anyAnswer"));
		customGradingFunctionRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/customGradingFunction"));
		literallyEqualContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/literallyEqual"));
		mathematicallyEqualContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/mathematicallyEqual"));
		customGradingFunctionContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/customGradingFunction"));

		// All six list options are turned back on here because text syntax hides the literal ones.
		literallyEqualOrderAndRepetitionMattersRadioButton.setVisible(true);
		literallyEqualRepetitionMattersRadioButton.setVisible(true);
		literallyEqualUnrestrictedListsRadioButton.setVisible(true);
		mathematicallyEqualOrderAndRepetitionMattersRadioButton.setVisible(true);
		mathematicallyEqualRepetitionMattersRadioButton.setVisible(true);
		mathematicallyEqualUnrestrictedListsRadioButton.setVisible(true);

		matchLetterCaseCheckBox.setVisible(false);
		matchSpacesCheckBox.setVisible(false);
	}

	/**
	 * Switches only the whole component on or off. Inner widgets keep whatever visibility they
	 * last had.
	 */
	public void setGraphicSyntaxVisibility() {
		setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison"));
	}

	/**
	 * Text syntax offers literal, any answer and custom function, each still gated by
	 * configuration. Mathematically equal and equivalent equations are hidden whatever the
	 * configuration says.
	 */
	public void setTextSyntaxVisibility() {
		setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison"));
		literallyEqualContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/literallyEqual"));
		literallyEqualRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/literallyEqual"));

		// List comparison options are hidden in text syntax
		literallyEqualOrderAndRepetitionMattersRadioButton.setVisible(false);
		literallyEqualRepetitionMattersRadioButton.setVisible(false);
		literallyEqualUnrestrictedListsRadioButton.setVisible(false);

		// Only the container is hidden here. The mathematical radio is not reset, but it sits
		// inside this container.
		mathematicallyEqualContainer.setVisible(false);
		equivalentEquationsRadioButton.setVisible(false);
		anyAnswerRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/anyAnswer"));
		customGradingFunctionContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/customGradingFunction"));

		customGradingFunctionRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/customGradingFunction"));
		matchLetterCaseCheckBox.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/matchLetterCase"));
		matchSpacesCheckBox.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/matchSpaces"));
	}

	public void setMatchCase(boolean matchCase){
		matchLetterCaseCheckBox.setSelected(matchCase);
	}

	public void setMatchSpaces(boolean matchSpaces){
		matchSpacesCheckBox.setSelected(matchSpaces);
	}

	/**
	 * True when the author's answer uses a list operator, or when the syntax parameter
	 * NO_BRACKETS_LIST equals "true". Either condition alone is enough.
	 */
	private boolean showListFeaturesOptions(QuizzesStudioContext context) {
		if (!answerContainsListOperator(context) && !context.getSlot().getSyntax().getParameter(SyntaxParameterName.NO_BRACKETS_LIST).equals("true")) {
			return false;
		}
		return true;
	}

	/**
	 * Splits the syntax parameter LIST_OPERATORS on commas and searches the author's answer text
	 * for each operator. It matches either as the start of an open="…" attribute or right after an
	 * <mo> tag.
	 */
	private boolean answerContainsListOperator(QuizzesStudioContext context) {
		String answer = context.getAuthorAnswer().getValue();
		Iterator<String> iter = (Std.split(context.getSlot().getSyntax().getParameter(SyntaxParameterName.LIST_OPERATORS), ",")).iterator();
		while (iter.hasNext()) {
			String operator = iter.next();
			// Empty entries are skipped because an empty operator would make the "<mo>" test match
			// any answer with an <mo> element. Example: with operators "[,{" an answer containing
			// <mo>{</mo> returns true.
			if (!operator.equals("") && (answer.indexOf("open=\"" + operator) != -1 || answer.indexOf("<mo>" + operator) != -1)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Narrows what the syntax or show-all method left visible. Each widget stays visible only if
	 * it already was and its assertion name is in the context's featured list. Because it never
	 * shows anything, repeated calls without a reset in between can only hide more.
	 */
	public void showFeaturedValidationAssertions(QuizzesStudioContext context) {
		Array featuredAssertions = context.getFeaturedAssertions();
		boolean featuredLiterallyEqual = featuredAssertions.contains$("equivalent_literal");
		boolean featuredMathematicallyEquals = featuredAssertions.contains$("equivalent_symbolic");
		boolean featuredEquivalentEquations = featuredAssertions.contains$("equivalent_equations");
		boolean featuredAnyAnswer = featuredAssertions.contains$("equivalent_all");
		boolean featuredCustomGradingFunction = featuredAssertions.contains$("equivalent_function");

		boolean showListFeatures = showListFeaturesOptions(context);

		// The whole component hides when none of the five assertion names is featured. It stays
		// hidden if it was already hidden.
		setVisible(isVisible() && (featuredLiterallyEqual || featuredMathematicallyEquals || featuredEquivalentEquations
				|| featuredAnyAnswer || featuredCustomGradingFunction));

		// Example: featured = [equivalent_symbolic]. Only the mathematical radio and its container
		// can stay visible, and the other four choices are hidden.
		literallyEqualRadioButton.setVisible(literallyEqualRadioButton.isVisible() && featuredLiterallyEqual);
		mathematicallyEqualRadioButton.setVisible(mathematicallyEqualRadioButton.isVisible() && featuredMathematicallyEquals);
		equivalentEquationsRadioButton.setVisible(equivalentEquationsRadioButton.isVisible() && featuredEquivalentEquations);
		anyAnswerRadioButton.setVisible(anyAnswerRadioButton.isVisible() && featuredAnyAnswer);
		customGradingFunctionRadioButton.setVisible(customGradingFunctionRadioButton.isVisible() && featuredCustomGradingFunction);

		literallyEqualContainer.setVisible(literallyEqualContainer.isVisible() && featuredLiterallyEqual);
		mathematicallyEqualContainer.setVisible(mathematicallyEqualContainer.isVisible() && featuredMathematicallyEquals);
		customGradingFunctionContainer.setVisible(customGradingFunctionContainer.isVisible() && featuredCustomGradingFunction);

		// List comparison options only when the answer can be a list
		mathematicallyEqualOrderAndRepetitionMattersRadioButton.setVisible(mathematicallyEqualOrderAndRepetitionMattersRadioButton.isVisible() && showListFeatures);
		mathematicallyEqualRepetitionMattersRadioButton.setVisible(mathematicallyEqualRepetitionMattersRadioButton.isVisible() && showListFeatures);
		mathematicallyEqualUnrestrictedListsRadioButton.setVisible(mathematicallyEqualUnrestrictedListsRadioButton.isVisible() && showListFeatures);
	}

	/**
	 * Resets the choices to configuration alone, dropping the featured-assertion filter, and shows
	 * the mathematical list options again. The literal list options and the match checkboxes keep
	 * the visibility set by the last syntax method.
	 */
	public void showAllValidationAssertions() {
		setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison"));
		literallyEqualRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/literallyEqual"));
		mathematicallyEqualRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/mathematicallyEqual"));
		equivalentEquationsRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/equivalentEquations"));
		anyAnswerRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/anyAnswer"));
		customGradingFunctionRadioButton.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/customGradingFunction"));
		literallyEqualContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/literallyEqual"));
		mathematicallyEqualContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/mathematicallyEqual"));
		customGradingFunctionContainer.setVisible(controller.getConfigurationKey("validationOptions/studentAnswerComparison/customGradingFunction"));

		mathematicallyEqualOrderAndRepetitionMattersRadioButton.setVisible(true);
		mathematicallyEqualRepetitionMattersRadioButton.setVisible(true);
		mathematicallyEqualUnrestrictedListsRadioButton.setVisible(true);

	}
}
