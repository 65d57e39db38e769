/*
 * Hosts the algorithm editor: a header label, a CalcMe input and a CAS wrapper stacked in one
 * full-size column, with CalcMe shown at the start. setAlgorithm picks the editor from the value:
 * a non-null value that CalcDocumentTools.isCalc rejects goes to the CAS wrapper, and anything
 * else, null included, goes to CalcMe. Edits in CalcMe reach the controller as "algorithmChanged"
 * actions. Requests for variable names, function names and editor actions are served only by
 * CalcMe, and while the CAS wrapper is active they return empty results or do nothing.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.CalcDocumentTools;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;

/**
 * Algorithm editor that shows either the CalcMe editor or the BRABEREX CAS wrapper, never both;
 * useCas tracks which one is visible.
 */
class VariableOptionsActivity extends ActivityPanel {
	private static String VARIABLE_OPTIONS_LABEL = "quizzes_studio_variables_options_calcme_label";
	private static String CLASS_CALC_ME_LABEL = "calcMeLabel";
	private static String CLASS_QUIZZES_STUDIO_VARIABLE_OPTIONS = "quizzesStudioVariableOptions";
	private QuizzesStudioController controller;
	private Label headerLabel;
	private CalcMeInputComponent calcMe;
	private BraberexCasInputWrapperComponent braberexCas;
	private boolean useCas;

	public VariableOptionsActivity(QuizzesStudioController controller) {
		this.addClass("panelSolid")
			.addClass(CLASS_QUIZZES_STUDIO_VARIABLE_OPTIONS);
		this.getStyle()
			.setWidthWithUnit(100, "%")
			.setHeightWithUnit(100, "%");
		this.controller = controller;
		// Must agree with the starting visibility (CalcMe shown, CAS hidden), because setUseCas
		// only changes visibility when the flag changes.
		this.useCas = false;

		this.headerLabel = Label.newWithText(controller.t(VARIABLE_OPTIONS_LABEL));
		this.headerLabel.addClass(CLASS_CALC_ME_LABEL);

		// These parameters are read once at construction. The language taken from the controller
		// here does not change later for this editor.
		Hash<String> params = new Hash<String>();
		params.set("lang", this.controller.getLanguage());
		params.set("quizzes_question_options", "true");
		params.set("precision", "4");
		params.set("environment", "quizzes-studio");
		this.calcMe = new CalcMeInputComponent(params);
		this.calcMe.setId("variableOptionsCalcMe");
		this.calcMe.setChangeAction(new Action("algorithmChanged", null));
		this.calcMe.addActionListener(this.controller);
		this.calcMe.getStyle()
			.setHeightWithUnit(100, "%");

		this.braberexCas = new BraberexCasInputWrapperComponent(controller);
		this.braberexCas.setId("variableOptionsBraberexCas");
		// Hidden at first, to match useCas being false.
		this.braberexCas.setVisible(false);

		FlowPanel component = new FlowPanel(2);
		component.getStyle()
			.setWidthWithUnit(100, "%")
			.setHeightWithUnit(100, "%")
			.setVerticalAlignment(0);
		component.addComponent(this.headerLabel);
		component.addComponent(this.calcMe);
		component.addComponent(this.braberexCas);

		this.addComponent(component);
	}

	public void setAlgorithm(String value) {
		// For example, null takes the CalcMe branch, so CalcMe receives null and becomes the
		// visible editor.
		if(value != null && !CalcDocumentTools.isCalc(value)) {
			this.braberexCas.setValue(value);
			this.setUseCas(true);
		} else {
			// Switching to CalcMe does not clear the CAS wrapper, which keeps its last value.
			this.calcMe.setAlgorithm(value);
			this.setUseCas(false);
		}
	}

	public void convertAlgorithm(String value) {
		this.calcMe.setAlgorithm(value);
		this.setUseCas(false);
		// Unlike setAlgorithm, this fires "algorithmChanged" itself, so the controller is told
		// that the converted algorithm replaced the old one.
		this.calcMe.performAction(new Action("algorithmChanged", "algorithmChanged"));
	}
	
	public void setUseCas(boolean useCas) {
		// Changes visibility only when the mode actually changes, so repeated calls with the same
		// value have no effect.
		if(this.useCas != useCas) {
			this.useCas = useCas;
			if(this.useCas) {
				this.calcMe.setVisible(false);
				this.braberexCas.setVisible(true);
			} else {
				this.calcMe.setVisible(true);
				this.braberexCas.setVisible(false);
			}
		}
	}

	public boolean isUseCas() {
		return this.useCas;
	}
	
	public Array<String> getVariableNames() {
		if(this.useCas) {
			// CAS mode returns a new empty array on every call, never null.
			return new Array<String>();
		} else {
			return this.calcMe.getVariableNames();
		}
	}

	public Array<String> getFunctionNames() {
		if(this.useCas) {
			return new Array<String>();
		} else {
			return this.calcMe.getFunctionNames();
		}
	}

	public void algorithmEditorActionWithParams(String name, Hash<Object> args) {
		// In CAS mode the action is dropped without any notice.
		if(!this.useCas) {
			this.calcMe.actionWithParams(name, args);
		}
	}

	/**
	 * Forwarded whatever the current mode, so the CAS wrapper can be set up even while it is
	 * hidden.
	 */
	public void setCasOutputOptions(QuestionImpl question, Slot slot) {
		this.braberexCas.setCasOutputOptions(question, slot);
	}
}
