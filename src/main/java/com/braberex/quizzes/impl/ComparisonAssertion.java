/*
 * Gives the generic assertion's string name and string-keyed parameters typed comparison and
 * parameter names, converting each through QuizzesEnumUtils in both directions.
 * getDefaultComparison picks the starting comparison from a syntax. Graphic gets graphically
 * equal, string gets literally equal, and any other syntax gets mathematically equal.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.assertion.Comparison;
import com.braberex.quizzes.api.assertion.ComparisonName;
import com.braberex.quizzes.api.assertion.ComparisonParameterName;
import com.braberex.quizzes.api.assertion.SyntaxName;

/**
 * This class implements the Comparison interface of the Quizzes API. This interface is the expected result object for comparison assertion parsing.
 */
public class ComparisonAssertion extends Assertion implements Comparison
{
	public static final String TAGNAME = "comparisonAssertion";

	
	private static final ComparisonName DEFAULT_COMPARISON_MATH = ComparisonName.MATHEMATICALLY_EQUAL;
	private static final ComparisonName DEFAULT_COMPARISON_GRAPHIC = ComparisonName.GRAPHICALLY_EQUAL;
	private static final ComparisonName DEFAULT_COMPARISON_STRING = ComparisonName.LITERALLY_EQUAL;

	/**
	 * Returns a ComparisonAssertion instance correspondent to a given Assertion.
	 */
	protected static ComparisonAssertion fromAssertion(Assertion source)
	{
		ComparisonAssertion output = new ComparisonAssertion();
		// The answer fields and the parameter list are shared with the source, not copied.
		output.correctAnswer = source.correctAnswer;
		output.answer = source.answer;
		output.parameters = source.parameters;
		
		// The name passes through the enum and back, so the stored string is exactly what
		// comparisonName2String produces for that comparison.
		ComparisonName name = QuizzesEnumUtils.string2ComparisonName(source.name);
		output.name = QuizzesEnumUtils.comparisonName2String(name);
		
		return output;
	}

	public static ComparisonAssertion getDefaultComparison(SyntaxName syntax)
	{
		ComparisonAssertion output = new ComparisonAssertion();

		ComparisonName defaultComparison = DEFAULT_COMPARISON_MATH;
		if (syntax == SyntaxName.GRAPHIC)
			defaultComparison = DEFAULT_COMPARISON_GRAPHIC;
		else if (syntax == SyntaxName.STRING)
			defaultComparison = DEFAULT_COMPARISON_STRING;

		output.setName(defaultComparison);
		return output;
	}

	protected void setName(ComparisonName name)
	{
		super.name = QuizzesEnumUtils.comparisonName2String(name);
	}

	public ComparisonName getName()
	{
		return QuizzesEnumUtils.string2ComparisonName(super.name);
	}

	public void setParameter(ComparisonParameterName name, String value)
	{
		super.setParam(QuizzesEnumUtils.comparisonParameterName2String(name), value);
	}

	public String getParameter(ComparisonParameterName name)
	{
		return super.getParam(QuizzesEnumUtils.comparisonParameterName2String(name));
	}

	public String removeParameter(ComparisonParameterName name)
	{
		// The value is read before removal so the caller receives what the parameter held.
		String currentValue = getParameter(name);
		super.removeParam(QuizzesEnumUtils.comparisonParameterName2String(name));
		return currentValue;
	}
}
