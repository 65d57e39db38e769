package com.braberex.quizzes.api;

import com.braberex.quizzes.api.assertion.Syntax;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.ui.AnswerFieldType;

/**
 * An answer field of a question: its syntax, its author answers and its properties.
 */
public interface Slot {

	/**
	 * Returns the new author answer, so its comparison and validations can be set.
	 */
	AuthorAnswer addNewAuthorAnswer(String value);

	AuthorAnswer[] getAuthorAnswers();

	Syntax getSyntax();

	/**
	 * Takes only a name; parameters are then set on the returned Syntax.
	 */
	Syntax setSyntax(SyntaxName name);

	AnswerFieldType getAnswerFieldType();

	void setAnswerFieldType(AnswerFieldType type);

	String getInitialContent();

	void setInitialContent(String content);

	String getProperty(PropertyName name);

	void setProperty(PropertyName name, String value);
}
