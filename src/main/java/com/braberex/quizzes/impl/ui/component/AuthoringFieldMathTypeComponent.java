/*
 * Inline math editor for the studio context's current author answer. It loads the answer value and
 * points its grammar at the slot's grammar URL with extra query options. It then requests reserved
 * words with itself as consumer and routes its own change action back to actionPerformed. Each
 * change writes the editor value into the author answer and fires "authoringFieldContentChanged".
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.ReservedWordsConsumer;
import com.braberex.quizzes.impl.ui.controller.ReservedWordsRequestController;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class AuthoringFieldMathTypeComponent extends MathTypeInputComponent
implements ReservedWordsConsumer, AuthoringFieldComponent, ActionListener
{
	private AuthorAnswer authorAnswer;
	private Slot slot;
	public final static String CONTENT_CHANGED = "authoringFieldMathTypeContentChanged";
	
	public AuthoringFieldMathTypeComponent(QuizzesStudioContext quizzesContext, Hash<String> mathtypeOptions)
	{
		super(mathtypeOptions);

		// Slot and answer are read once here, and saveQuestion keeps writing to this same answer
		// object.
		slot = quizzesContext.getSlot();
		authorAnswer = quizzesContext.getAuthorAnswer();

		setValue(authorAnswer.getValue());
		setGrammarUrl(getGrammarUrl(), true);
		ReservedWordsRequestController reservedWordsController = new ReservedWordsRequestController(this);
		reservedWordsController.update();
		setChangeAction(new Action(CONTENT_CHANGED, null));
		addActionListener(this);
	}

	/**
	 * Appends the extra options with "&" when the base URL already has a query and "?" otherwise,
	 * so "g?a=1" becomes "g?a=1&reservedWords=true&measureUnits=true&json=true".
	 */
	public String getGrammarUrl()
	{
		String baseUrl = QuizzesImpl.getInstance().getGrammarUrl(slot);
		if (baseUrl.indexOf("?") != -1)
		{
			baseUrl += "&";
		}
		else
		{
			baseUrl += "?";
		}

		String extraCapabilities = "reservedWords=true&measureUnits=true&json=true";

		baseUrl += extraCapabilities;
		return baseUrl;
	}
	
	public void setMathtypeParameters(Hash<String> parameters) {
		this.setParameters(parameters);
	}

	public Component getComponent()
	{
		return this;
	}

	public AuthoringFieldType getType()
	{
		return AuthoringFieldType.INLINE_MATH_EDITOR;
	}

	public void actionPerformed(ActionEvent event)
	{
		// Only the change action saves; other actions are ignored.
		if (event.getAction().getId().equals(CONTENT_CHANGED))
		{
			innerContentChanged();
		}
	}

	/**
	 * Copies the editor value into the author answer before announcing the change, so listeners
	 * see the new value.
	 */
	public void saveQuestion()
	{
		authorAnswer.setValue(getValue());
		performAction(new Action("authoringFieldContentChanged", "authoringFieldContentChanged"));
	}

	public void innerContentChanged()
	{
		saveQuestion();
	}
	
}
