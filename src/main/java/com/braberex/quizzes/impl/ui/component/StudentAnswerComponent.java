/*
 * Holds a label and the student's answer field in the test panel. The field is built, or rebuilt,
 * in emptyStudentAnswerImpl when none exists yet or when the slot's field type or compound flag
 * differs from the current one. Otherwise it is only rebound to the new slot. The grammar URL and
 * editor parameters are cached, so a field built later receives them. Maximum width is 800 for a
 * graph editor or while an inline editor's hand is open, and 450 otherwise.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuizzesEnumUtils;
import com.braberex.quizzes.impl.ui.AnswerFieldImpl;
import com.braberex.quizzes.impl.ui.async.LoadAnswerTask;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.system.PropertiesTools;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class StudentAnswerComponent extends FlowPanel implements ActionListener {

	private static String STUDENT_ANSWER_LABEL = "quizzes_studio_test_question_student_answer_label";

	private static String CLASS_STUDENT_ANSWER = "studentAnswer";

	private static String STUDENT_ANSWER_CHANGED_ACTION_ID = "studentAnswerChanged";

	private Label label;
	private AnswerFieldImpl answerField;
	
	private String grammarUrl;
	private Hash<String> parameters;

	private QuizzesStudioController controller;

	public StudentAnswerComponent(QuizzesStudioController controller) {
		super(2);

		addClass(CLASS_STUDENT_ANSWER);
		getStyle().setWidthWithUnit(100, "%").setMaxWidth(450)
				.setMargin(0, 0, 24, 0);

		this.controller = controller;

		label = Label.newImportantWithText(controller.t(STUDENT_ANSWER_LABEL));

		addComponent(label);
	}

	/**
	 * Does nothing until emptyStudentAnswerImpl has created the field.
	 */
	public void setStudentAnswer(String studentAnswer) {
		if (answerField!=null) {
			answerField.setValue(studentAnswer);
		}
	}

	public void emptyStudentAnswer(QuestionInstanceImpl questionInstance,
			Slot slot) {		
		// Hands the work to a LoadAnswerTask built with this component and the same instance and
		// slot; the field itself changes in emptyStudentAnswerImpl.
		new LoadAnswerTask(this, questionInstance, slot);
	}
	
	public void emptyStudentAnswerImpl(QuestionInstanceImpl questionInstance,
			Slot slot) {

		if (answerField != null) {
			// Check if we should recreate the answer field.
			if (answerField.getFieldType() != QuizzesEnumUtils.string2answerFieldType(slot.getProperty(PropertyName.ANSWER_FIELD_TYPE))
					|| !answerField.isCompoundAnswer().equals(slot.getProperty(PropertyName.COMPOUND_ANSWER))) {
				// Before a new field replaces this one, the listeners added when it was built are
				// removed, so the old field stops reporting to the controller and to this
				// component.
				if (answerField.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR) {
					answerField.getComponent().removeActionListener(this);
				}
				answerField.removeActionListener(controller);
			}
			else {
				// Same type and compound flag: the existing field is kept, with its listeners and
				// editor settings, and only rebound to the new slot and instance.
				answerField.setQuestionInstance(slot, questionInstance);
				return;
			}			
		}
		
		answerField = new AnswerFieldImpl(questionInstance, slot, getComponentBuilder());
		answerField.getStyle().setWidthWithUnit(100, "%");
		answerField.addActionListener(controller);
		answerField.getComponent().setId("testQuestionStudentAnswer");
		
		// The cached grammar URL and parameters are applied to the new editor; when parameters is
		// null, only the grammar URL is set.
		if (isMathEditor()) {
			if (parameters!=null) {
				answerField.setEditorInitialParams(PropertiesTools.toProperties(parameters));
			}
			answerField.setGrammarUrl(grammarUrl, true);
			if (answerField.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR) {
				if (answerField.isCompoundAnswer().equals("true")) {
					((QuizzesCompoundMathTypePopupTextField) answerField.getComponent()).setEasyModalClose(true);
				}
				else {
					((MathTypePopupTextField) answerField.getComponent()).setEasyModalClose(true);
				}
			}
			else { // Inline plugin
				// Inline editor events reach actionPerformed, which widens to 800 on "handOpened"
				// and returns to 450 on "handClosed".
				answerField.getComponent().addActionListener(this);
			}
		}
		
		getStyle().setMaxWidth(answerField.getFieldType() == AnswerFieldType.INLINE_GRAPH_EDITOR ? 800 : 450);
		
		// Clearing drops the old field; the label is re-added first so it stays above the field.
		removeAllComponents();
		addComponent(label);
		addComponent(answerField);
	}
	
	public void setMathTypeParameters(String grammarUrl, Hash<String> parameters) {
		if (answerField != null && isMathEditor()) {
			if (parameters!=null) {
				answerField.setEditorInitialParams(PropertiesTools.toProperties(parameters));
			}
			answerField.setGrammarUrl(grammarUrl, true);
		}
		// Stored even when no math field exists yet, so that a field built later receives them.
		this.grammarUrl = grammarUrl;
		this.parameters = parameters;
	}

	/**
	 * Requires emptyStudentAnswerImpl to have created the field first, as does isMathEditor.
	 */
	public boolean isEmpty() {
		return answerField.isEmpty();
	}

	private boolean isMathEditor() {
		return answerField.getFieldType() == AnswerFieldType.POPUP_MATH_EDITOR || answerField.getFieldType() == AnswerFieldType.INLINE_MATH_EDITOR;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		String id = event.getAction().getId();
		if ("handOpened".equals(id)) {
			getStyle().setMaxWidth(800);
		}
		else if ("handClosed".equals(id)) {
			getStyle().setMaxWidth(450);
		}
	}

}
