/*
 * Creates the quiz UI widgets. Each method wraps its arguments in the matching implementation
 * class and passes along the platform ComponentBuilder stored by setComponentBuilder. Authoring
 * fields get the question, slot and author answer bundled into a QuizzesStudioContext. The
 * student-side widgets receive the question instance directly. The builder field starts as null,
 * so setComponentBuilder has to be called before any widget is created, or the widgets are given
 * null.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AnswerFeedback;
import com.braberex.quizzes.api.ui.AnswerField;
import com.braberex.quizzes.api.ui.AuthoringField;
import com.braberex.quizzes.api.ui.AuxiliaryCasField;
import com.braberex.quizzes.api.ui.EmbeddedAnswersEditor;
import com.braberex.quizzes.api.ui.QuizzesComponentBuilder;
import com.braberex.quizzes.impl.ui.AnswerFeedbackImpl;
import com.braberex.quizzes.impl.ui.AnswerFieldImpl;
import com.braberex.quizzes.impl.ui.AuthoringFieldImpl;
import com.braberex.quizzes.impl.ui.AuxiliaryCalcInputImpl;
import com.braberex.quizzes.impl.ui.EmbeddedAnswersEditorImpl;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.util.ui.component.ComponentBuilder;

/**
 * Creates the quiz widgets from their implementations. They are built with the platform
 * ComponentBuilder given by setComponentBuilder.
 */
public class QuizzesComponentBuilderImpl implements QuizzesComponentBuilder {

	/**
	 * Passed by reference at construction, so each widget keeps the builder that was set when it
	 * was made; a later setComponentBuilder does not reach widgets that already exist.
	 */
	private ComponentBuilder componentBuilder = null;

	public void setComponentBuilder(ComponentBuilder componentBuilder) {
		this.componentBuilder = componentBuilder;
	}

	@Override
	public AuthoringField newAuthoringField(Question question, Slot slot, AuthorAnswer authorAnswer) {
		// Only the authoring field gets a context object; the other widgets take the instance and
		// slot as separate arguments.
		return new AuthoringFieldImpl(new QuizzesStudioContext(question, slot, authorAnswer), componentBuilder);
	}

	@Override
	public AnswerField newAnswerField(QuestionInstance questionInstance, Slot slot) {
		return new AnswerFieldImpl(questionInstance, slot, componentBuilder);
	}

	@Override
	public AnswerFeedback newAnswerFeedback(QuestionInstance questionInstance, Slot slot, AuthorAnswer authorAnswer) {
		return new AnswerFeedbackImpl(questionInstance, slot, authorAnswer, componentBuilder);
	}

	@Override
	public AuxiliaryCasField newAuxiliaryCasField(QuestionInstance questionInstance, Slot slot) {
		// The AuxiliaryCasField interface is served by AuxiliaryCalcInputImpl.
		return new AuxiliaryCalcInputImpl(questionInstance, slot, componentBuilder);
	}

	@Override
	public EmbeddedAnswersEditor newEmbeddedAnswersEditor(Question question, QuestionInstance questionInstance) {
		return new EmbeddedAnswersEditorImpl(question, questionInstance, componentBuilder);
	}
}
