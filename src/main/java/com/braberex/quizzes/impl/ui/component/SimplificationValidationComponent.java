/*
 * Lays out the simplification validation options in the editor as a titled card of seven
 * checkboxes, grouped under four headings: general, factors, fractions and roots. Visibility is
 * set in one of three ways. It can come from configuration keys (updateVisibility), from a list of
 * featured assertion names (showFeaturedValidationAssertions), or be forced on for everything
 * (showAllValidationAssertions). In the first two, a heading follows the OR of its group's
 * checkboxes, so a heading never shows over an empty group. The setters change only which
 * checkboxes are selected, never what is visible.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;

public class SimplificationValidationComponent extends FlowPanel {
	
	private static String SIMPLIFICATION_VALIDATION_ID = "simplification";
	
	/**
	 * Keys for the title and the four group headings; each is passed through controller.t before
	 * it reaches a Label.
	 */
	private static String SIMPLIFICATION_VALIDATION_LABEL = "quizzes_studio_validation_options_simplification_title";
	private static String SIMPLIFICATION_VALIDATION_LABEL_GENERAL = "quizzes_studio_validation_options_simplification_general_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_FACTORS = "quizzes_studio_validation_options_simplification_factors_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_FRACTIONS = "quizzes_studio_validation_options_simplification_fractions_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_ROOTS = "quizzes_studio_validation_options_simplification_roots_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_SIMPLIFIED = "quizzes_studio_validation_options_simplification_simplified_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_EXPANDED = "quizzes_studio_validation_options_simplification_expanded_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_FACTORIZED = "quizzes_studio_validation_options_simplification_factorized_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_COMMON_FACTOR = "quizzes_studio_validation_options_simplification_common_factor_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_COMMON_DENOMINATOR = "quizzes_studio_validation_options_simplification_common_denominator_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_RATIONALIZED = "quizzes_studio_validation_options_simplification_rationalized_label";
	private static String SIMPLIFICATION_VALIDATION_LABEL_MINIMAL_RADICANDS = "quizzes_studio_validation_options_simplification_minimal_radicands_label";

	/**
	 * Keys for the helper text shown under each checkbox, one per checkbox, paired with the label
	 * keys above by their shared suffix.
	 */
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_SIMPLIFIED = "quizzes_studio_validation_options_simplification_simplified_helper_text";
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_EXPANDED = "quizzes_studio_validation_options_simplification_expanded_helper_text";
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_FACTORIZED = "quizzes_studio_validation_options_simplification_factorized_helper_text";
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_COMMON_FACTOR = "quizzes_studio_validation_options_simplification_common_factor_helper_text";	
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_COMMON_DENOMINATOR = "quizzes_studio_validation_options_simplification_common_denominator_helper_text";
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_RATIONALIZED = "quizzes_studio_validation_options_simplification_rationalized_helper_text";
	private static String SIMPLIFICATION_VALIDATION_HELPER_TEXT_MINIMAL_RADICANDS = "quizzes_studio_validation_options_simplification_minimal_radicands_helper_text";

	/**
	 * Each id is used twice in the constructor: as the checkbox's value argument and as the id of
	 * the Action it carries. The action id a handler sees for a checkbox is therefore one of these
	 * strings, such as "commonFactor", not the element id set with setId.
	 */
	private static String SIMPLIFICATION_VALIDATION_ID_SIMPLIFIED = "simplified";
	private static String SIMPLIFICATION_VALIDATION_ID_EXPANDED = "expanded";
	private static String SIMPLIFICATION_VALIDATION_ID_FACTORIZED = "factorized";
	private static String SIMPLIFICATION_VALIDATION_ID_COMMON_FACTOR = "commonFactor";
	private static String SIMPLIFICATION_VALIDATION_ID_COMMON_DENOMINATOR = "commonDenominator";
	private static String SIMPLIFICATION_VALIDATION_ID_RATIONALIZED = "rationalized";
	private static String SIMPLIFICATION_VALIDATION_ID_MINIMAL_RADICANDS = "minimalRadicands";
	
	/**
	 * The title sits above the card. The other four labels are group headings inside it, each
	 * shown only when at least one checkbox of its group is shown.
	 */
	private Label label;
	private Label generalLabel;
	private Label factorsLabel;
	private Label fractionsLabel;
	private Label rootsLabel;
	
	/**
	 * One checkbox per simplification option; selection is set only through the setters below,
	 * while visibility comes from the three show and update methods.
	 */
	private CheckBox simplifiedCheckBox;
	private CheckBox expandedCheckBox;
	private CheckBox factorizedCheckBox;
	private CheckBox commonFactorCheckBox;
	private CheckBox commonDenominatorCheckBox;
	private CheckBox rationalizedCheckBox;
	private CheckBox minimalRadicandsCheckBox;
	
	private QuizzesStudioController controller;
	
	public SimplificationValidationComponent(QuizzesStudioController controller) {
		super(2);
		
		addClass("quizzesFullSizePanel");
		this.controller = controller;
		
		label = Label.newImportantWithText(controller.t(SIMPLIFICATION_VALIDATION_LABEL));
		generalLabel = Label.newImportantWithText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_GENERAL));
		factorsLabel = Label.newImportantWithText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_FACTORS));
		fractionsLabel = Label.newImportantWithText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_FRACTIONS));
		rootsLabel = Label.newImportantWithText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_ROOTS));
		
		// Every checkbox is built the same way: label text, helper text, value id, an Action with
		// that same id and a null second argument, and the controller. setId then gives it a
		// separate element id.
		simplifiedCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_SIMPLIFIED), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_SIMPLIFIED),
				SIMPLIFICATION_VALIDATION_ID_SIMPLIFIED, new Action(SIMPLIFICATION_VALIDATION_ID_SIMPLIFIED, null), controller);
		simplifiedCheckBox.setId("validationOptionsSimplified");
		
		expandedCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_EXPANDED), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_EXPANDED),
				SIMPLIFICATION_VALIDATION_ID_EXPANDED, new Action(SIMPLIFICATION_VALIDATION_ID_EXPANDED, null), controller);
		expandedCheckBox.setId("validationOptionsExpanded");
		
		factorizedCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_FACTORIZED), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_FACTORIZED),
				SIMPLIFICATION_VALIDATION_ID_FACTORIZED, new Action(SIMPLIFICATION_VALIDATION_ID_FACTORIZED, null), controller);
		factorizedCheckBox.setId("validationOptionsFactorized");
		
		commonFactorCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_COMMON_FACTOR), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_COMMON_FACTOR),
				SIMPLIFICATION_VALIDATION_ID_COMMON_FACTOR, new Action(SIMPLIFICATION_VALIDATION_ID_COMMON_FACTOR, null), controller);
		commonFactorCheckBox.setId("validationOptionsCommonFactor");

		commonDenominatorCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_COMMON_DENOMINATOR), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_COMMON_DENOMINATOR),
				SIMPLIFICATION_VALIDATION_ID_COMMON_DENOMINATOR, new Action(SIMPLIFICATION_VALIDATION_ID_COMMON_DENOMINATOR, null), controller);
		commonDenominatorCheckBox.setId("validationOptionsCommonDenominator");

		rationalizedCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_RATIONALIZED), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_RATIONALIZED),
				SIMPLIFICATION_VALIDATION_ID_RATIONALIZED, new Action(SIMPLIFICATION_VALIDATION_ID_RATIONALIZED, null), controller);
		rationalizedCheckBox.setId("validationOptionsRationalized");

		minimalRadicandsCheckBox = CheckBox.newWithHelperText(controller.t(SIMPLIFICATION_VALIDATION_LABEL_MINIMAL_RADICANDS), controller.t(SIMPLIFICATION_VALIDATION_HELPER_TEXT_MINIMAL_RADICANDS),
				SIMPLIFICATION_VALIDATION_ID_MINIMAL_RADICANDS, new Action(SIMPLIFICATION_VALIDATION_ID_MINIMAL_RADICANDS, null), controller);
		minimalRadicandsCheckBox.setId("validationOptionsMinimalRadicands");
		
		// The card lists each heading directly before its checkboxes, which the heading-visibility
		// rules below depend on to read correctly.
		FlowPanel panel = new FlowPanel(2);
		panel.addClass("panelCard");
		panel.addComponent(generalLabel);
		panel.addComponent(simplifiedCheckBox);
		panel.addComponent(expandedCheckBox);
		panel.addComponent(factorsLabel);
		panel.addComponent(factorizedCheckBox);
		panel.addComponent(commonFactorCheckBox);
		panel.addComponent(fractionsLabel);
		panel.addComponent(commonDenominatorCheckBox);
		panel.addComponent(rootsLabel);
		panel.addComponent(rationalizedCheckBox);
		panel.addComponent(minimalRadicandsCheckBox);
		
		// The title is added outside the card and no method here changes its visibility, so it
		// disappears only when the whole component is hidden.
		addComponent(label);
		addComponent(panel);
	}

	/**
	 * Reads one key for the whole section and one per checkbox; each heading's visibility is the
	 * OR of its checkboxes' keys. The fractions heading has a single checkbox, so it reuses that
	 * checkbox's key. Example: with only "factorized" true inside the section, factorsLabel and
	 * factorizedCheckBox show, and every other heading and checkbox is hidden.
	 */
	public void updateVisibility() {
		setVisible(controller.getConfigurationKey("validationOptions/simplification"));
		generalLabel.setVisible(controller.getConfigurationKey("validationOptions/simplification/simplified") || controller.getConfigurationKey("validationOptions/simplification/expanded"));
		simplifiedCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/simplified"));
		expandedCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/expanded"));
		factorsLabel.setVisible(controller.getConfigurationKey("validationOptions/simplification/factorized") || controller.getConfigurationKey("validationOptions/simplification/commonFactor"));
		factorizedCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/factorized"));
		commonFactorCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/commonFactor"));
		fractionsLabel.setVisible(controller.getConfigurationKey("validationOptions/simplification/commonDenominator"));
		commonDenominatorCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/commonDenominator"));
		rootsLabel.setVisible(controller.getConfigurationKey("validationOptions/simplification/rationalized") || controller.getConfigurationKey("validationOptions/simplification/minimalRadicands"));
		rationalizedCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/rationalized"));
		minimalRadicandsCheckBox.setVisible(controller.getConfigurationKey("validationOptions/simplification/minimalRadicands"));
	}
	
	/**
	 * The seven setters change only the selected state, so a hidden checkbox can still hold a
	 * selection.
	 */
	public void setSimplified(boolean selected) {
		simplifiedCheckBox.setSelected(selected);
	}

	public void setExpanded(boolean selected) {
		expandedCheckBox.setSelected(selected);
	}
	
	public void setFactorized(boolean selected) {
		factorizedCheckBox.setSelected(selected);
	}

	public void setCommonFactor(boolean selected) {
		commonFactorCheckBox.setSelected(selected);
	}
	
	public void setCommonDenominator(boolean selected) {
		commonDenominatorCheckBox.setSelected(selected);
	}
	
	public void setRationalized(boolean selected) {
		rationalizedCheckBox.setSelected(selected);
	}
	
	public void setMinimalRadicands(boolean selected) {
		minimalRadicandsCheckBox.setSelected(selected);
	}

	/**
	 * Maps assertion names to checkboxes; note that "check_no_common_factor" drives the common
	 * factor checkbox. Example: with ["check_expanded", "check_rationalized"], showGeneral and
	 * showRoots are true and showFactors and showFractions are false. So generalLabel,
	 * expandedCheckBox, rootsLabel and rationalizedCheckBox are shown and the rest are hidden.
	 */
	public void showFeaturedValidationAssertions(Array<String> featuredValidationAssertions) {
		boolean simplified = featuredValidationAssertions.contains$("check_simplified");
		boolean expanded = featuredValidationAssertions.contains$("check_expanded");
		boolean showGeneral = simplified || expanded;
		boolean factorized = featuredValidationAssertions.contains$("check_factorized");
		boolean commonFactor = featuredValidationAssertions.contains$("check_no_common_factor");
		boolean showFactors = factorized || commonFactor;
		boolean commonDenominator = featuredValidationAssertions.contains$("check_common_denominator");
		boolean showFractions = commonDenominator;
		boolean rationalized = featuredValidationAssertions.contains$("check_rationalized");
		boolean minimalRadicands = featuredValidationAssertions.contains$("check_minimal_radicands");
		boolean showRoots = rationalized || minimalRadicands;
		
		// With no featured assertion in any group, the whole component is hidden and its children
		// keep their previous visibility. The else branch sets only the children, never the
		// component itself. A component hidden earlier therefore stays hidden until
		// updateVisibility or showAllValidationAssertions sets it again.
		if (!showGeneral && !showFactors && !showFractions && !showRoots) {
			setVisible(false);
		}
		else {
			generalLabel.setVisible(showGeneral);
			simplifiedCheckBox.setVisible(simplified);
			expandedCheckBox.setVisible(expanded);
			factorsLabel.setVisible(showFactors);
			factorizedCheckBox.setVisible(factorized);
			commonFactorCheckBox.setVisible(commonFactor);
			fractionsLabel.setVisible(showFractions);
			commonDenominatorCheckBox.setVisible(commonDenominator);
			rootsLabel.setVisible(showRoots);
			rationalizedCheckBox.setVisible(rationalized);
			minimalRadicandsCheckBox.setVisible(minimalRadicands);
		}
	}
	
	/**
	 * Shows the component and all eleven headings and checkboxes, ignoring both configuration keys
	 * and featured assertions.
	 */
	public void showAllValidationAssertions() {
		setVisible(true);
		generalLabel.setVisible(true);
		simplifiedCheckBox.setVisible(true);
		expandedCheckBox.setVisible(true);
		factorsLabel.setVisible(true);
		factorizedCheckBox.setVisible(true);
		commonFactorCheckBox.setVisible(true);
		fractionsLabel.setVisible(true);
		commonDenominatorCheckBox.setVisible(true);
		rootsLabel.setVisible(true);
		rationalizedCheckBox.setVisible(true);
		minimalRadicandsCheckBox.setVisible(true);
	}
}
