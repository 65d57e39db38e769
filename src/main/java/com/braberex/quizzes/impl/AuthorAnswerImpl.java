/*
 * Holds one author-supplied correct answer for a slot of a question, serialized under an
 * authorAnswer element. It keeps a weighted math value, one comparison assertion and a list of
 * validation assertions. Instances built by newWithQuestionCallback carry the question and slot.
 * Changing the value or the comparison name clears question.id. Adding a validation notifies the
 * question when both the question and the slot are set. Removing one notifies it when the question
 * is set.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.assertion.Comparison;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

public class AuthorAnswerImpl extends SerializableImpl implements AuthorAnswer
{

	/**
	 * A unique author answer identifier.
	 */
	public String id;

	/**
	 * The value of this answer.
	 */
	protected CorrectAnswer value = new CorrectAnswer();

	/**
	 * The comparison assertion for this answer.
	 */
	protected ComparisonAssertion comparison;

	/**
	 * An array of assertions for this answer.
	 */
	protected Array<ValidationAssertion> validations = new Array<ValidationAssertion>();

	/**
	 * A reference to the parent question.
	 */
	protected QuestionImpl question;

	/**
	 * A reference to the parent slot.
	 */
	protected SlotImpl slot;

	public static final String TAGNAME = "authorAnswer";
	public static final String VALIDATIONS_TAGNAME = "validationAssertions";

	public static final String ATTRIBUTE_ID = "id";

	protected AuthorAnswerImpl()
	{
	}

	/**
	 * The slot must be non-null, because the default comparison is chosen from its syntax name.
	 */
	protected static AuthorAnswerImpl newWithQuestionCallback(
			QuestionImpl question, SlotImpl slot)
	{
		AuthorAnswerImpl instance = new AuthorAnswerImpl();

		instance.question = question;
		instance.slot = slot;
		instance.comparison = ComparisonAssertion.getDefaultComparison(slot
				.getSyntax().getName());

		return instance;
	}

	/**
	 * Existing validations are removed from the end one at a time, so the question hears of each
	 * removal. The source's validations are then rebuilt through fromAssertion and pushed with no
	 * notification. The comparison field must already be non-null.
	 */
	protected void copyData(AuthorAnswerImpl source)
	{
		setValue(source.getValue());

		comparison.importAssertionNameAndParams(source.comparison.copy());

		if (validations == null)
			validations = new Array<ValidationAssertion>();
		while (validations.length() > 0)
			removeValidation(validations.$(validations.length() - 1));

		if (source.validations != null)
			for (ValidationAssertion assertion : source.validations)
			{
				validations.push(ValidationAssertion.fromAssertion(assertion));
			}
	}

	public void onSerialize(XmlSerializer serializer)
	{
		serializer.beginTag(TAGNAME);
		// A missing id attribute reads as "0".
		id = serializer.attributeString(ATTRIBUTE_ID, id, "0");
		value = serializer.serializeChildName(value, CorrectAnswer.TAGNAME);
		comparison = serializer.serializeChildName(comparison, ComparisonAssertion.TAGNAME);
		validations = serializer.serializeArrayName(validations, VALIDATIONS_TAGNAME);
		serializer.endTag();
	}

	public SerializableImpl newInstance()
	{
		return new AuthorAnswerImpl();
	}

	/**
	 * Returns the MathML or LaTeX value of the correct answer of the current
	 * assertion.
	 */
	public String getValue()
	{
		return value.content;
	}

	/**
	 * Returns the value of the correct answer in filterable form.
	 */
	public String getFilterableValue()
	{
		return QuizzesImpl.getInstance().mathContentToFilterableValue(value);
	}

	public void setValue(String value)
	{
		// A null value, or one equal to the current value, leaves both the answer and question.id
		// untouched.
		if (value != null && !value.equals(getValue()))
		{
			this.value.set(value);
			question.id = null;
		}
	}

	public double getWeight()
	{
		return value.weight;
	}

	public void setWeight(double weight)
	{
		this.value.weight = weight;
	}

	public Comparison setComparison(ComparisonName name)
	{
		if (name != null && name != comparison.getName())
		{
			question.id = null;
			comparison.setName(name);
			// A new comparison name starts with an empty parameter list, so parameters set for the
			// previous comparison do not carry over.
			comparison.parameters = new Array<AssertionParam>();
		}
		return comparison;
	}

	public Comparison getComparison()
	{
		return comparison;
	}

	public Validation[] getValidations()
	{
		// Callers get a fresh array, so reassigning its slots does not alter the internal list.
		ValidationAssertion[] copy = new ValidationAssertion[validations
				.length()];
		validations.copyInto$(copy);
		return copy;
	}

	public Validation addNewValidation(ValidationName name)
	{
		if (name == null)
			return null;

		// At most one validation per name is kept; asking for an existing name returns that
		// assertion instead of adding another.
		Validation output = getValidation(name);
		if (output != null)
			return output;

		// Create a new assertion.
		ValidationAssertion assertion = new ValidationAssertion();
		assertion.setName(name);
		// Add the new assertion
		validations.push(assertion);

		// If possible, notify the question.
		if (question != null && slot != null)
			question.assertionAdded(assertion, id, slot.id);

		return assertion;
	}

	public Validation getValidation(ValidationName name)
	{
		for (Validation a : validations)
			if (a.getName() == name)
				return a;
		return null;
	}

	public void removeValidation(Validation validation)
	{
		// The question is notified only when the assertion was actually found and removed.
		if (validations.remove((ValidationAssertion) validation)
				&& question != null)
		{
			question.assertionRemoved((ValidationAssertion) validation);
		}
	}

	/**
	 * The fields are assigned by reference, so this answer and the source share the same value,
	 * comparison and validation objects afterwards.
	 */
	public void importAuthorAnswer(AuthorAnswerImpl source)
	{
		id = source.id;
		value = source.value;
		comparison = source.comparison;
		validations = source.validations;
		question = source.question;
		slot = source.slot;
	}
}
