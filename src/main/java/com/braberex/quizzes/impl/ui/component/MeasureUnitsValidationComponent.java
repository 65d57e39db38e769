/*
 * Builds a validation-options panel with a heading and a card holding two checkboxes: one to match
 * measure units and, indented below it, one to allow other prefixes. Both checkboxes send their
 * actions to the studio controller. This panel also listens to the match-units checkbox and uses
 * an ExpansionController to toggle the indented allow-prefixes panel on each of its actions. The
 * setters push selection state into the checkboxes, and the two show methods make the whole panel
 * visible either always or only when the question's assertions include a unit check.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.controller.ExpansionController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class MeasureUnitsValidationComponent extends FlowPanel implements ActionListener {

	private static String MEASURE_UNITS_VALIDATION_ID = "measureUnits";
	/**
	 * The strings from here down are translation keys resolved through controller.t, not the text
	 * shown on screen.
	 */
	private static String MEASURE_UNITS_VALIDATION_LABEL = "quizzes_studio_validation_options_measure_units_title";
	private static String MEASURE_UNITS_VALIDATION_LABEL_MATCH_UNITS = "quizzes_studio_validation_options_measure_units_match_unit_label";
	private static String MEASURE_UNITS_VALIDATION_LABEL_ALLOW_PREFIXES = "quizzes_studio_validation_options_measure_units_allow_other_prefixes_label";
	private static String MEASURE_UNITS_VALIDATION_HELPER_TEXT_MATCH_UNITS = "quizzes_studio_validation_options_measure_units_match_unit_helper_text";
	private static String MEASURE_UNITS_VALIDATION_HELPER_TEXT_ALLOW_PREFIXES = "quizzes_studio_validation_options_measure_units_allow_other_prefixes_helper_text";
	/**
	 * Passed to the match-units checkbox both as its id argument and as its action id, and
	 * actionPerformed compares against it to recognise that checkbox.
	 */
	private static String MEASURE_UNITS_VALIDATION_ID_MATCH_UNITS = "matchUnits";
	private static String MEASURE_UNITS_VALIDATION_ID_ALLOW_PREFIXES = "allowPrefixes";

	private Label label;
	private CheckBox matchUnitsCheckBox;
	private CheckBox allowPrefixesCheckBox;
	private ExpansionController expansionController;

	public MeasureUnitsValidationComponent(QuizzesStudioController controller) {
		super(2);

		addClass("quizzesFullSizePanel");

		label = Label.newImportantWithText(controller.t(MEASURE_UNITS_VALIDATION_LABEL));

		allowPrefixesCheckBox = CheckBox.newWithHelperText(
				controller.t(MEASURE_UNITS_VALIDATION_LABEL_ALLOW_PREFIXES),
				controller.t(MEASURE_UNITS_VALIDATION_HELPER_TEXT_ALLOW_PREFIXES),
				MEASURE_UNITS_VALIDATION_ID_ALLOW_PREFIXES, new Action(MEASURE_UNITS_VALIDATION_ID_ALLOW_PREFIXES, null), controller);
		allowPrefixesCheckBox.setId("validationOptionsAllowPrefixes");

		// The allow-prefixes checkbox sits in its own panel at indentation level 2 so it reads as
		// a sub-option; this wrapper, not the checkbox itself, is what the ExpansionController
		// below toggles.
		FlowPanel allowPrefixesCheckBoxWithIndentation = FlowPanel.newWithChild(2, allowPrefixesCheckBox);
		allowPrefixesCheckBoxWithIndentation.setIndentationLevel(2);

		matchUnitsCheckBox = CheckBox.newWithHelperText(controller.t(MEASURE_UNITS_VALIDATION_LABEL_MATCH_UNITS),
				controller.t(MEASURE_UNITS_VALIDATION_HELPER_TEXT_MATCH_UNITS),
				MEASURE_UNITS_VALIDATION_ID_MATCH_UNITS, new Action(MEASURE_UNITS_VALIDATION_ID_MATCH_UNITS, null), controller);
		matchUnitsCheckBox.setId("validationOptionsMatchMeasureUnit");
		// The match-units checkbox notifies the controller and also this panel, so actionPerformed
		// can toggle the sub-option; the allow-prefixes checkbox gets no such listener.
		matchUnitsCheckBox.addActionListener(this);

		// Starts with false as its state, and each toggle flips it, so the sub-option's state
		// follows how many match-units actions have occurred rather than the checkbox's selected
		// value.
		expansionController = new ExpansionController(this, allowPrefixesCheckBoxWithIndentation, false);

		FlowPanel checkBoxFlowPanel = new FlowPanel(2);
		checkBoxFlowPanel.addClass("panelCard");
		checkBoxFlowPanel.addComponent(matchUnitsCheckBox);
		checkBoxFlowPanel.addComponent(allowPrefixesCheckBoxWithIndentation);

		addComponent(label);
		addComponent(checkBoxFlowPanel);
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		Action action = ev.getAction();
		String id = action.getId();
		// Only the match-units action toggles the sub-option; any other action id reaching this
		// listener is ignored.
		if (id.equals(MEASURE_UNITS_VALIDATION_ID_MATCH_UNITS)) {
			expansionController.toggle();
		}
	}

	public void setMatchingUnit(boolean _matchingUnit) {
		// Only the checkbox selection is set here; expansionController is not touched by this
		// method.
		matchUnitsCheckBox.setSelected(_matchingUnit);
	}

	public void setAllowAllPrefixes(boolean _allowAllPrefixes) {
		allowPrefixesCheckBox.setSelected(_allowAllPrefixes);
	}

	/**
	 * Shows the panel when representation holds any of check_unit, check_unit_literal or
	 * check_equivalent_units, and hides it otherwise; for example, an array holding only
	 * check_unit_literal makes it visible, and an empty array hides it.
	 */
	public void showFeaturedValidationAssertions(Array<String> representation) {
		boolean visibility = false;
		if (representation.contains$("check_unit") || representation.contains$("check_unit_literal") ||
				representation.contains$("check_equivalent_units")) {
			visibility = true;
		}
		setVisible(visibility);
	}

	public void showAllValidationAssertions() {
		setVisible(true);
	}

}
