package com.braberex.quizzes.api;

import com.braberex.quizzes.api.assertion.Comparison;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;

/**
 * A correct answer written by the author, with the comparison and the validations the student's
 * answer is checked with.
 */
public interface AuthorAnswer {

	String getValue();

	void setValue(String value);

	Comparison getComparison();

	/**
	 * Takes only a name; parameters are then set on the returned Comparison.
	 */
	Comparison setComparison(ComparisonName name);

	Validation[] getValidations();

	Validation getValidation(ValidationName name);

	/**
	 * Returns the added validation, so its parameters can be set on it.
	 */
	Validation addNewValidation(ValidationName name);

	void removeValidation(Validation validation);
}
