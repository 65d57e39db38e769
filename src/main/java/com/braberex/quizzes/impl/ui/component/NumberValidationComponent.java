/*
 * Builds and manages the panel for number-answer validation options in the quizzes studio. The
 * panel has a symbolic-answer checkbox followed by tolerance, format and precision groups. The
 * constructor gives each control an Action id and registers the controller as a listener. This
 * class also listens to the symbolic checkbox and the three type dropdowns, so it can track the
 * symbolicAnswer flag and relabel the quantity fields. When symbolicAnswer is true, every value
 * setter except setSymbolicAnswer does nothing, and the visibility methods hide the option groups.
 * Visibility comes either from controller configuration keys (updateVisibility) or from assertion
 * names (showFeaturedValidationAssertions, showAllValidationAssertions).
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Divider;
import com.braberex.util.ui.component.Dropdown;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.NumberTextField;
import com.braberex.util.ui.component.RadioButton;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

/*package*/ class NumberValidationComponent extends FlowPanel implements ActionListener {

	/**
	 * Constants ending in _LABEL or _HELPER_TEXT are translation keys, always passed through
	 * controller.t before display. Constants ending in _ID become Action ids or selection group
	 * names, which actionPerformed and the controller compare against.
	 */
	private static String NUMBER_VALIDATION_ID = "numbers";
	private static String NUMBER_VALIDATION_LABEL  = "quizzes_studio_validation_options_numbers_title";
	private static String NUMBER_VALIDATION_LABEL_SYMBOLIC_ANSWER  = "quizzes_studio_validation_options_numbers_symbolic_answer_label";
	private static String NUMBER_VALIDATION_HELPER_TEXT_SYMBOLIC_ANSWER  = "quizzes_studio_validation_options_numbers_symbolic_answer_helper_text";

	/**
	 * Serves as both the checkbox name and its Action id, and actionPerformed matches on it to
	 * update symbolicAnswer.
	 */
	private static String NUMBER_VALIDATION_ID_SYMBOLIC_ANSWER = "symbolicAnswer";
	/**
	 * Names the mutually exclusive selection group that holds the exact answer, error margin and
	 * matching digits radio buttons.
	 */
	private static String NUMBER_VALIDATION_ID_TOLERANCE = "numberTolerance";
	private static String NUMBER_VALIDATION_LABEL_TOLERANCE = "quizzes_studio_validation_options_numbers_tolerance_label";
	private static String NUMBER_VALIDATION_LABEL_EXACT_ANSWER = "quizzes_studio_validation_options_numbers_tolerance_exact_answer_label";
	private static String NUMBER_VALIDATION_LABEL_ERROR_MARGIN = "quizzes_studio_validation_options_numbers_tolerance_error_margin_label";
	private static String NUMBER_VALIDATION_LABEL_MATCHING_DIGITS = "quizzes_studio_validation_options_numbers_tolerance_matching_digits_label";
	private static String NUMBER_VALIDATION_LABEL_PERCENT_ERROR = "quizzes_studio_validation_options_numbers_tolerance_error_margin_dropdown_percent_error_label";
	private static String NUMBER_VALIDATION_LABEL_ABSOLUTE_ERROR = "quizzes_studio_validation_options_numbers_tolerance_error_margin_dropdown_absolute_error_label";
	private static String NUMBER_VALIDATION_HELPER_TEXT_EXACT_ANSWER = "quizzes_studio_validation_options_numbers_tolerance_exact_answer_helper_text";
	private static String NUMBER_VALIDATION_HELPER_TEXT_ERROR_MARGIN = "quizzes_studio_validation_options_numbers_tolerance_error_margin_helper_text";
	private static String NUMBER_VALIDATION_HELPER_TEXT_MATCHING_DIGITS = "quizzes_studio_validation_options_numbers_tolerance_matching_digits_helper_text";
	private static String NUMBER_VALIDATION_ID_EXACT_ANSWER = "exactAnswer";
	private static String NUMBER_VALIDATION_ID_ERROR_MARGIN = "errorMargin";
	private static String NUMBER_VALIDATION_ID_MATCHING_DIGITS = "matchingDigits";

	/**
	 * Names the mutually exclusive selection group that holds the three notation radio buttons.
	 */
	private static String NUMBER_VALIDATION_ID_FORMAT = "numberFormat";
	private static String NUMBER_VALIDATION_LABEL_FORMAT = "quizzes_studio_validation_options_numbers_format_label";
	private static String NUMBER_VALIDATION_LABEL_SCIENTIFIC_NOTATION = "quizzes_studio_validation_options_numbers_format_scientific_notation_label";
	private static String NUMBER_VALIDATION_LABEL_DECIMAL_NOTATION = "quizzes_studio_validation_options_numbers_format_decimal_notation_label";
	private static String NUMBER_VALIDATION_LABEL_ANY_NOTATION = "quizzes_studio_validation_options_numbers_format_any_notation_label";
	private static String NUMBER_VALIDATION_HELPER_TEXT_SCIENTIFIC_NOTATION = "quizzes_studio_validation_options_numbers_format_scientific_notation_helper_text";
	private static String NUMBER_VALIDATION_HELPER_TEXT_DECIMAL_NOTATION = "quizzes_studio_validation_options_numbers_format_decimal_notation_helper_text";
	private static String NUMBER_VALIDATION_HELPER_TEXT_ANY_NOTATION = "quizzes_studio_validation_options_numbers_format_any_notation_helper_text";
	private static String NUMBER_VALIDATION_ID_SCIENTIFIC_NOTATION = "scientificNotation";
	private static String NUMBER_VALIDATION_ID_DECIMAL_NOTATION = "decimalNotation";
	private static String NUMBER_VALIDATION_ID_ANY_NOTATION = "anyNotation";

	private static String NUMBER_VALIDATION_LABEL_PRECISION = "quizzes_studio_validation_options_numbers_precision_label";
	private static String NUMBER_VALIDATION_ID_PRECISION_ENABLED = "precisionEnabled";
	private static String NUMBER_VALIDATION_LABEL_PRECISION_ENABLED = "quizzes_studio_validation_options_numbers_precision_precision_check_label";
	/**
	 * Its translated text is shown as a plain label between the minimum and maximum precision
	 * fields.
	 */
	private static String NUMBER_VALIDATION_LABEL_PRECISION_ENABLED_2 = "quizzes_studio_validation_options_numbers_precision_precision_check_label_2";
	private static String NUMBER_VALIDATION_HELPER_TEXT_PRECISION_ENABLED = "quizzes_studio_validation_options_numbers_precision_precision_check_helper_text";
	private static String NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES = "quizzes_studio_validation_options_numbers_precision_precision_check_dropdown_significant_figures_label";
	private static String NUMBER_VALIDATION_LABEL_PRECISION_DECIMAL_PLACES = "quizzes_studio_validation_options_numbers_precision_precision_check_dropdown_decimal_places_label";

	/**
	 * Style classes applied to the dropdowns and number fields that sit inline inside a radio
	 * button's or checkbox's text panel.
	 */
	private static String CLASS_QUIZZES_INLINE_DROPDOWN = "quizzesInlineDropdown";
	private static String CLASS_QUIZZES_INLINE_TEXT_FIELD = "quizzesInlineTextField";

	/**
	 * Heading added directly to this panel, above and outside the card that holds every option
	 * control.
	 */
	private Label label;

	private CheckBox symbolicAnswerCheckBox;

	private Divider divider;

	private Label toleranceLabel;

	private RadioButton exactAnswerRadioButton;

	private RadioButton errorMarginRadioButton;
	private Dropdown errorMarginTypeDropdown;
	private NumberTextField errorMarginQtyTextField;
	/**
	 * The error margin radio button's own text panel, reused so the quantity field and type
	 * dropdown appear inline beside the option text; updateVisibility and the show methods toggle
	 * it separately from the radio button.
	 */
	private FlowPanel errorMarginPanel;

	private RadioButton matchingDigitsRadioButton;
	private Dropdown matchingDigitsTypeDropdown;
	private NumberTextField matchingDigitsQtyTextField;
	private FlowPanel matchingDigitsPanel;

	private Label formatLabel;

	private RadioButton scientificNotationRadioButton;
	private RadioButton decimalNotationRadioButton;
	private RadioButton anyNotationRadioButton;

	private Label precisionLabel;

	private CheckBox precisionEnabledCheckBox;
	private NumberTextField precisionMinimumTextField;
	private NumberTextField precisionMaximumTextField;
	private Dropdown precisionTypeDropdown;
	/**
	 * The precision checkbox's text panel, which holds minimum field, separator, maximum field and
	 * type dropdown in that order.
	 */
	private FlowPanel precisionPanel;

	private QuizzesStudioController controller;

	/**
	 * One group per radio set, so selecting a button in a group deselects the others in that group
	 * only; tolerance and format choices stay independent.
	 */
	private SelectionController toleranceSelectionController;
	private SelectionController formatSelectionController;

	/**
	 * Mirrors the symbolic checkbox, but only through actionPerformed; while true it blocks the
	 * value setters and makes the visibility methods hide the option groups.
	 */
	private boolean symbolicAnswer;

	public NumberValidationComponent(QuizzesStudioController c) {

		// properties
		super(2);
		// Style class for the outer panel; the inner card gets its own class further down.
		addClass("quizzesFullSizePanel");
		// Starts false, so a new panel shows all groups and accepts values until the symbolic
		// checkbox reports a selection.
		symbolicAnswer = false;
		// The controller must be stored before any control is built, because every label and
		// helper text below is resolved through controller.t.
		this.controller = c;
		// number validation label
		label = Label.newImportantWithText(controller.t(NUMBER_VALIDATION_LABEL));
		// symbolic answer checkbox
		symbolicAnswerCheckBox = CheckBox.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_SYMBOLIC_ANSWER),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_SYMBOLIC_ANSWER),
				NUMBER_VALIDATION_ID_SYMBOLIC_ANSWER, new Action(NUMBER_VALIDATION_ID_SYMBOLIC_ANSWER, null), this);
		// Element ids set with setId give each control a fixed identifier, independent of the
		// translated text.
		symbolicAnswerCheckBox.setId("validationOptionsSymbolic");
		// The factory call above registers this class as a listener, and this line adds the
		// controller too, so the flag update here and the controller's handling both receive the
		// same checkbox event.
		symbolicAnswerCheckBox.addActionListener(controller);
		// divider
		divider = new Divider(false);
		// tolerance label
		toleranceLabel = Label.newImportantWithText(controller.t(NUMBER_VALIDATION_LABEL_TOLERANCE));
		// format label
		formatLabel = Label.newImportantWithText(controller.t(NUMBER_VALIDATION_LABEL_FORMAT));
		// precision label
		precisionLabel = Label.newImportantWithText(controller.t(NUMBER_VALIDATION_LABEL_PRECISION));
		// selection controller
		toleranceSelectionController = SelectionController.newMutuallyExclusive(NUMBER_VALIDATION_ID_TOLERANCE);
		// exact answer
		exactAnswerRadioButton = RadioButton.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_EXACT_ANSWER),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_EXACT_ANSWER),
				NUMBER_VALIDATION_ID_EXACT_ANSWER, new Action(NUMBER_VALIDATION_ID_EXACT_ANSWER, null), controller);
		exactAnswerRadioButton.setId("validationOptionsExactAnswer");
		// Within the tolerance group only errorMarginRadioButton is added with true; within the
		// format group only anyNotationRadioButton is.
		toleranceSelectionController.addSelectable(exactAnswerRadioButton, false);
		// error margin
		// error margin quantity text field
		errorMarginQtyTextField = NumberTextField.newWithLabel(controller.t(NUMBER_VALIDATION_LABEL_PERCENT_ERROR));
		errorMarginQtyTextField.addClass(CLASS_QUIZZES_INLINE_TEXT_FIELD);
		// Default quantity 0.1, shown under the percent error label, which matches the dropdown's
		// preselected percent error value.
		errorMarginQtyTextField.setValue("0.1");
		// "errorMarginQty" is not matched in actionPerformed, so only the controller reacts to
		// edits in this field.
		errorMarginQtyTextField.setChangeAction(new Action("errorMarginQty", null));
		errorMarginQtyTextField.addActionListener(controller);
		// error margin type dropdown
		errorMarginTypeDropdown = new Dropdown();
		errorMarginTypeDropdown.addClass(CLASS_QUIZZES_INLINE_DROPDOWN);
		errorMarginTypeDropdown.addValue("errorMarginPercentError", controller.t(NUMBER_VALIDATION_LABEL_PERCENT_ERROR));
		errorMarginTypeDropdown.addValue("errorMarginAbsoluteError", controller.t(NUMBER_VALIDATION_LABEL_ABSOLUTE_ERROR));
		// Preselects percent error so the field label set above agrees with the dropdown from the
		// start.
		errorMarginTypeDropdown.pickValue("errorMarginPercentError");
		errorMarginTypeDropdown.setChangeValueAction(new Action("errorMarginType", null));
		errorMarginTypeDropdown.addActionListener(controller);
		// Two listeners: the controller receives the changed value, and this class relabels
		// errorMarginQtyTextField to match the chosen error type.
		errorMarginTypeDropdown.addActionListener(this);
		// error margin radio button
		errorMarginRadioButton = RadioButton.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_ERROR_MARGIN),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_ERROR_MARGIN), NUMBER_VALIDATION_ID_ERROR_MARGIN, new Action(
						NUMBER_VALIDATION_ID_ERROR_MARGIN, null), controller);
		errorMarginRadioButton.setId("validationOptionsErrorMarginRadio");
		// Placing the error margin inputs in the radio's text panel keeps them visually tied to
		// that option; the panel reference is kept so it can be shown or hidden alone.
		toleranceSelectionController.addSelectable(errorMarginRadioButton, true);
		errorMarginPanel = errorMarginRadioButton.getTextPanel();
		errorMarginPanel.setId("validationOptionsErrorMargin");
		errorMarginPanel.addComponent(errorMarginQtyTextField);
		errorMarginPanel.addComponent(errorMarginTypeDropdown);
		// matching digits text field
		matchingDigitsQtyTextField = NumberTextField.newWithLabel(
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
		matchingDigitsQtyTextField.addClass(CLASS_QUIZZES_INLINE_TEXT_FIELD);
		// Default of 3, under the significant figures label that matches the dropdown's
		// preselected value below.
		matchingDigitsQtyTextField.setValue("3");
		matchingDigitsQtyTextField.setChangeAction(new Action("matchingDigitsQty", null));
		matchingDigitsQtyTextField.addActionListener(controller);
		// matching digits dropdown
		matchingDigitsTypeDropdown = new Dropdown();
		matchingDigitsTypeDropdown.addClass(CLASS_QUIZZES_INLINE_DROPDOWN);
		matchingDigitsTypeDropdown.addValue("matchingDigitsSignificantFigures",
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
		matchingDigitsTypeDropdown.addValue("matchingDigitsDecimalPlaces",
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_DECIMAL_PLACES));
		matchingDigitsTypeDropdown.pickValue("matchingDigitsSignificantFigures");
		matchingDigitsTypeDropdown.setChangeValueAction(new Action("matchingDigitsType", null));
		matchingDigitsTypeDropdown.addActionListener(controller);
		// As with the error margin dropdown, the controller gets the value and this class updates
		// the quantity field label.
		matchingDigitsTypeDropdown.addActionListener(this);
		// matching digits radio button
		matchingDigitsRadioButton = RadioButton.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_MATCHING_DIGITS),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_MATCHING_DIGITS), NUMBER_VALIDATION_ID_MATCHING_DIGITS, new Action(
						NUMBER_VALIDATION_ID_MATCHING_DIGITS, null), controller);
		matchingDigitsRadioButton.setId("validationOptionsMatchingDigitsRadio");
		// Added with false; errorMarginRadioButton is the only tolerance option added with true.
		toleranceSelectionController.addSelectable(matchingDigitsRadioButton, false);
		matchingDigitsPanel = matchingDigitsRadioButton.getTextPanel();
		matchingDigitsPanel.setId("validationOptionsMatchingDigits");
		matchingDigitsPanel.addComponent(matchingDigitsQtyTextField);
		matchingDigitsPanel.addComponent(matchingDigitsTypeDropdown);
		// format
		formatSelectionController = SelectionController.newMutuallyExclusive(NUMBER_VALIDATION_ID_FORMAT);
		// scientific notation radio button
		scientificNotationRadioButton = RadioButton.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_SCIENTIFIC_NOTATION),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_SCIENTIFIC_NOTATION), NUMBER_VALIDATION_ID_SCIENTIFIC_NOTATION, new Action(
						NUMBER_VALIDATION_ID_SCIENTIFIC_NOTATION, null), controller);
		scientificNotationRadioButton.setId("validationOptionsScientificNotation");
		// Renders the sample number 6.02·10^23 and places it inside the scientific notation
		// option's helper text.
		MathLabel scientificNotationExample = MathLabel.newWithText("<math xmlns=\"http://www.w3.org/1998/Math/MathML\"><mn>6</mn><mo>.</mo><mn>02</mn><mo>&#xB7;</mo><msup><mn>10</mn><mn>23</mn></msup></math>");
		// Gives the example a 2-unit border on one side only; the other three sides are set to 0.
		scientificNotationExample.getStyle().setBorderSize(0, 0, 2, 0);
		scientificNotationRadioButton.getHelperTextPanel().addComponent(scientificNotationExample);
		formatSelectionController.addSelectable(scientificNotationRadioButton, false);
		// decimal notation radio button
		decimalNotationRadioButton = RadioButton.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_DECIMAL_NOTATION),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_DECIMAL_NOTATION), NUMBER_VALIDATION_ID_DECIMAL_NOTATION, new Action(
						NUMBER_VALIDATION_ID_DECIMAL_NOTATION, null), controller);
		decimalNotationRadioButton.setId("validationOptionsDecimalNotation");
		formatSelectionController.addSelectable(decimalNotationRadioButton, false);
		// any notation radio button
		anyNotationRadioButton = RadioButton.newWithHelperText(
				controller.t(NUMBER_VALIDATION_LABEL_ANY_NOTATION),
				controller.t(NUMBER_VALIDATION_HELPER_TEXT_ANY_NOTATION), NUMBER_VALIDATION_ID_ANY_NOTATION, new Action(
						NUMBER_VALIDATION_ID_ANY_NOTATION, null), controller);
		anyNotationRadioButton.setId("validationOptionsAnyNotation");
		// anyNotationRadioButton is the only format option added with true.
		formatSelectionController.addSelectable(anyNotationRadioButton, true);
		// precision
		// minimum precision text field
		precisionMinimumTextField = NumberTextField.newWithLabel(
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
		precisionMinimumTextField.addClass(CLASS_QUIZZES_INLINE_TEXT_FIELD);
		// Unlike the tolerance fields, the minimum and maximum precision fields get no initial
		// value here; setPrecisionMinimum and setPrecisionMaximum supply one.
		precisionMinimumTextField.setChangeAction(new Action("precisionMinimum", null));
		precisionMinimumTextField.addActionListener(controller);
		// maximum precision text field
		Label precisionSeparator = Label.newWithText(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_ENABLED_2));
		precisionMaximumTextField = NumberTextField.newWithLabel(
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
		precisionMaximumTextField.addClass(CLASS_QUIZZES_INLINE_TEXT_FIELD);
		precisionMaximumTextField.setChangeAction(new Action("precisionMaximum", null));
		precisionMaximumTextField.addActionListener(controller);
		// precision dropdown
		precisionTypeDropdown = new Dropdown();
		precisionTypeDropdown.addClass(CLASS_QUIZZES_INLINE_DROPDOWN);
		precisionTypeDropdown.addValue("precisionSignificantFigures",
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
		precisionTypeDropdown.addValue("precisionDecimalPlaces",
				controller.t(NUMBER_VALIDATION_LABEL_PRECISION_DECIMAL_PLACES));
		// Preselects significant figures, matching the label already given to both precision
		// fields.
		precisionTypeDropdown.pickValue("precisionSignificantFigures");
		precisionTypeDropdown.setChangeValueAction(new Action("precisionType", null));
		precisionTypeDropdown.addActionListener(controller);
		precisionTypeDropdown.addActionListener(this);
		// precision check box
		precisionEnabledCheckBox = CheckBox.newWithHelperText(controller.t(
				NUMBER_VALIDATION_LABEL_PRECISION_ENABLED), controller.t(
				NUMBER_VALIDATION_HELPER_TEXT_PRECISION_ENABLED), NUMBER_VALIDATION_ID_PRECISION_ENABLED, new Action(
				NUMBER_VALIDATION_ID_PRECISION_ENABLED, null), controller);
		precisionEnabledCheckBox.setId("validationOptionsPrecisionCheck");
		// The checkbox's text panel holds the whole range row, so the row sits inline with the
		// checkbox label.
		precisionPanel = precisionEnabledCheckBox.getTextPanel();
		precisionPanel.setId("validationOptionsPrecision");
		precisionPanel.addComponent(precisionMinimumTextField);
		precisionPanel.addComponent(precisionSeparator);
		precisionPanel.addComponent(precisionMaximumTextField);
		precisionPanel.addComponent(precisionTypeDropdown);

		// panel
		FlowPanel panel = new FlowPanel(2);
		panel.addClass("panelCard");
		panel.addComponent(symbolicAnswerCheckBox);
		panel.addComponent(divider);
		panel.addComponent(toleranceLabel);
		panel.addComponent(exactAnswerRadioButton);
		panel.addComponent(errorMarginRadioButton);
		panel.addComponent(matchingDigitsRadioButton);
		panel.addComponent(formatLabel);
		panel.addComponent(scientificNotationRadioButton);
		panel.addComponent(decimalNotationRadioButton);
		panel.addComponent(anyNotationRadioButton);
		panel.addComponent(precisionLabel);
		panel.addComponent(precisionEnabledCheckBox);
		addComponent(label);
		addComponent(panel);

	}

	/**
	 * Reads configuration keys from the controller, one key per group, with the panel and the
	 * symbolic checkbox always following their own keys. When symbolicAnswer is true, every group
	 * is hidden no matter what the tolerance, format and precision keys say.
	 */
	public void updateVisibility() {
		setVisible(controller.getConfigurationKey("validationOptions/numbers"));
		symbolicAnswerCheckBox.setVisible(controller.getConfigurationKey("validationOptions/numbers/symbolicAnswer"));
		if (!symbolicAnswer) {
			// The divider separates the symbolic checkbox from the groups below it, so it follows
			// the symbolicAnswer key rather than a key of its own.
			divider.setVisible(controller.getConfigurationKey("validationOptions/numbers/symbolicAnswer"));
			toleranceLabel.setVisible(controller.getConfigurationKey("validationOptions/numbers/tolerance"));
			exactAnswerRadioButton.setVisible(controller.getConfigurationKey("validationOptions/numbers/tolerance"));
			errorMarginRadioButton.setVisible(controller.getConfigurationKey("validationOptions/numbers/tolerance"));
			errorMarginPanel.setVisible(controller.getConfigurationKey("validationOptions/numbers/tolerance"));
			matchingDigitsRadioButton.setVisible(controller.getConfigurationKey("validationOptions/numbers/tolerance"));
			matchingDigitsPanel.setVisible(controller.getConfigurationKey("validationOptions/numbers/tolerance"));
			formatLabel.setVisible(controller.getConfigurationKey("validationOptions/numbers/format"));
			scientificNotationRadioButton.setVisible(controller.getConfigurationKey("validationOptions/numbers/format"));
			decimalNotationRadioButton.setVisible(controller.getConfigurationKey("validationOptions/numbers/format"));
			anyNotationRadioButton.setVisible(controller.getConfigurationKey("validationOptions/numbers/format"));
			precisionLabel.setVisible(controller.getConfigurationKey("validationOptions/numbers/precision"));
			precisionEnabledCheckBox.setVisible(controller.getConfigurationKey("validationOptions/numbers/precision"));
			precisionPanel.setVisible(controller.getConfigurationKey("validationOptions/numbers/precision"));
		} else {
			// Symbolic mode hides everything below the checkbox; the checkbox itself stays
			// governed by its configuration key above.
			divider.setVisible(false);
			toleranceLabel.setVisible(false);
			exactAnswerRadioButton.setVisible(false);
			errorMarginRadioButton.setVisible(false);
			errorMarginPanel.setVisible(false);
			matchingDigitsRadioButton.setVisible(false);
			matchingDigitsPanel.setVisible(false);
			formatLabel.setVisible(false);
			scientificNotationRadioButton.setVisible(false);
			decimalNotationRadioButton.setVisible(false);
			anyNotationRadioButton.setVisible(false);
			precisionLabel.setVisible(false);
			precisionEnabledCheckBox.setVisible(false);
			precisionPanel.setVisible(false);
		}
		
	}

	/**
	 * Handles events only from the controls that registered this class: the symbolic checkbox and
	 * the three type dropdowns. It updates symbolicAnswer or relabels fields, and it does not
	 * change visibility itself.
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		// data
		Component source = event.getSource();
		// The Action id tells which control fired; the command is read here but, for dropdowns,
		// replaced by the dropdown's current value.
		Action action = event.getAction();
		String id = action.getId();
		String value = action.getCommand();
		// action
		if (NUMBER_VALIDATION_ID_SYMBOLIC_ANSWER.equals(id)) {
			// Copies the checkbox state into the flag. Later setter calls and the next visibility
			// refresh depend on it.
			if (((CheckBox) source).isSelected())
				symbolicAnswer = true;
			else
				symbolicAnswer = false;
		} else if ("errorMarginType".equals(id)) {
			// Example: picking "errorMarginAbsoluteError" relabels the quantity field with the
			// absolute error text. Any other value leaves the label unchanged, and changeState
			// still runs.
			value = ((Dropdown) source).getValue();
			if (value.equals("errorMarginPercentError")) {
				errorMarginQtyTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PERCENT_ERROR));
			} else if (value.equals("errorMarginAbsoluteError")) {
				errorMarginQtyTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_ABSOLUTE_ERROR));
			}
			// changeState is called after the label branch, whichever branch was taken.
			errorMarginQtyTextField.changeState();
		} else if ("matchingDigitsType".equals(id)) {
			value = ((Dropdown) source).getValue();
			if (value.equals("matchingDigitsSignificantFigures")) {
				matchingDigitsQtyTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
			} else if (value.equals("matchingDigitsDecimalPlaces")) {
				matchingDigitsQtyTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_DECIMAL_PLACES));
			}
			matchingDigitsQtyTextField.changeState();
		} else if ("precisionType".equals(id)) {
			// Both range fields share one unit, so both labels change together to significant
			// figures or decimal places.
			value = ((Dropdown) source).getValue();
			if (value.equals("precisionSignificantFigures")) {
				precisionMinimumTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
				precisionMaximumTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_SIGNIFICANT_FIGURES));
			} else if (value.equals("precisionDecimalPlaces")) {
				precisionMinimumTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_DECIMAL_PLACES));
				precisionMaximumTextField.setLabel(controller.t(NUMBER_VALIDATION_LABEL_PRECISION_DECIMAL_PLACES));
			}
			precisionMinimumTextField.changeState();
			precisionMaximumTextField.changeState();
		}
	}

	/**
	 * Each of the following setters does nothing while symbolicAnswer is true, so values pushed in
	 * symbolic mode are silently dropped.
	 */
	public void setScientificNotation() {
		if (!symbolicAnswer)
			scientificNotationRadioButton.setSelected(true);
	}

	public void setDecimalNotation() {
		if (!symbolicAnswer)
			decimalNotationRadioButton.setSelected(true);
	}

	public void setAnyNotation() {
		if (!symbolicAnswer)
			anyNotationRadioButton.setSelected(true);
	}

	public void setMatchingDigits() {
		if (!symbolicAnswer)
			matchingDigitsRadioButton.setSelected(true);
	}

	public void setErrorMargin() {
		if (!symbolicAnswer)
			errorMarginRadioButton.setSelected(true);
	}

	public void setExactAnswer() {
		if (!symbolicAnswer)
			exactAnswerRadioButton.setSelected(true);
	}

	/**
	 * Maps external names to dropdown value ids: "percent_error" maps to errorMarginPercentError,
	 * and "absolute_error" maps to errorMarginAbsoluteError. Any other string is ignored, and a
	 * null type throws NullPointerException at equals.
	 */
	public void setErrorMarginType(String type) {
		if (!symbolicAnswer) {
			if (type.equals("percent_error")) {
				errorMarginTypeDropdown.pickValue("errorMarginPercentError");
			} else if (type.equals("absolute_error")) {
				errorMarginTypeDropdown.pickValue("errorMarginAbsoluteError");
			}
		}
	}

	/**
	 * Passes the string straight to the field without parsing or range checks.
	 */
	public void setErrorMarginValue(String value) {
		if (!symbolicAnswer)
			errorMarginQtyTextField.setValue(value);
	}

	/**
	 * "significant_figures" and "decimal_places" are the only accepted names. Others are ignored,
	 * and null throws at equals.
	 */
	public void setMatchingDigitsType(String type) {
		if (!symbolicAnswer) {
			if (type.equals("significant_figures")) {
				matchingDigitsTypeDropdown.pickValue("matchingDigitsSignificantFigures");
			} else if (type.equals("decimal_places")) {
				matchingDigitsTypeDropdown.pickValue("matchingDigitsDecimalPlaces");
			}
		}
	}

	public void setMatchingDigitsValue(String value) {
		if (!symbolicAnswer)
			matchingDigitsQtyTextField.setValue(value);
	}

	public void setPrecisionMinimum(String value) {
		if (!symbolicAnswer)
			precisionMinimumTextField.setValue(value);
	}

	public void setPrecisionMaximum(String value) {
		if (!symbolicAnswer)
			precisionMaximumTextField.setValue(value);
	}

	/**
	 * Uses the same name mapping as setMatchingDigitsType, but targets the precision dropdown's
	 * value ids.
	 */
	public void setPrecisionType(String type) {
		if (!symbolicAnswer) {
			if (type.equals("significant_figures")) {
				precisionTypeDropdown.pickValue("precisionSignificantFigures");
			} else if (type.equals("decimal_places")) {
				precisionTypeDropdown.pickValue("precisionDecimalPlaces");
			}
		}
	}

	/**
	 * Sets the checkbox state only; visibility of the precision row is handled separately by the
	 * visibility methods.
	 */
	public void setPrecisionEnabled(boolean enabled) {
		if (!symbolicAnswer)
			precisionEnabledCheckBox.setSelected(enabled);
	}

	/**
	 * The only setter without the symbolicAnswer guard. It sets the checkbox directly and does not
	 * assign the flag, which is changed only in actionPerformed.
	 */
	public void setSymbolicAnswer(boolean selected) {
		symbolicAnswerCheckBox.setSelected(selected);

	}

	/**
	 * Shows only the groups the given assertion names call for. Example: with only
	 * "check_decimal_notation" present, the format label, decimal and any notation options are
	 * shown; the scientific option, precision row, divider and symbolic checkbox are hidden; the
	 * tolerance controls are shown.
	 */
	public void showFeaturedValidationAssertions(Array<String> assertions) {
		boolean symbolicAssertion = assertions.contains$("check_symbolic");
		boolean decimalNotationAssertion = assertions.contains$("check_decimal_notation");
		boolean scientificNotationAssertion = assertions.contains$("check_scientific_notation");
		boolean precisionAssertion = assertions.contains$("check_precision");

		symbolicAnswerCheckBox.setVisible(symbolicAssertion);
		// The hidden branch is taken only when the list contains "check_symbolic" and the flag is
		// set. If the flag is set but "check_symbolic" is absent, the else branch shows the
		// tolerance controls.
		if (symbolicAssertion && symbolicAnswer) {
			setVisible(symbolicAssertion);
			divider.setVisible(false);
			toleranceLabel.setVisible(false);
			exactAnswerRadioButton.setVisible(false);
			errorMarginPanel.setVisible(false);
			matchingDigitsPanel.setVisible(false);
			formatLabel.setVisible(false);
			scientificNotationRadioButton.setVisible(false);
			decimalNotationRadioButton.setVisible(false);
			anyNotationRadioButton.setVisible(false);
			precisionLabel.setVisible(false);
			precisionEnabledCheckBox.setVisible(false);
			precisionPanel.setVisible(false);
		} else {
			setVisible(true);
			// The divider appears only when the symbolic checkbox above it does.
			divider.setVisible(symbolicAssertion);
			toleranceLabel.setVisible(true);
			exactAnswerRadioButton.setVisible(true);
			errorMarginPanel.setVisible(true);
			matchingDigitsPanel.setVisible(true);
			// The format label and any notation option appear if either specific notation
			// assertion is present.
			formatLabel.setVisible(decimalNotationAssertion || scientificNotationAssertion);
			scientificNotationRadioButton.setVisible(scientificNotationAssertion);
			decimalNotationRadioButton.setVisible(decimalNotationAssertion);
			anyNotationRadioButton.setVisible(decimalNotationAssertion || scientificNotationAssertion);
			precisionLabel.setVisible(precisionAssertion);
			precisionEnabledCheckBox.setVisible(precisionAssertion);
			precisionPanel.setVisible(precisionAssertion);
		}
	}

	/**
	 * Shows the whole panel and the symbolic checkbox. When symbolicAnswer is true, the other
	 * controls keep whatever visibility they already had rather than being hidden or shown.
	 */
	public void showAllValidationAssertions() {
		setVisible(true);
		symbolicAnswerCheckBox.setVisible(true);
		if (!symbolicAnswer) {
			divider.setVisible(true);
			toleranceLabel.setVisible(true);
			exactAnswerRadioButton.setVisible(true);
			errorMarginPanel.setVisible(true);
			matchingDigitsPanel.setVisible(true);
			formatLabel.setVisible(true);
			scientificNotationRadioButton.setVisible(true);
			decimalNotationRadioButton.setVisible(true);
			anyNotationRadioButton.setVisible(true);
			precisionLabel.setVisible(true);
			precisionEnabledCheckBox.setVisible(true);
			precisionPanel.setVisible(true);
		}
	}

}
