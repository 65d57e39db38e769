/*
 * Shows read-only views of a question's serialized source and, for math slots, its grammar URL and
 * reserved words. The three fields are created once, and updateQuestionSource refills them on
 * every call.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.component.ActivityPanel;
import com.braberex.util.ui.component.TextArea;
import com.braberex.util.ui.component.TextField;

public class ViewSourceActivity extends ActivityPanel {
	private static String VIEW_SOURCE_QUESTION_XML_LABEL = "quizzes_studio_view_source_question_xml_label";
	private static String VIEW_SOURCE_GRAMMAR_URL_LABEL = "quizzes_studio_view_source_grammar_url_label";
	private static String VIEW_SOURCE_RESERVED_WORDS_LABEL = "quizzes_studio_view_source_reserved_words_label";
	private static String CLASS_VIEW_SOURCE_TEXT_FIELD = "viewSourceTextField";
	private QuizzesStudioController controller;
	private TextArea questionXml;
	private TextField grammarUrl;
	private TextField reservedWords;
	public ViewSourceActivity(QuizzesStudioController controller) {
		this.addClass("panelSolid");
		this.getStyle()
			.setWidthWithUnit(100, "%")
			.setHeightWithUnit(100, "%");
		this.controller = controller;
		questionXml = TextArea.newWithLabel(controller.t(VIEW_SOURCE_QUESTION_XML_LABEL));
		questionXml.addClass(CLASS_VIEW_SOURCE_TEXT_FIELD);
		questionXml.setReadOnly(true);
		grammarUrl = TextField.newWithLabel(controller.t(VIEW_SOURCE_GRAMMAR_URL_LABEL));
		grammarUrl.addClass(CLASS_VIEW_SOURCE_TEXT_FIELD);
		grammarUrl.setReadOnly(true);
		reservedWords = TextField.newWithLabel(controller.t(VIEW_SOURCE_RESERVED_WORDS_LABEL));
		reservedWords.addClass(CLASS_VIEW_SOURCE_TEXT_FIELD);
		reservedWords.setReadOnly(true);
		this.addComponent(questionXml);
		this.addComponent(grammarUrl);
		this.addComponent(reservedWords);
	}
	/**
	 * question and slot must not be null. The serialized question is always refreshed. For other
	 * syntaxes the grammar and reserved-word fields are only hidden, so they keep their old values
	 * until the next math slot overwrites them.
	 */
	public void updateQuestionSource(QuestionImpl question, Slot slot, String reservedWords) {
		this.questionXml.setValue(question.serialize());
		if (slot.getSyntax().getName() == SyntaxName.MATH) {
			this.grammarUrl.setVisible(true);
			this.reservedWords.setVisible(true);
			// The grammar URL is looked up per slot from the shared QuizzesImpl instance.
			this.grammarUrl.setValue(QuizzesImpl.getInstance().getGrammarUrl(slot));
			// The parameter hides the field of the same name, so this. points to the text field
			// and the bare name to the string.
			this.reservedWords.setValue(reservedWords);
		} else {
			this.grammarUrl.setVisible(false);
			this.reservedWords.setVisible(false);
		}
	}
}
