/*
 * Builds an editor panel for a question whose answer has several parts. A grade-separately
 * checkbox expands a nested panel that holds an all-answers-correct checkbox. That checkbox in
 * turn expands a table pairing each part with a percentage weight. setCompoundAnswers fills the
 * table from the parts and an optional space-separated ratio string, and getCompoundAnswers reads
 * the weights back. Weight edits reach actionPerformed, which rewrites the last, read-only weight
 * as what is left of 100 and flags the fields when the sum overshoots. The checkboxes and weight
 * fields report to this panel, while the checkboxes and the panel itself also report to the studio
 * controller.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.DataTable;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.InputComponent;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.NumberDropdownTextField;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.controller.ExpansionController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class CompoundAnswerComponent extends FlowPanel implements ActionListener
{
	private static String COMPOUND_ANSWER_FIELD_ID = "compoundAnswer";

	/**
	 * These are keys passed through controller.t to get the shown texts, not the texts themselves.
	 */
	private static String COMPOUND_ANSWER_FIELD_LABEL = "quizzes_studio_input_options_compound_answer_title";
	private static String COMPOUND_ANSWER_LABEL_GRADE_ANSWER_BOXES_SEPARATELY = "quizzes_studio_input_options_compound_answer_grade_answer_boxes_separately_label";
	private static String COMPOUND_ANSWER_LABEL_ALL_ANSWERS_CORRECT = "quizzes_studio_input_options_compound_answer_all_answers_correct_label";
	private static String COMPOUND_ANSWER_HELPER_TEXT_GRADE_ANSWER_BOXES_SEPARATELY = "quizzes_studio_input_options_compound_answer_grade_answer_boxes_separately_helper_text";
	private static String COMPOUND_ANSWER_HELPER_TEXT_ALL_ANSWERS_CORRECT = "quizzes_studio_input_options_compound_answer_all_answers_correct_helper_text";
	
	/**
	 * These are the action ids the two checkboxes carry, and actionPerformed compares against them
	 * to pick which expansion to toggle.
	 */
	private static String COMPOUND_ANSWER_ID_GRADE_ANSWER_BOXES_SEPARATELY = "gradeAnswersSeparately";
	private static String COMPOUND_ANSWER_ID_ALL_ANSWERS_CORRECT = "allAnswersCorrect";
	
	/**
	 * This id is set on each editable weight field, though actionPerformed treats any id other
	 * than the two checkbox ids as a weight edit.
	 */
	private static String COMPOUND_ANSWER_ID_RATIOS_CHANGED = "compoundAnswerRatiosChanged";
	
	private static String COMPOUND_ANSWER_LABEL_ANSWER_COLUMN = "quizzes_studio_input_options_compound_answer_table_answer_column_label";
	private static String COMPOUND_ANSWER_LABEL_GRADE_WEIGHT_COLUMN = "quizzes_studio_input_options_compound_answer_table_grade_weight_column_label";
	
	private Label label;
	private DataTable compoundAnswerDataTable;
	
	private CheckBox allAnswersCorrectCheckBox;
	private CheckBox gradeAnswersSeparatelyCheckBox;
	
	private FlowPanel allAnswersCorrectPanel;
	
	/**
	 * Holds one field per table row in row order; only the last is a read-only TextField holding
	 * the remainder. It is replaced, not cleared, on every setCompoundAnswers call.
	 */
	private Array<TextField> compoundAnswerTextFields;
	
	private ExpansionController mainExpansionController;
	private ExpansionController allAnswersCorrectExpansionController;
	
	private QuizzesStudioController controller;
	/**
	 * Stays false until the constructor has finished wiring, so actionPerformed ignores any event
	 * raised before then.
	 */
	private boolean initialized = false;
	
	public CompoundAnswerComponent(QuizzesStudioController controller){
		super(2);
		setId("inputOptionsCompoundAnswerPanel").addClass("quizzesFullSizePanel");
		this.controller = controller;

		label = Label.newImportantWithText(controller.t(COMPOUND_ANSWER_FIELD_LABEL));
		
		FlowPanel panel = new FlowPanel(2);
		panel.addClass("panelCard");

		compoundAnswerTextFields = new Array<TextField>();
		gradeAnswersSeparatelyCheckBox = CheckBox.newWithHelperText(controller.t(COMPOUND_ANSWER_LABEL_GRADE_ANSWER_BOXES_SEPARATELY)
																	,controller.t(COMPOUND_ANSWER_HELPER_TEXT_GRADE_ANSWER_BOXES_SEPARATELY)
																	,COMPOUND_ANSWER_ID_GRADE_ANSWER_BOXES_SEPARATELY
																	,new Action(COMPOUND_ANSWER_ID_GRADE_ANSWER_BOXES_SEPARATELY, null)
																	,this);
		gradeAnswersSeparatelyCheckBox.setId("inputOptionsGradeAnswersSeparately");
		gradeAnswersSeparatelyCheckBox.addActionListener(controller);
		
		allAnswersCorrectCheckBox = CheckBox.newWithHelperText(controller.t(COMPOUND_ANSWER_LABEL_ALL_ANSWERS_CORRECT)
																	,controller.t(COMPOUND_ANSWER_HELPER_TEXT_ALL_ANSWERS_CORRECT)
																	,COMPOUND_ANSWER_ID_ALL_ANSWERS_CORRECT
																	,new Action(COMPOUND_ANSWER_ID_ALL_ANSWERS_CORRECT, null)
																	,this);
		// Starts selected, the same state setCompoundAnswer(false) restores.
		allAnswersCorrectCheckBox.setSelected(true);
		allAnswersCorrectCheckBox.setId("inputOptionsAllAnswersCorrect");
		allAnswersCorrectCheckBox.addActionListener(controller);
		
		Array<String> headers = new Array<String>();
		headers.push(controller.t(COMPOUND_ANSWER_LABEL_ANSWER_COLUMN));
		headers.push(controller.t(COMPOUND_ANSWER_LABEL_GRADE_WEIGHT_COLUMN));
		compoundAnswerDataTable = new DataTable(headers);
		compoundAnswerDataTable.setIndentationLevel(2);
		allAnswersCorrectPanel = new FlowPanel(2);
		allAnswersCorrectPanel.addComponent(allAnswersCorrectCheckBox);
		allAnswersCorrectPanel.addComponent(compoundAnswerDataTable);
		allAnswersCorrectPanel.setIndentationLevel(2);

		// The first is toggled by the grade-separately checkbox and shows the nested panel; the
		// second is toggled by the all-correct checkbox and shows just the table.
		mainExpansionController = new ExpansionController(this, allAnswersCorrectPanel, false);
		allAnswersCorrectExpansionController = new ExpansionController(this, compoundAnswerDataTable, false);
		
		panel.addComponent(gradeAnswersSeparatelyCheckBox);
		panel.addComponent(allAnswersCorrectPanel);
		addActionListener(this.controller);
		addComponent(label);
		addComponent(panel);
		// This is set last so that the guard in actionPerformed only opens once every field above
		// is assigned.
		initialized = true;
	}
	
	public void setCompoundAnswer(boolean checked) {
		gradeAnswersSeparatelyCheckBox.setSelected(checked);
		// Turning separate grading off also re-selects all-answers-correct, so the setting falls
		// back to requiring every part.
		if (!checked) {
			setAllAnswersCorrect(true);
		}
	}

	public void setAllAnswersCorrect(boolean checked) {
		allAnswersCorrectCheckBox.setSelected(checked);
	}
	
	/**
	 * Returns the text of every weight field in row order, remainder included, so the list is
	 * empty when fewer than two parts were given.
	 */
	public Array<String> getCompoundAnswers() {
		Array<String> ret = new Array<String>();
		Iterator<TextField> it = compoundAnswerTextFields.iterator();
		while (it.hasNext()) {
			ret.push(it.next().getValue());
		}
		return ret;
	}
	
	public void setCompoundAnswers(Array<String> answers, String compoundAnswerRatios) {
		compoundAnswerDataTable.removeAllRows();
		compoundAnswerTextFields = new Array<TextField>();
		if (answers != null) {
			// The panel is forced visible while rows are built, then set back to its earlier
			// visibility at the end.
			boolean isVisible = allAnswersCorrectPanel.isVisible();
			allAnswersCorrectPanel.setVisible(true);
			// A single part gets no rows and no fields, only the cleared table.
			if (answers.length() > 1){
				boolean isLarger100 = false;
				Array<String> ratios = new Array<String>();
				if (compoundAnswerRatios != null) {
					//We consider the compoundAnswerRatios if exists and is valid (correct number of ratios)
					Array<String> r = Std.split(compoundAnswerRatios, " ");
					// Stored ratios are kept only with exactly one per part, so "50 30 20" for
					// three parts is used, while "50 50" for three is dropped and the even split
					// applies.
					if (r.length() == answers.length()) {
						ratios = r;
					}
				}
				if (ratios.length() > 0) {
					//The ratios are marked as erroneous if their sum exceeds 100%
					double total = 0;
					Iterator<String> it = ratios.iterator();
					while (it.hasNext()) {
						total += Std.parseFloat(it.next());
					}
					// An overshooting sum marks every field created below as an error.
					if (total > 100) {
						isLarger100 = true;
					}
				}
				Iterator<String> it = answers.iterator();
				int i = 0;
				// For the even split, n is each editable field's share and first is the remainder
				// for the last field. With 3 parts, n is 33.333… and first is 100 − 2×33.333…, and
				// both are cut to "33.3". The text is truncated, not rounded: 7 parts give
				// 14.2857…, shown as "14.2".
				double n = 1.0 / answers.length() * 100.0;
				double first = 100.0 - (answers.length() - 1.0) * n;
				String sn = n + "";
				String sfirst = first + "";
				sn = sn.substring(0, n > 10 ? 4 : 3);
				sfirst = sfirst.substring(0, first > 10 ? 4 : 3);
				while (it.hasNext()) {
					Array values = new Array();
					String ans = it.next();
					values.push(MathLabel.newWithText(ans));
					// The last part gets a read-only field, since its weight is derived from the
					// others.
					if (!it.hasNext()) {
						TextField comp = new TextField();
						comp.setSuffix("%");
						comp.getStyle().setWidth(100);
						comp.setReadOnly(true);
						if (isLarger100) {
							comp.setStatus(InputComponent.STATUS_ERROR);
						}
						if (ratios.length() > 0) {
							// i is the row's position, so each row takes the ratio at the same
							// index as its part.
							comp.setValue(ratios.$(i));
						} else {
							comp.setValue(sfirst);
						}
						compoundAnswerTextFields.push(comp);
						values.push(comp);
					} else {
						NumberDropdownTextField textField = new NumberDropdownTextField();
						textField.setPlaceholder("0");
						textField.setSuffix("%");
						textField.setChangeAction(new Action(COMPOUND_ANSWER_ID_RATIOS_CHANGED, null));
						textField.getStyle().setWidth(100);
						if (isLarger100) {
							textField.setStatus(InputComponent.STATUS_ERROR);
						}
						if (ratios.length() > 0) {
							textField.setValue(ratios.$(i));
						} else {
							textField.setValue(sn);
						}
						// The even share is offered before "10" when there are more than 10 parts,
						// after it for 6 to 9 parts, and not at all otherwise.
						if (answers.length() > 10) {
							textField.addOption(sn, sn + "%");
						}
						// Registering this panel routes the field's change action into
						// actionPerformed.
						textField.addActionListener(this);
						textField.addOption("10" , "10%");
						if (answers.length() > 5 && answers.length() < 10) {
							textField.addOption(sn, sn + "%");
						}
						textField.addOption("25","25%");
						textField.addOption("33.3","33.3%");
						textField.addOption("50" , "50%");
						textField.addOption("100","100%");						
						compoundAnswerTextFields.push(textField);
						values.push(textField);
					}
					compoundAnswerDataTable.addRow(values);
					i++;
				}
			}
			// This is raised whenever answers is non-null, even when no rows were built.
			performAction(new Action(COMPOUND_ANSWER_ID_RATIOS_CHANGED, null));
			allAnswersCorrectPanel.setVisible(isVisible);	
		}
	}

	public void actionPerformed (ActionEvent e) {
		// Events arriving before construction completes are dropped.
		if (!initialized) {
			return;
		}

		Action action = e.getAction();
		String id = action.getId();
		if (id.equals(COMPOUND_ANSWER_ID_GRADE_ANSWER_BOXES_SEPARATELY)) {
			mainExpansionController.toggle();
		} else if (id.equals(COMPOUND_ANSWER_ID_ALL_ANSWERS_CORRECT)) {
			allAnswersCorrectExpansionController.toggle();
		} else {
				// Any id other than the two checkbox ids is handled here as a weight edit.
				Array<String> answers = getCompoundAnswers();
				// Dropping the read-only remainder leaves only the user-entered weights in the
				// sum.
				answers.pop();
				double n = 100.0;
				Iterator<String> it = answers.iterator();
				while (it.hasNext()) {
					String val = it.next();
					// An empty field counts as 0, matching its placeholder.
					if (val.equals("")) {
						val = "0";
					}
					if (Std.parseFloat(val) > 100) {
						//Input wrong in the answer ratios
						//It must be adjusted 
						compoundAnswerTextFields.$(Arrays.indexOfElement(answers, val)).setValue("100");
						return;
					}
					n = n - Std.parseFloat(val);
				}
				// Weights summing past 100 leave the remainder at 0 and mark all fields as errors;
				// otherwise every field is set to indeterminate, replacing any earlier error
				// status.
				if (n < 0) {
					n = 0;
					Iterator<TextField> fieldIt = compoundAnswerTextFields.iterator();
					while (fieldIt.hasNext()) {
						fieldIt.next().setStatus(InputComponent.STATUS_ERROR);
					}
				} else {
					Iterator<TextField> fieldIt = compoundAnswerTextFields.iterator();
					while (fieldIt.hasNext()) {
						fieldIt.next().setStatus(InputComponent.STATUS_INDETERMINATE);
					}
				}
				// The read-only last field shows the remainder, rounded to one decimal.
				double rounded = Math.round(n * 10) / 10.0;
				// Whole values drop the decimal: 100 − 33.3 − 33.3 is 33.400000000000006, rounded
				// to 33.4 and shown as "33.4", while 100 − 50 shows as "50".
				String remainder = rounded == Math.floor(rounded) ? ((long) rounded) + "" : rounded + "";
				compoundAnswerTextFields.$(compoundAnswerTextFields.length()-1).setValue(remainder);
				// The same action is passed on only after the remainder field is updated.
				performAction(action);	
		}
	}
}
