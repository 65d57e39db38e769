/*
 * A panel that wraps one authoring widget, creating it lazily from the field type stored in a
 * shared QuizzesStudioContext and relaying its content events to registered listeners. Most
 * AuthoringField setters only write a flag or value into that context. getComponent reads the
 * context to choose one of three widget classes and caches the result, so the field type must be
 * set before the first getComponent, getElement, getValue or setValue call. getElement adds the
 * widget to this panel and builds the DOM once. The widget reports edits through actionPerformed,
 * which maps its two action ids to fireContentChanged or fireContentChangeStarted.
 */
package com.braberex.quizzes.impl.ui;

import com.braberex.quizzes.api.Question;
import com.braberex.quizzes.api.ui.AuthoringField;
import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.api.ui.QuizzesFieldListener;
import com.braberex.quizzes.impl.ui.async.LoadSummaryTask;
import com.braberex.quizzes.impl.ui.component.AuthoringFieldComponent;
import com.braberex.quizzes.impl.ui.component.AuthoringFieldMathTypeComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioComponent;
import com.braberex.quizzes.impl.ui.component.QuizzesStudioPopupTextField;
import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.system.JSONUtils;
import com.braberex.system.TypeTools;
import com.braberex.util.json.JSon;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ComponentBuilder;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

import java.util.Iterator;

public class AuthoringFieldImpl extends FlowPanel implements AuthoringField, ActionListener
{
	private static final String CLASS_QUIZZES_AUTHORING_FIELD = "quizzesAuthoringField";
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// STATE 
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	// Is it possible to displays the widget in read only mode?
	protected boolean readOnly;
	
	// The graphical component associated with this object (depends on authoring field type)
	protected AuthoringFieldComponent component;
	
	// The context of execution
	protected QuizzesStudioContext context;
	
	/**
	 * Both fire methods call these listeners in the order they were added; addQuizzesFieldListener
	 * makes no duplicate check, so a listener added twice is called twice.
	 */
	private Array<QuizzesFieldListener> quizzesFieldListeners;
	
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// ACTION IDS
	////////////////////////////////////////////////////////////////////////////////////////////////////////////
	
	public static final String AUTHORING_FIELD_CONTENT_CHANGED = "authoringFieldContentChanged";
	/**
	 * Together with AUTHORING_FIELD_CONTENT_CHANGED, these are the only ids actionPerformed reacts
	 * to; an action with any other id is ignored.
	 */
	public static final String AUTHORING_FIELD_CONTENT_CHANGE_STARTED = "authoringFieldContentChangeStarted";
	
	//------------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR
	//------------------------------------------------------------------------------------------------------------
	
	public AuthoringFieldImpl(QuizzesStudioContext context, ComponentBuilder componentBuilder)
	{
		// Call parent constructor
		super(2); 
		
		// Set style
		setApplicationClass(CLASS_QUIZZES_AUTHORING_FIELD);
		
		// State
		this.readOnly = false;
		// The widget is not built here; getComponent creates it on first use from whatever field
		// type the context then holds.
		this.component = null;
		this.context = context;
		this.setComponentBuilder(componentBuilder);
		this.quizzesFieldListeners = new Array<QuizzesFieldListener>();
	}

	//------------------------------------------------------------------------------------------------------------
	//
	// AuthoringField INTERFACE
	//
	//------------------------------------------------------------------------------------------------------------
	
	@Override
	public void setFieldType(AuthoringFieldType type) 
	{
		// A null type is rejected with an Error rather than stored in the context.
		if (type != null)
		{
			// Only the context changes; a widget that getComponent has already built is kept and
			// is not rebuilt for the new type.
			context.setFieldType(type);
		}
		else
		{
			throw new Error("Invalid parameter type.");
		}
	}
	@Override
	public AuthoringFieldType getFieldType() {
		return context.getFieldType();
	}

	@Override
	public void setConfiguration(Object configuration) 
	{
		Object decodedConfiguration;
		// A String is decoded as JSON text, and any other object goes through JSONUtils.serialize;
		// either way the result must pass the hash check below.
		if (configuration instanceof String)
		{
			decodedConfiguration = JSon.decode((String) configuration);
		}
		else
		{
			decodedConfiguration = JSONUtils.serialize(configuration);
		}
		
		// Only a hash reaches the context; anything else raises an Error and leaves the context's
		// configuration as it was.
		if (TypeTools.isHash(decodedConfiguration))
		{
			// Unchecked cast: the decoded hash holds the configuration values as objects.
			context.setConfiguration((Hash<Object>) decodedConfiguration);
		}
		else
		{
			throw new Error("Invalid configuration.");
		}
		
	}

	@Override
	@Deprecated
	public void showCorrectAnswerTab(boolean toggle) {
		showCorrectAnswer(toggle);
	}
	
	@Override
	@Deprecated
	public void showValidationTab(boolean toggle) {
		showGradingCriteria(toggle);
	}

	@Override
	@Deprecated
	public void showVariablesTab(boolean toggle) {
		showVariablesDefinition(toggle);
	}

	/**
	 * Unlike the other deprecated methods, this one does not delegate; it writes only the
	 * test-question flag, which showCorrectAnswer also sets together with the open-answer option.
	 */
	@Override
	@Deprecated
	public void showPreviewTab(boolean toggle) {
		context.setShowTestQuestion(toggle);
	}

	@Override
	public void showVariablesDefinition(boolean toggle) {
		context.setShowVariablesDefinition(toggle);
	}

	@Override
	public void showGradingCriteria(boolean toggle) {
		context.setShowGradingCriteria(toggle);
	}
	
	@Override
	public void showCorrectAnswer(boolean toggle) {
		// One toggle drives both flags, so turning this off also clears a test-question flag that
		// showPreviewTab turned on earlier.
		context.setOptOpenAnswer(toggle);
		context.setShowTestQuestion(toggle);
		// Before getComponent has run there is no widget to refresh, but both flags are still
		// stored in the context.
		if (component != null)
			component.getComponent().changeState();
	}

	@Override
	public void showGraphicSyntax(boolean toggle) {
		context.setOptGraphicSyntax(toggle);
	}

	@Override
	@Deprecated
	public void showAuxiliarCas(boolean toggle) {
		showAuxiliaryCas(toggle);
	}
	
	@Override
	public void showAuxiliaryCas(boolean toggle) {
		context.setOptAuxiliaryCas(toggle);
	}
	
	@Override
	@Deprecated
	public void showAuxiliarCasReplaceEditor(boolean toggle) {
		showAuxiliaryCasReplaceEditor(toggle);
	}
	
	@Override
	public void showAuxiliaryCasReplaceEditor(boolean toggle) {
		context.setOptAuxiliaryCasReplaceEditor(toggle);
	}

	@Override
	@Deprecated
	public void showAuxiliarTextInput(boolean toggle) {
		showAuxiliaryTextInput(toggle);
	}
	
	@Override
	public void showAuxiliaryTextInput(boolean toggle) {
		context.setOptAuxiliaryTextInput(toggle);
	}

	@Override
	public void showGradingFunction(boolean toggle) {
		context.setOptGradingFunction(toggle);
	}

	@Override
	public void showAnswerFieldInlineEditor(boolean toggle) {
		context.setOptAnswerFieldInlineEditor(toggle);
	}

	@Override
	public void showAnswerFieldPopupEditor(boolean toggle) {
		context.setOptAnswerFieldPopupEditor(toggle);
	}

	@Override
	public void showAnswerFieldPlainText(boolean toggle) {
		context.setOptAnswerFieldPlainText(toggle);
	}

	@Override
	public String getValue() 
	{
		// Uses the same three context checks, in the same order, as getComponent, so each cast
		// matches the class getComponent built for that type; the call also builds the widget if
		// needed, and null is returned when no check holds.
		if (context.isQuizzesStudio())
		{
			QuizzesStudioPopupTextField field = (QuizzesStudioPopupTextField)getComponent();
			return field.getValue();
		}
		else if (context.isInlineQuizzesStudio())
		{
			QuizzesStudioComponent field = (QuizzesStudioComponent)getComponent();
			return field.getValue();
		}
		else if (context.isInlineMathEditor())
		{
			AuthoringFieldMathTypeComponent field = (AuthoringFieldMathTypeComponent)getComponent();
			return field.getValue();
		}
		return null;
	}

	@Override
	public void setValue(String value) 
	{
		// Same dispatch as getValue; when none of the three types applies, the value is dropped
		// and nothing is stored.
		if (context.isQuizzesStudio())
		{
			QuizzesStudioPopupTextField field = (QuizzesStudioPopupTextField)getComponent();
			field.setValue(value);
		}
		else if (context.isInlineQuizzesStudio())
		{
			QuizzesStudioComponent field = (QuizzesStudioComponent)getComponent();
			field.setValue(value);
		}
		else if (context.isInlineMathEditor())
		{
			AuthoringFieldMathTypeComponent field = (AuthoringFieldMathTypeComponent)getComponent();
			field.setValue(value);
		}
	}

	@Override
	public void addQuizzesFieldListener(QuizzesFieldListener fieldListener) {
		quizzesFieldListeners.push(fieldListener);
	}
	
	@Override
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public Question getQuestion() {
		return context.getInputQuestion();
	}

	//------------------------------------------------------------------------------------------------------------
	//
	// COMPONENT
	//
	//------------------------------------------------------------------------------------------------------------
	
	/**
	 * Builds the actual component based on the authoring field type
	 * set in the context.
	 */
	public Component getComponent() {
		// Built once and cached; later calls return the same widget even if the context's field
		// type has changed since.
		if (component == null)
		{
			if (context.isQuizzesStudio())
			{
				component = new QuizzesStudioPopupTextField(context);
			}
			else if (context.isInlineQuizzesStudio())
			{
				component = new QuizzesStudioComponent();
				((QuizzesStudioComponent) component).setContext(context);
			}
			else if (context.isInlineMathEditor())
			{
				component = new AuthoringFieldMathTypeComponent(context, null);
				component.getComponent().getStyle().setWidth(450);
				component.getComponent().getStyle().setHeight(200);
				component.getComponent().getStyle().setMargin(0, 0, 5, 0);
			}
			else 
			{
				// Nothing is cached for an unrecognised type, so each later call checks the
				// context again and can still build a widget once a valid type is set.
				return null;
			}
			
			// Store the quizzes widget in the context
			context.setAuthoringField(component);
			
			// Add listeners
			component.getComponent().addActionListener(this);
		}
		
		return component.getComponent();
	}

	@Override
	public Object getElement() 
	{
		// The DOM is built only on the first call; once the parent has an element, later calls
		// just return it.
		if (super.getElement() == null)
		{
			// Append the component to this widget
			addComponent(this.getComponent());
			
			// Load the summary of the popup field
			if (context.isQuizzesStudio() && 
				!this.getComponent().getApplicationClass().equals(EmbeddedAuthoringField.CLASS_QUIZZES_EMBEDDED_AUTHORING_FIELD))
			{
				// Runs only for the popup field, and not when its component carries the
				// embedded-field application class; the task receives this panel and that field's
				// summary.
				new LoadSummaryTask(this, ((QuizzesStudioPopupTextField)component).getSummary());
			}
		
			// Build the component and get the corresponding DOM element
			getComponentBuilder().buildComponent(this, null);
		}
		
		return super.getElement();
	}

	//-------------------------------------------------------------------------
	// Listener notification
	//-------------------------------------------------------------------------
	
	public void fireContentChanged()
	{
		Iterator<QuizzesFieldListener> iterator = quizzesFieldListeners.iterator();
		while (iterator.hasNext())
		{
			iterator.next().contentChanged(this);
		}
	}
	
	public void fireContentChangeStarted()
	{
		Iterator<QuizzesFieldListener> iterator = quizzesFieldListeners.iterator();
		while (iterator.hasNext())
		{
			iterator.next().contentChangeStarted(this);
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) 
	{
		String actionId = e.getAction().getId();
		// With the constant on the left, a null action id cannot throw here and is ignored like
		// any unknown id.
		if (AUTHORING_FIELD_CONTENT_CHANGED.equals(actionId))
		{
			fireContentChanged();
		}
		else if (AUTHORING_FIELD_CONTENT_CHANGE_STARTED.equals(actionId))
		{
			fireContentChangeStarted();
		}
	}
}
