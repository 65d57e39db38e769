/*
 * Gives a slot's syntax assertion an enum view of its string name and parameters; every getter and
 * setter converts through QuizzesEnumUtils, so the stored fields stay strings.
 */
package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.assertion.Syntax;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.assertion.SyntaxParameterName;
import com.braberex.util.xml.SerializableImpl;

/**
 * The syntax assertion of a slot: its answer is the slot id and its correct answers are the
 * slot's author answers.
 */
public class SyntaxAssertion extends Assertion implements Syntax {

	public static final String TAGNAME = "syntaxAssertion";

	/**
	 * A new syntax starts as MATH with no ids or parameters set.
	 */
	public static SyntaxAssertion getDefaultSyntax() {
		SyntaxAssertion output = new SyntaxAssertion();
		output.setName(SyntaxName.MATH);
		return output;
	}

	/**
	 * Shares the ids and parameters of the source.
	 */
	protected static SyntaxAssertion fromAssertion(Assertion source) {
		// The copy holds the same answer ids and parameter array as the source, so changing
		// parameters on either shows in both.
		SyntaxAssertion output = new SyntaxAssertion();
		output.correctAnswer = source.correctAnswer;
		output.answer = source.answer;
		output.parameters = source.parameters;
		// Converting the name to a SyntaxName and back normalizes the stored string.
		output.name = QuizzesEnumUtils.syntaxName2String(QuizzesEnumUtils.string2SyntaxName(source.name));
		return output;
	}

	protected void setName(SyntaxName name) {
		this.name = QuizzesEnumUtils.syntaxName2String(name);
	}

	public SyntaxName getName() {
		return QuizzesEnumUtils.string2SyntaxName(name);
	}

	public String getParameter(SyntaxParameterName name) {
		return getParam(QuizzesEnumUtils.syntaxParameterName2String(name));
	}

	public void setParameter(SyntaxParameterName name, String value) {
		setParam(QuizzesEnumUtils.syntaxParameterName2String(name), value);
	}

	/**
	 * The value is read before removal so the caller gets what was removed.
	 */
	public String removeParameter(SyntaxParameterName name) {
		String value = getParameter(name);
		removeParam(QuizzesEnumUtils.syntaxParameterName2String(name));
		return value;
	}

	@Override
	protected SerializableImpl newInstance() {
		return new SyntaxAssertion();
	}
}
