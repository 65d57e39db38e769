/*
 * Builds the test-question panel as one column: the correct answer, then the student's answer
 * field, then feedback on that answer. Each part's visibility follows its own configuration key.
 * The other methods pass calls through to these three children. updateTestQuestion refreshes all
 * three together for a new question instance and slot.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Hash;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.FlowPanel;

public class TestQuestionActivity extends ActivityPanel {

	private static String CLASS_QUIZZES_STUDIO_TEST_QUESTION = "quizzesStudioTestQuestion";

	private TestQuestionCorrectAnswerComponent correctAnswer;
	private StudentAnswerComponent studentAnswer;
	private AnswerFeedbackComponent studentAnswerFeedback;

	private QuizzesStudioController controller;
	
	public TestQuestionActivity(QuizzesStudioController controller) {
		addClass("panelSolid").addClass(CLASS_QUIZZES_STUDIO_TEST_QUESTION);
		getStyle().setWidthWithUnit(100, "%").setHeightWithUnit(100, "%").setHorizontalAlignment(3);

		this.controller = controller;
		
		FlowPanel flowPanel = new FlowPanel(2);
		flowPanel.getStyle().setWidth(-2).setHeightWithUnit(100, "%").setHorizontalAlignment(1).setVerticalAlignment(0);
		
		correctAnswer = new TestQuestionCorrectAnswerComponent(controller);
		studentAnswer = new StudentAnswerComponent(controller); 
		studentAnswerFeedback = new AnswerFeedbackComponent();
		studentAnswerFeedback.setId("testQuestionAnswerFeedback");

		studentAnswerFeedback.getStyle().setMaxWidth(450);
		
		flowPanel.addComponent(correctAnswer);
		flowPanel.addComponent(studentAnswer);
		flowPanel.addComponent(studentAnswerFeedback);
		addComponent(flowPanel);
	}
	
	public void updateVisibility() {
		studentAnswer.setVisible(controller.getConfigurationKey("testQuestion/studentAnswer"));
		correctAnswer.setVisible(controller.getConfigurationKey("testQuestion/correctAnswer"));
		studentAnswerFeedback.setVisible(controller.getConfigurationKey("testQuestion/answerFeedback"));
	}

	/**
	 * Puts the correct answer's value into the student field; nothing happens if that field has
	 * not been built yet.
	 */
	public void copyCorrectAnswer(String correctAnswerValue) {
		studentAnswer.setStudentAnswer(correctAnswerValue);
	}

	public void setMathTypeParameters(String grammarServerURL,
			Hash<String> parameters) {
		studentAnswer.setMathTypeParameters(grammarServerURL, parameters);
	}

	/**
	 * The correct answer is marked validated when the question has an algorithm. The student
	 * answer is then cleared through its load task, and the feedback is reset against the same
	 * instance, slot and answer.
	 */
	public void updateTestQuestion(QuestionImpl question, QuestionInstanceImpl questionInstance, Slot slot, AuthorAnswer answer) {
		correctAnswer.setCorrectAnswer(answer.getValue(), question.getAlgorithm()!=null);
		studentAnswer.emptyStudentAnswer(questionInstance, slot);
		studentAnswerFeedback.resetPreviewAnswerFeedback(questionInstance, slot, answer);
	}

	public void setPreviewCorrectAnswer(String value, boolean validated) {
		correctAnswer.setCorrectAnswer(value, validated);
	}
	
	public void setLoadingCorrectAnswer(boolean loading) {
		correctAnswer.setLoadingCorrectAnswer(loading);
	}

	/**
	 * An empty student answer resets the feedback instead of evaluating it; isEmpty needs the
	 * student answer field to have been built already.
	 */
	public void setPreviewAnswerFeedback(QuestionInstanceImpl questionInstance, Slot slot, AuthorAnswer answer) {		
		if (studentAnswer.isEmpty()) {
			studentAnswerFeedback.resetPreviewAnswerFeedback(questionInstance, slot, answer);
		}
		else {
			studentAnswerFeedback.setPreviewAnswerFeedback(questionInstance, slot, answer);
		}
	}
	
	public void resetPreviewAnswerFeedback(QuestionInstance questionInstance, Slot slot, AuthorAnswer answer) {		
		studentAnswerFeedback.resetPreviewAnswerFeedback(questionInstance, slot, answer);
	}

}
