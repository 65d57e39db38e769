/*
 * Collects the answer-validation panels in one full-size column: an options filter, answer
 * comparison, number, simplification and measure units. Each setter is forwarded to the panel that
 * owns that setting. updateVisibility decides which panels appear from the syntax of the context's
 * slot. Math syntax shows the math panels, then either only the featured assertions or all of
 * them, depending on the context's show-all flag. String syntax hides every panel except
 * comparison, which switches to its text mode. Any other syntax leaves visibility as it was. No
 * settings are stored here.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.FlowPanel;

class ValidationOptionsActivity extends ActivityPanel {
	private static String CLASS_QUIZZES_STUDIO_VALIDATION_OPTIONS = "quizzesStudioValidationOptions";
	private QuizzesStudioController controller;
	private QuizzesOptionsFilterComponent optionsFilter;
	private StudentAnswerComparisonComponent studentAnswerComparison;
	private NumberValidationComponent numberValidation;
	private SimplificationValidationComponent simplificationValidation;
	private MeasureUnitsValidationComponent measureUnitsValidation;
	
	public ValidationOptionsActivity(QuizzesStudioController controller) {
		this.addClass("panelSolid")
			.addClass(CLASS_QUIZZES_STUDIO_VALIDATION_OPTIONS);
		this.getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%");
		this.controller = controller;
		this.optionsFilter = new QuizzesOptionsFilterComponent(controller, "validationOptions");
		this.studentAnswerComparison = new StudentAnswerComparisonComponent(controller);
		this.numberValidation = new NumberValidationComponent(controller);
		this.simplificationValidation = new SimplificationValidationComponent(controller);
		this.measureUnitsValidation = new MeasureUnitsValidationComponent(controller);
		
		FlowPanel component = new FlowPanel(2);
		component.getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%").setVerticalAlignment(0);
		component.addComponent(this.optionsFilter);
		component.addComponent(this.studentAnswerComparison);
		component.addComponent(this.numberValidation);
		component.addComponent(this.simplificationValidation);
		component.addComponent(this.measureUnitsValidation);
		
		this.addComponent(component);
	}

	public void updateVisibility(QuizzesStudioContext context) {
		SyntaxName currentSyntax = context.getSlot().getSyntax().getName();
		// Math mode sets panel visibility first and then narrows or widens what each panel lists.
		// In featured mode the filter is marked on, and in show-all mode it is marked off.
		if (currentSyntax == SyntaxName.MATH) {
			setEquationSyntax();
			if (!context.isShowAllOptions()) {
				this.showFeaturedValidationAssertions(context);
				optionsFilter.setOptionsFilter(true);
			} else {
				this.showAllValidationAssertions();
				optionsFilter.setOptionsFilter(false);
			}
		} else if (currentSyntax == SyntaxName.STRING) {
			setTextSyntax();
		}
	}

	public void setEquationSyntax() {
		// The filter shows only when the context's open-answer flag is set. The units panel
		// follows the "validationOptions/measureUnits" configuration key.
		this.optionsFilter.setVisible(this.controller.getContext().isOptOpenAnswer());
		this.studentAnswerComparison.setEquationSyntaxVisibility();
		this.numberValidation.updateVisibility();
		this.simplificationValidation.updateVisibility();
		this.measureUnitsValidation.setVisible(controller.getConfigurationKey("validationOptions/measureUnits"));
	}
	
	/**
	 * Hides every panel except comparison, which gets its text-mode layout.
	 */
	public void setTextSyntax() {
		this.optionsFilter.setVisible(false);
		this.studentAnswerComparison.setTextSyntaxVisibility();
		this.numberValidation.setVisible(false);
		this.simplificationValidation.setVisible(false);
		this.measureUnitsValidation.setVisible(false);
	}

	/**
	 * The comparison-mode setters from here through setCustomGradingFunction only forward to the
	 * comparison panel, which holds the chosen mode.
	 */
	public void setLiterallyEqual() {
		this.studentAnswerComparison.setLiterallyEqual();
	}
	
	public void setMathematicallyEqual() {
		this.studentAnswerComparison.setMathematicallyEqual();
	}
	
	public void setEquivalentEquations() {
		this.studentAnswerComparison.setEquivalentEquations();
	}

	public void setAnyAnswer() {
		this.studentAnswerComparison.setAnyAnswer();
	}
	
	public void setCustomGradingFunction() {
		this.studentAnswerComparison.setCustomGradingFunction();
	}

	/**
	 * The three list-comparison setters below also go to the comparison panel. Any exclusivity
	 * between them is handled by that panel.
	 */
	public void setOrderAndRepetitionMatters() {
		this.studentAnswerComparison.setOrderAndRepetitionMatters();
	}

	public void setRepetitionMatters() {
		this.studentAnswerComparison.setRepetitionMatters();
	}
	
	public void setUnrestrictedLists() {
		this.studentAnswerComparison.setUnrestrictedLists();
	}

	/**
	 * Passes the list of grading function names and the selected name through unchanged.
	 */
	public void setGradingFunctions(Array<String> functions, String selectedFunction) {
		this.studentAnswerComparison.setGradingFunctions(functions, selectedFunction);
	}
	
	public void setArgumentsUnevaluated(boolean arguments) {
		this.studentAnswerComparison.setArgumentsUnevaluated(arguments);
	}
	
	/**
	 * Each simplification rule has its own boolean, forwarded one by one to the simplification
	 * panel.
	 */
	public void setSimplified(boolean simplified) {
		this.simplificationValidation.setSimplified(simplified);
	}
	
	public void setExpanded(boolean expanded) {
		this.simplificationValidation.setExpanded(expanded);
	}

	public void setFactorized(boolean factorized) {
		this.simplificationValidation.setFactorized(factorized);
	}

	public void setCommonFactor(boolean commonFactor) {
		this.simplificationValidation.setCommonFactor(commonFactor);
	}

	public void setCommonDenominator(boolean commonDenominator) {
		this.simplificationValidation.setCommonDenominator(commonDenominator);
	}

	public void setRationalized(boolean rationalized) {
		this.simplificationValidation.setRationalized(rationalized);
	}

	public void setMinimalRadicands(boolean minimalRadicands) {
		this.simplificationValidation.setMinimalRadicands(minimalRadicands);
	}

	/**
	 * The notation and tolerance setters below pass values through as raw strings. Any parsing or
	 * range checking happens in the number panel.
	 */
	public void setScientificNotation() {
		this.numberValidation.setScientificNotation();
	}

	public void setDecimalNotation() {
		this.numberValidation.setDecimalNotation();
	}

	public void setAnyNotation() {
		this.numberValidation.setAnyNotation();
	}
	
	public void setMatchingDigits() {
		this.numberValidation.setMatchingDigits();
	}
	
	public void setErrorMargin() {
		this.numberValidation.setErrorMargin();
	}
	
	public void setExactAnswer() {
		this.numberValidation.setExactAnswer();
	}

	public void setMatchingDigitsType(String value) {
		this.numberValidation.setMatchingDigitsType(value);
	}
	
	public void setMatchingDigitsValue(String value) {
		this.numberValidation.setMatchingDigitsValue(value);
	}

	public void setErrorMarginType(String value) {
		this.numberValidation.setErrorMarginType(value);
	}

	public void setErrorMarginValue(String value) {
		this.numberValidation.setErrorMarginValue(value);
	}
	
	public void setPrecisionMinimum(String value) {
		this.numberValidation.setPrecisionMinimum(value);
	}
	
	public void setPrecisionMaximum(String value) {
		this.numberValidation.setPrecisionMaximum(value);
	}

	public void setPrecisionType(String value) {
		this.numberValidation.setPrecisionType(value);
	}

	public void setPrecisionEnabled(boolean enabled) {
		this.numberValidation.setPrecisionEnabled(enabled);
	}

	/**
	 * Unit matching and prefix settings go to the measure units panel.
	 */
	public void setMatchingUnit(boolean value) {
		this.measureUnitsValidation.setMatchingUnit(value);
	}

	public void setAllowAllPrefixes(boolean value) {
		this.measureUnitsValidation.setAllowAllPrefixes(value);
	}

	/**
	 * The symbolic-answer flag belongs to the number panel, not to the comparison panel.
	 */
	public void setSymbolicAnswer(boolean enabled) {
		this.numberValidation.setSymbolicAnswer(enabled);
	}
	
	/**
	 * Case and space matching are comparison settings, so they go to the comparison panel.
	 */
	public void setMatchCase(boolean enabled) {
		this.studentAnswerComparison.setMatchCase(enabled);
	}

	public void setMatchSpaces(boolean enabled) {
		this.studentAnswerComparison.setMatchSpaces(enabled);
	}

	/**
	 * The comparison panel gets the whole context, while the other three panels get only the
	 * featured assertion list.
	 */
	public void showFeaturedValidationAssertions(QuizzesStudioContext context) {
		Array featuredAssertions = context.getFeaturedAssertions();
		this.studentAnswerComparison.showFeaturedValidationAssertions(context);
		this.numberValidation.showFeaturedValidationAssertions(featuredAssertions);
		this.simplificationValidation.showFeaturedValidationAssertions(featuredAssertions);
		this.measureUnitsValidation.showFeaturedValidationAssertions(featuredAssertions);
	}
	
	public void showAllValidationAssertions() {
		// Turns the filter off first, so its state matches panels that now list everything.
		if (this.optionsFilter.isOptionsFiltered()) {
			this.optionsFilter.setOptionsFilter(false);
		}
		this.studentAnswerComparison.showAllValidationAssertions();
		this.numberValidation.showAllValidationAssertions();
		this.simplificationValidation.showAllValidationAssertions();
		this.measureUnitsValidation.showAllValidationAssertions();
	}
}
