package com.braberex.quizzes.api.ui;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;

/**
 * Creates the quiz widgets. Each widget builds its element on the first getElement() call.
 */
public interface QuizzesComponentBuilder {
	/**
	 * The authoring field of a slot's author answer. Its type is INLINE_MATH_EDITOR until
	 * setFieldType changes it.
	 */
	AuthoringField newAuthoringField(Question question, Slot slot, AuthorAnswer authorAnswer);

	/**
	 * The element is built lazily, on the first getElement() call.
	 */
	AnswerField newAnswerField(QuestionInstance questionInstance, Slot slot);

	/**
	 * authorAnswer picks which of the slot's author answers the grade is shown for.
	 */
	AnswerFeedback newAnswerFeedback(QuestionInstance questionInstance, Slot slot, AuthorAnswer authorAnswer);

	AuxiliaryCasField newAuxiliaryCasField(QuestionInstance questionInstance, Slot slot);

	/**
	 * questionInstance supplies the student answers used in the STUDENT_ANSWERS mode.
	 */
	EmbeddedAnswersEditor newEmbeddedAnswersEditor(Question question, QuestionInstance questionInstance);
}
