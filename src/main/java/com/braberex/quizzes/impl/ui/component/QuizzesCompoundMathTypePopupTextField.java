/*
 * Extends the compound text field so that each answer part is edited in a MathTypePopupTextField.
 * The class keeps the easy-modal-close setting so that fields created later by newTextField get
 * it, and it forwards parameter, grammar and easy-close settings to each existing field. getValue
 * pairs each stored compound answer part with the matching field's value, turning plain text into
 * MathML on both sides, and joins the pairs into one compound answer.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.impl.CompoundAnswerParser;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.TextField;
import com.braberex.util.ui.interaction.MouseListener;

public class QuizzesCompoundMathTypePopupTextField extends QuizzesCompoundTextField {
	

	private boolean easyModalClose = false;

	
	private Hash<String> mathtypeParameters;
	
	public QuizzesCompoundMathTypePopupTextField(Slot slot, QuestionInstance questionInstance, MouseListener mouseListener) {
		super(slot, questionInstance, mouseListener);
	}

	@Override
	protected TextField newTextField(int indexTextField) {
		MathTypePopupTextField textField = new MathTypePopupTextField(mathtypeParameters);
		textField.getStyle().setWidthWithUnit(100, "%");
		// The change action carries the field's index as a string, for example data "2" for index
		// 2, and this object listens for it, so a change can be traced to its answer part.
		textField.setChangeAction(new Action(changeActionId, "" + indexTextField));
		textField.addActionListener(this);
		// Applies the current setting, so fields created after setEasyModalClose still match it.
		textField.setEasyModalClose(easyModalClose);
		return textField;
	}

	@Override
	public String getValue() {
		HTMLTools htmlTools = new HTMLTools();
		Array<String[]> answerParts = new Array<String[]>();
		Iterator<String[]> itCompound = compoundAnswers.iterator();
		Iterator<TextField> itTextfields = textFields.iterator();
		// Walks compoundAnswers and textFields in step, taking the first element of each answer
		// entry; it expects at least as many text fields as answers.
		while (itCompound.hasNext()) {
			String answerPart = itCompound.next()[0];
			String userValue = (itTextfields.next()).getValue();
			// Text answers are converted with textToMathML and the user's text value with
			// textToMathMLWithSemantics, while values of any other math type pass through
			// unchanged.
			if (MathContent.getMathType(answerPart).equals("text")) {
				// Support text answers
				answerPart = htmlTools.textToMathML(answerPart);
			}
			if (MathContent.getMathType(userValue).equals("text")) {
				// Support text answers
				userValue = htmlTools.textToMathMLWithSemantics(userValue);
			}
			answerParts.push(new String[] {answerPart, userValue});
		}
		return CompoundAnswerParser.joinCompoundAnswer(answerParts).content;
	}

	@Override
	protected String getAnswerValue(String answerValue) {
		return answerValue;
	}
	
	public void setParameters(Hash <String> parameters) {
		Iterator <TextField>iterator = textFields.iterator();
		while (iterator.hasNext()) {
			// The cast expects every field to have come from newTextField.
			MathTypePopupTextField textField = (MathTypePopupTextField) iterator.next();
			textField.setParameters(parameters);
		}
	}
	
	public void setGrammarUrl (String grammarUrl, boolean beforeAppending) {
		Iterator <TextField>iterator = textFields.iterator();
		while (iterator.hasNext()) {
			MathTypePopupTextField textField = (MathTypePopupTextField) iterator.next();
			textField.setGrammarUrl(grammarUrl, beforeAppending);
		}
	}
	
	public void setEasyModalClose (boolean easyModalClose) {
		this.easyModalClose = easyModalClose;
		Iterator <TextField>iterator = textFields.iterator();
		while (iterator.hasNext()) {
			MathTypePopupTextField textField = (MathTypePopupTextField) iterator.next();
			textField.setEasyModalClose(easyModalClose);
		}
	}
}
