/*
 * Holds one user's state for a quiz: answers by position, a random seed and named parameters, kept
 * as a "userData" XML element. Answers grow on demand, so any non-negative index can be written
 * without sizing the list first. Compound answers are stored as a single math content: each change
 * parses it into pairs, edits one pair and joins them back.
 */
package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

public class UserData extends SerializableImpl
{	
	
	public Array<Answer> answers;
	public int randomSeed = -1;
	public Array<Parameter> parameters;
	
	public static final String TAGNAME = "userData";
	
	@Override
	protected void onSerialize(XmlSerializer serializer)
	{
		serializer.beginTag(TAGNAME);
		// Each field is reassigned from the serializer's result, and -1 is the seed's default,
		// matching the field's initial value.
		randomSeed = serializer.childInt("randomSeed", randomSeed, -1);
		answers = serializer.serializeArrayName(answers, "answers");
		parameters = serializer.serializeArrayName(parameters, "parameters");
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance()
	{
		return new UserData();
	}
	
	/**
	 * The answer's id becomes the index as text, so answer 3 gets id "3".
	 */
	public void setUserAnswer(int i, String value)
	{
		ensureAnswerPlace(i);
		Answer answer = answers.$(i);
		answer.id = i + "";
		answer.set(value);
	}
	
	public void setUserCompoundAnswer(int i, int j, String value)
	{
		ensureAnswerPlace(i);
		// The index is checked after the answer slot is created, so a negative j still leaves the
		// list grown to i.
		if (j < 0) throw new Error("Invalid compound index: "+j);
		Answer answer = answers.$(i);
		answer.id = i + "";
		Array<String[]> compoundAnswer = null;
		if (answer.content == null || answer.content.length() == 0)
		{
			compoundAnswer = new Array<String[]>();
		}
		else
		{			
			compoundAnswer = CompoundAnswerParser.parseCompoundAnswer(answer);
		}
		// Missing pairs are padded with an equals sign and empty math; setting j=2 on an empty
		// answer adds pairs 0, 1 and 2.
		for (int l = compoundAnswer.length(); l <= j; l++)
		{
			compoundAnswer.$(l, new String[] { "<math><mo>=</mo></math>", "<math></math>" });
		}
		if (MathContent.getMathType(value).equals("text"))
		{
			// Put it into <math> tag
			value = new HTMLTools().textToMathML(value);
		}
		// Only the second element of the pair is replaced, so the first part of the pair is kept.
		compoundAnswer.$(j)[1] = value;			
		MathContent mathContent = CompoundAnswerParser.joinCompoundAnswer(compoundAnswer);
		answer.type = mathContent.type;
		answer.content = mathContent.content;
	}
	
	public String getUserCompoundAnswer(int i, int j)
	{
		// Throws if answer i or pair j does not exist, as nothing is padded here.
		String[] subAnswer = CompoundAnswerParser.parseCompoundAnswer(answers.$(i)).$(j);
		return subAnswer[1];
	}
	
	private void ensureAnswerPlace(int i)
	{
		if (i < 0) throw new Error("Invalid index: "+i);
		if (answers == null) answers = new Array<Answer>();
		while (answers.length() <= i) answers.push(new Answer());
	}
	
	public void setParameter(String name, String value)
	{
		HTMLTools html = new HTMLTools();
		if (!html.isQuizzesIdentifier(name)) throw new Error("Invalid parameter \"name\".");
		if (parameters == null)
		{
			parameters = new Array<Parameter>();
		}
		for (int i = 0; i < parameters.length(); i++)
		{
			if (parameters.$(i).name.equals(name)) parameters.remove(parameters.$(i));
		}
		// A null or empty value only removes the name and adds nothing.
		if (value == null || value.equals("")) return;
		Parameter par = new Parameter();
		par.name = name;
		par.set(value);
		parameters.push(par);
	}

}
