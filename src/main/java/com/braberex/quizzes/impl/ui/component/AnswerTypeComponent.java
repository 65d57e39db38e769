/*
 * Shows an answer-type label above three choice chips, equation, graphic and text, of which one
 * can be selected at a time. Each chip carries an Action whose id is the chip's id string, handed
 * to the chip together with the studio controller. updateVisibility later shows or hides the row
 * and the graphic chip from the context options. It also selects the chip that matches the slot's
 * syntax.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.ChoiceChip;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.controller.SelectionController;

public class AnswerTypeComponent extends FlowPanel
{
	private final Label answerTypeLabel;
	private final ChoiceChip equationAnswerChip;
	private final ChoiceChip graphicAnswerChip;
	private final ChoiceChip textAnswerChip;
	
	private final SelectionController selectionController;
	
	private final QuizzesStudioController controller;

	/**
	 * Id of the mutually exclusive selection group.
	 */
	private static String HOME_ANSWER_TYPE_ID = "homeAnswerType";
	private static String HOME_ANSWER_TYPE_LABEL = "quizzes_studio_home_answer_type_label";
	private static String CLASS_ANSWER_TYPE_LABEL = "answerTypeLabel";
	
	private static String HOME_ANSWER_TYPE_LABEL_EQUATION = "quizzes_studio_home_answer_type_equation_label";
	private static String HOME_ANSWER_TYPE_LABEL_GRAPHIC = "quizzes_studio_home_answer_type_graphic_label";
	private static String HOME_ANSWER_TYPE_LABEL_TEXT = "quizzes_studio_home_answer_type_text_label";

	/**
	 * Chip ids, reused as the ids of the chips' actions.
	 */
	private static String HOME_ANSWER_TYPE_ID_EQUATION = "equation";
	private static String HOME_ANSWER_TYPE_ID_GRAPHIC = "graphic";
	private static String HOME_ANSWER_TYPE_ID_TEXT = "text";
	
	public AnswerTypeComponent(QuizzesStudioController controller) 
	{
		super(2);
		getStyle().setHorizontalAlignment(1);
		
		this.controller = controller;
		answerTypeLabel = Label.newWithText(controller.t(HOME_ANSWER_TYPE_LABEL));
		answerTypeLabel.addClass(CLASS_ANSWER_TYPE_LABEL);
		answerTypeLabel.getStyle().setMinWidth(450);
		// Holds the three chips; both it and the label take a minimum width of 450.
		FlowPanel flowPanel = new FlowPanel(0);
		flowPanel.getStyle().setMinWidth(450);
		
		// Chips added to this group are mutually exclusive, and the equation chip is added as
		// selected.
		selectionController = SelectionController.newMutuallyExclusive(HOME_ANSWER_TYPE_ID);
		
		equationAnswerChip = ChoiceChip.newChoiceChip(controller.t(HOME_ANSWER_TYPE_LABEL_EQUATION),HOME_ANSWER_TYPE_ID_EQUATION, new Action(HOME_ANSWER_TYPE_ID_EQUATION, null), controller);
		equationAnswerChip.setId("equationSyntax");
		selectionController.addSelectable(equationAnswerChip, true);
		
		graphicAnswerChip = ChoiceChip.newChoiceChip(controller.t(HOME_ANSWER_TYPE_LABEL_GRAPHIC), HOME_ANSWER_TYPE_ID_GRAPHIC,new Action(HOME_ANSWER_TYPE_ID_GRAPHIC, null), controller);
		graphicAnswerChip.setId("graphicSyntax");
		selectionController.addSelectable(graphicAnswerChip, false);
		
		textAnswerChip = ChoiceChip.newChoiceChip(controller.t(HOME_ANSWER_TYPE_LABEL_TEXT), HOME_ANSWER_TYPE_ID_TEXT,new Action(HOME_ANSWER_TYPE_ID_TEXT, null), controller);
		textAnswerChip.setId("textSyntax");
		selectionController.addSelectable(textAnswerChip, false);
		
		flowPanel.addComponent(equationAnswerChip);
		flowPanel.addComponent(graphicAnswerChip);
		flowPanel.addComponent(textAnswerChip);

		addComponent(answerTypeLabel);
		addComponent(flowPanel);
	}

	/**
	 * The whole row hides unless the answer-type option is on, and the graphic chip hides unless
	 * graphic syntax is allowed; a syntax other than math, graphic or string leaves the selection
	 * as it is.
	 */
	public void updateVisibility(SyntaxName name) {
		setVisible(controller.getContext().isOptAnswerType());

		graphicAnswerChip.setVisible(controller.getContext().isOptGraphicSyntax());
		
		if (name == SyntaxName.MATH) {
			equationAnswerChip.setSelected(true);
		} else if (name == SyntaxName.GRAPHIC) {
			graphicAnswerChip.setSelected(true);
		} else if (name == SyntaxName.STRING) {
			textAnswerChip.setSelected(true);
		}
	}
}
