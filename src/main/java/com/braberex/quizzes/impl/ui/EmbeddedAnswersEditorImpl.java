/*
 * An answers editor that creates one EmbeddedAuthoringField per embedded answer and keeps them in
 * a list. newEmbeddedAuthoringElement adds a new slot with an empty author answer to the question,
 * gives them a fresh QuizzesStudioContext with the inline editor switched off, and returns the new
 * field's element. setEditableElement stores the document region and, through analyzeHTML, passes
 * it to each listed field and calls changeState on it; destroyAuthoringField takes a field off the
 * list. filterHTML delegates to EmbeddedAnswerFilter. Most other AuthoringField methods do nothing
 * here, and the field type is fixed to EMBEDDED_ANSWERS_EDITOR.
 */
package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.AuthorAnswer;
import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.QuestionInstance;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.ui.AuthoringField;
import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.api.ui.EmbeddedAnswersEditor;
import com.braberex.quizzes.api.ui.EmbeddedAnswersEditorMode;
import com.braberex.quizzes.api.ui.QuizzesFieldListener;
import com.braberex.quizzes.impl.EmbeddedAnswerFilter;
import com.braberex.quizzes.impl.QuestionInstanceImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.std.Array;
import com.braberex.util.ui.component.ComponentBuilder;

import java.util.Iterator;

public class EmbeddedAnswersEditorImpl implements AuthoringField, EmbeddedAnswersEditor
{
	/**
	 * The question that contains this authoring field.
	 */
	protected final Question question;

	/**
	 * The question instance of the question.
	 */
	protected final QuestionInstance questionInstance;
	
	/**
	 * Shared {@link QuizzesContext} instance.
	 */
	protected final QuizzesContext globalContext;
	
	/**
	 * A component builder used to build the embedded authoring fields.
	 */
	protected final ComponentBuilder componentBuilder;

	/**
	 * Element in the DOM, where the editor is set.
	 */
	protected Object editableElement;
	
	/**
	 * The embedded authoring fields created by this editor.
	 */
	protected Array<EmbeddedAuthoringField> embeddedAuthoringFields;
	
	/**
	 * The field list starts empty, and nothing is added to the question until an embedded element
	 * is requested.
	 */
	public EmbeddedAnswersEditorImpl(Question question, QuestionInstance questionInstance,
			ComponentBuilder componentBuilder)
	{
		super();
		this.question = question;
		this.questionInstance = questionInstance;
		this.componentBuilder = componentBuilder;
		this.globalContext = QuizzesContext.getInstance();
		
		this.embeddedAuthoringFields = new Array<EmbeddedAuthoringField>();
	}
	
	@Override
	public void analyzeHTML() {
		// set the current options of the embedded editor to the components
		Iterator<EmbeddedAuthoringField> iterator = embeddedAuthoringFields.iterator();
		// Each field gets the current editable element, which is still null if setEditableElement
		// has not yet been called, and then refreshes through changeState.
		while (iterator.hasNext()) {
			EmbeddedAuthoringField embeddedAuthoringField = iterator.next();
			embeddedAuthoringField.setEditableElement(editableElement);
			embeddedAuthoringField.changeState();
		}
	}
	
	@Override
	public String filterHTML(String content, EmbeddedAnswersEditorMode mode)
	{
		// The casts require the question to be a QuestionInternal and the instance a
		// QuestionInstanceImpl; any other implementation throws ClassCastException here.
		return EmbeddedAnswerFilter.filterHTML(content, mode,
				((QuestionInternal) question).getImpl(),
				(QuestionInstanceImpl) questionInstance);
	}
	
	@Override
	public Object newEmbeddedAuthoringElement() {
		
		// create a new author answer
		Slot slot = question.addNewSlot();
		// Each call adds a new slot with an empty author answer to the question, whether or not
		// the returned element is ever inserted.
		AuthorAnswer authorAnswer = slot.addNewAuthorAnswer("");	
		
		// create the new embedded authoring field with new context
		QuizzesStudioContext studioContext = new QuizzesStudioContext(question, slot, authorAnswer);
		// The inline answer editor is switched off in every embedded field's context.
		studioContext.setOptAnswerFieldInlineEditor(false);
		EmbeddedAuthoringField embeddedAuthoringField = new EmbeddedAuthoringField(
				studioContext, componentBuilder);
		embeddedAuthoringField.setEmbeddedAnswersEditor(this);
		// Added to the list that analyzeHTML walks and destroyAuthoringField removes from.
		embeddedAuthoringFields.push(embeddedAuthoringField);
		
		return embeddedAuthoringField.getElement();
	}
	
	@Override
	public void setEditableElement(Object editableElement) {
		this.editableElement = editableElement;
		// Setting the region immediately passes it to all existing fields; fields created after
		// this call only receive it on the next analyzeHTML.
		analyzeHTML();
	}

	/**
	 * Same setup as newEmbeddedAuthoringElement, but for an existing slot and author answer; it
	 * returns the field itself and does not call getElement.
	 */
	protected AuthoringField buildEmbeddedAuthoringElement(Slot slot, AuthorAnswer authorAnswer) {
		
		// set the options for the new context
		QuizzesStudioContext studioContext = new QuizzesStudioContext(question, slot, authorAnswer);
		studioContext.setOptAnswerFieldInlineEditor(false);
		EmbeddedAuthoringField embeddedAuthoringField = new EmbeddedAuthoringField(
				studioContext, componentBuilder);
		embeddedAuthoringField.setEmbeddedAnswersEditor(this);
		embeddedAuthoringFields.push(embeddedAuthoringField);
		return embeddedAuthoringField;
	}
	
	@Override
	public void setFieldType(AuthoringFieldType fieldType) {
		// Only EMBEDDED_ANSWERS_EDITOR is accepted, and accepting it changes nothing because
		// getFieldType always returns that constant; any other value, including null, throws an
		// Error.
		if (fieldType != AuthoringFieldType.EMBEDDED_ANSWERS_EDITOR)
		{
			throw new Error("Invalid parameter type.");
		}
	}

	@Override
	public AuthoringFieldType getFieldType() {
		return AuthoringFieldType.EMBEDDED_ANSWERS_EDITOR;
	}
	
	/**
	 * Any configuration, including a malformed one, is accepted and ignored.
	 */
	@Override 
	public void setConfiguration(Object configurationObject) { }
	

	//------------------------------------------------------------------------------------------------------------
	//
	// AuthoringField IMPLEMENTATION
	//
	//------------------------------------------------------------------------------------------------------------
	
	
	//------------------------------------------------------------------------------------------------------------
	// DEPRECATED
	//------------------------------------------------------------------------------------------------------------

	@Override
	public void showCorrectAnswerTab(boolean toggle) {}

	@Override
	public void showValidationTab(boolean toggle) {}

	@Override
	public void showVariablesTab(boolean toggle) {}

	@Override
	public void showPreviewTab(boolean toggle) {}
	
	//------------------------------------------------------------------------------------------------------------
	// NON DEPRECATED
	//------------------------------------------------------------------------------------------------------------

	@Override
	public void showVariablesDefinition(boolean toggle) {}
	
	/**
	 * Like the other show methods here, this records nothing, so the option never reaches the
	 * contexts of the embedded fields.
	 */
	@Override
	public void showGradingCriteria(boolean toggle) {}

	@Override
	public void showCorrectAnswer(boolean toggle) {}

	@Override
	public void showAuxiliarCas(boolean toggle) {}
	
	@Override
	public void showAuxiliarCasReplaceEditor(boolean toggle) {}

	@Override
	public void showAuxiliarTextInput(boolean toggle) {}
	
	@Override
	public void showAuxiliaryCas(boolean toggle) {}
	
	@Override
	public void showAuxiliaryCasReplaceEditor(boolean toggle) {}

	@Override
	public void showAuxiliaryTextInput(boolean toggle) {}
	
	@Override
	public void showGradingFunction(boolean toggle) {}

	@Override
	public void showGraphicSyntax(boolean toggle) {}

	@Override
	public void showAnswerFieldInlineEditor(boolean toggle) {}
	
	@Override
	public void showAnswerFieldPopupEditor(boolean toggle) {}
	
	@Override
	public void showAnswerFieldPlainText(boolean toggle) {}
	

	//------------------------------------------------------------------------------------------------------------
	//
	// AuthoringField EXTENDED API METHODS
	//
	//------------------------------------------------------------------------------------------------------------
	
	
	//-------------------------------------------------------------------------
	// get/set
	//-------------------------------------------------------------------------
	
	public Question getQuestion() {
		return question;
	}
	
	/*
	 * METHODS THAT ARE NOT RELEVANT FOR THIS IMPLEMENTATION
	 */
	
	@Override
	public String getValue() {
		// The method is not relevant for this implementation of the field
		return null;
	}
	
	@Override
	public void setValue(String value) {
		// The method is not relevant for this implementation of the field
		
	}

	//-------------------------------------------------------------------------
	// Event listeners
	//-------------------------------------------------------------------------
	@Override
	public void addQuizzesFieldListener(QuizzesFieldListener fieldListener) {
		// The method is not relevant for this implementation of the field
		
	}

	@Override
	public void setReadOnly(boolean readOnly) {
		// The method is not relevant for this implementation of the field
		
	}
	/**
	 * The editor has no root element of its own; each field's element is handed out by
	 * newEmbeddedAuthoringElement.
	 */
	@Override
	public Object getElement() {
		return null;
	}

	//-------------------------------------------------------------------------
	// Internal methods
	//-------------------------------------------------------------------------
	public void destroyAuthoringField(EmbeddedAuthoringField embeddedAuthoringField) {
		// This only removes the field from the list; it does not touch the field's slot or author
		// answer.
		embeddedAuthoringFields.remove(embeddedAuthoringField);
	}
}
