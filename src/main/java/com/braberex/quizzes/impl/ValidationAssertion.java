/*
 * Exposes an assertion's name and parameters through enum types, converting them to and from their
 * string form through QuizzesEnumUtils.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.assertion.Validation;
import com.braberex.quizzes.api.assertion.ValidationName;
import com.braberex.quizzes.api.assertion.ValidationParameterName;

public class ValidationAssertion extends Assertion implements Validation
{
	public static final String TAGNAME = "validationAssertion";
	
	/**
	 * Returns a ValidationAssertion converted from an Assertion
	 */
	protected static ValidationAssertion fromAssertion(Assertion assertion)
	{
		ValidationAssertion res = new ValidationAssertion();
		// Fields are assigned directly, so the new object shares the same answer and parameter
		// objects as the source assertion.
		res.correctAnswer = assertion.correctAnswer;
		res.answer = assertion.answer;
		res.parameters = assertion.parameters;
		// Turning the name into the enum and back normalizes it to the enum's own string form.
		res.name = QuizzesEnumUtils.validationName2String(QuizzesEnumUtils.string2ValidationName(assertion.name));
		return res;
	}
	
	@Override
	public ValidationName getName()
	{
		return QuizzesEnumUtils.string2ValidationName(name);
	}

	protected void setName(ValidationName name)
	{
		this.name = QuizzesEnumUtils.validationName2String(name);
	}
	
	public void setParameter(ValidationParameterName parameterName, String value)
	{
		this.setParam(QuizzesEnumUtils.validationParameterName2String(parameterName), value);
	}

	public String getParameter(ValidationParameterName parameterName)
	{
		return getParam(QuizzesEnumUtils.validationParameterName2String(parameterName));
	}

	public String removeParameter(ValidationParameterName parameterName)
	{
		// The value is read before removal so it can be returned.
		String param = this.getParameter(parameterName);
		this.removeParam(QuizzesEnumUtils.validationParameterName2String(parameterName));
		return param;
	}

}
