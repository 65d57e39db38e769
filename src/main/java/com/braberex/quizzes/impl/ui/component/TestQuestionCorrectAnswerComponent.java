/*
 * Builds a fixed-width panel with a heading label above a card that holds the correct answer as
 * math, a hidden progress circle and two icon buttons. Both buttons report to the controller given
 * to the constructor, as actions with ids "reloadAnswer" and "copyAnswer". Callers show a pending
 * state with setLoadingCorrectAnswer, which swaps the circle and the answer so only one of them is
 * visible. They fill in the result with setCorrectAnswer.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.ProgressCircle;

public class TestQuestionCorrectAnswerComponent extends FlowPanel {
	private static String CORRECT_ANSWER_LABEL = "quizzes_studio_test_question_correct_answer_label";
	private static String CORRECT_ANSWER_RELOAD_BUTTON_TOOLTIP = "quizzes_studio_test_question_correct_answer_regenerate_answer_button_label";
	private static String CORRECT_ANSWER_COPY_ANSWER_BUTTON_TOOLTIP = "quizzes_studio_test_question_correct_answer_copy_answer_button_label";
	private static String CORRECT_ANSWER_RELOAD_BUTTON_ID = "reloadAnswer";
	private static String CORRECT_ANSWER_COPY_ANSWER_BUTTON_ID = "copyAnswer";
	private static String CLASS_CORRECT_ANSWER = "correctAnswer";
	private Label label;
	private ProgressCircle loadingCircle;
	private MathLabel correctAnswer;
	private Button reloadButton;
	private Button copyAnswerButton;
	
	public TestQuestionCorrectAnswerComponent(QuizzesStudioController controller) {
		super(2);
		this.getStyle().setWidth(450);
		label = Label.newImportantWithText(controller.t(CORRECT_ANSWER_LABEL));
		BorderPanel container = new BorderPanel(false);
		container.addClass("panelCard");
		container.addClass(CLASS_CORRECT_ANSWER);
		container.getStyle().setWidth(450);
		
		FlowPanel answerPanel = new FlowPanel(2);
		loadingCircle = ProgressCircle.newIndeterminate();
		// Hidden at first, so the answer area shows until setLoadingCorrectAnswer(true) is called.
		loadingCircle.setVisible(false);
		// Starts from an empty math element until setCorrectAnswer supplies a real answer.
		correctAnswer = MathLabel.newHeaderWithText("<math/>");
		answerPanel.addComponent(loadingCircle);
		answerPanel.addComponent(correctAnswer);
		
		FlowPanel actionButtonsPanel = new FlowPanel(0);
		reloadButton = Button.newWithIcon(controller.t(CORRECT_ANSWER_RELOAD_BUTTON_TOOLTIP), new MaterialIcon("refresh"), new Action(CORRECT_ANSWER_RELOAD_BUTTON_ID, null), controller);
		reloadButton.addClass("quizzesButton");
		copyAnswerButton = Button.newWithIcon(controller.t(CORRECT_ANSWER_COPY_ANSWER_BUTTON_TOOLTIP), new MaterialIcon("arrow_downward"), new Action(CORRECT_ANSWER_COPY_ANSWER_BUTTON_ID, null), controller);
		// The fixed id lets other code find the copy button. Unlike the reload button, it is never
		// hidden here.
		copyAnswerButton.addClass("quizzesButton").setId("testQuestionCopyAnswerButton");
		actionButtonsPanel.addComponent(reloadButton);
		actionButtonsPanel.addComponent(copyAnswerButton);
		
		container.addComponent(answerPanel, 4);
		container.addComponent(actionButtonsPanel, 3);
		this.addComponent(label);
		this.addComponent(container);
	}
	
	/**
	 * Only the text and the reload button change here. If the component was loading, the answer
	 * stays hidden until setLoadingCorrectAnswer(false) is also called.
	 */
	public void setCorrectAnswer(String answer, boolean showReloadButton) {
		this.correctAnswer.setText(answer);
		this.reloadButton.setVisible(showReloadButton);
	}

	/**
	 * Both flags come from one argument, so the circle and the answer can never be visible at the
	 * same time.
	 */
	public void setLoadingCorrectAnswer(boolean loading) {
		this.loadingCircle.setVisible(loading);
		this.correctAnswer.setVisible(!loading);
	}
}
