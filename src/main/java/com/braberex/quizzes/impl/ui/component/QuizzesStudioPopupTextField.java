package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.ui.AuthoringFieldType;
import com.braberex.quizzes.impl.HTMLTools;
import com.braberex.quizzes.impl.MathContent;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.util.graphics.Color;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Window;
import com.braberex.util.ui.interaction.ActionEvent;

/**
 * Part of the Quizzes authoring UI.
 * It shows the correct answer in a text field.
 * 
 * A button opens the Quizzes Studio in a modal window.
 */
public class QuizzesStudioPopupTextField extends PopupTextField implements AuthoringFieldComponent {
	/**
	 * Component ids
	 */
    public static String AUTHORING_FIELD_ID = "authoringFieldCorrectAnswer";
    public static String AUTHORING_FIELD_OPEN_STUDIO_BUTTON_ID = "openStudio";
    public static String AUTHORING_FIELD_OPEN_STUDIO_BUTTON_ICON = "settings";
    public static String AUTHORING_FIELD_OPEN_STUDIO_BUTTON_TOOLTIP = "authoring_field_button_tooltip";
    public static String AUTHORING_FIELD_OPEN_STUDIO_BUTTON_FOREGROUND_COLOR = "#f2f2f2";
    public static String AUTHORING_FIELD_SAVE_STUDIO_ACTION_ID = "saveStudio";
    public static String AUTHORING_FIELD_CLOSE_STUDIO_ACTION_ID = "closeStudioWindow";
    public static String TEXT_FIELD_CORRECT_ANSWER_CHANGED = "studioPopupTextFieldCorrectAnswerChanged";
    public static String CLASS_AUTHORING_FIELD = "authoringField";
    
    private QuizzesStudioContext context;
    private QuizzesStudioPopupWindow quizzesWindow;
    private QuizzesStudioWindowWrapper quizzesWrapper;
    private AuthoringFieldSummaryComponent summary;
    

    /**
    * Create a new QuizzesStudioPopupTextField
    * 
    */
    public QuizzesStudioPopupTextField(QuizzesStudioContext context) {
        super(context.t(AUTHORING_FIELD_OPEN_STUDIO_BUTTON_TOOLTIP), new MaterialIcon(AUTHORING_FIELD_OPEN_STUDIO_BUTTON_ICON));
        this.addClass(CLASS_AUTHORING_FIELD);
        this.setId(AUTHORING_FIELD_ID);
        this.context = context;
        
        this.setOpenPopupAction(new Action(AUTHORING_FIELD_OPEN_STUDIO_BUTTON_ID, null));
        this.getButton().setId(AUTHORING_FIELD_OPEN_STUDIO_BUTTON_ID);
        this.getButton().addClass("buttonContained");
        this.getButton().getStyle().setForegroundColor(Color.fromText(AUTHORING_FIELD_OPEN_STUDIO_BUTTON_FOREGROUND_COLOR));
        
        this.getWindowComponent().setApplicationClass(QuizzesStudioPopupWindow.CLASS_AUTHORING_FIELD_WINDOW);
        
        // Initialize text and summary
        this.setValue(this.context.getInputAuthorAnswer().getValue());
        
        this.summary = new AuthoringFieldSummaryComponent();
        this.summary.updateSummary(this.context);
        
        
        this.setChangeAction(new Action(TEXT_FIELD_CORRECT_ANSWER_CHANGED, null));
        this.addActionListener(this);
    }

    @Override
    protected Window createModalWindow() {
        // Every text field gets the same shared window, so its listeners must be re-registered on
        // each open and removed on close, or one field would receive another field's save and
        // close actions.
        this.quizzesWindow = QuizzesStudioPopupWindow.getInstance();
        return this.quizzesWindow;
    }

    @Override
    protected FlowPanel createWindowComponent() {
        // The wrapper is shared like the window, so every field returns the same panel and any
        // class added to it through getWindowComponent affects all fields.
        this.quizzesWrapper = QuizzesStudioWindowWrapper.getInstance();
        
        return this.quizzesWrapper;
    }

    public AuthoringFieldSummaryComponent getSummary() {
        return summary;
    }
    
    @Override
    public Component getMainFocus() {
        // When the window is loaded, redirect focus to the window.
        // Otherwise return null.
        if (this.isWindowLoaded()) {
            return this.quizzesWindow.getMainFocus();
        } else {
            return null;
        }
    }

    public QuizzesStudioContext getContext() {
		return context;
	}

    @Override
    public void saveQuestion() {
    	
    	// Import the question to Quizzes so we can generate the summary and export the correct answer.
    	context.importToInputQuestion();
    	
    	// Set value from the studio, converting simple token MathML to text
        String value = context.getInputAuthorAnswer().getValue();
        // Only MathML made of plain tokens is turned to text; any other MathML is kept as it is,
        // so the field may show markup.
        if (MathContent.getMathType(value).equals("mathml")) {
        	HTMLTools html = new HTMLTools();
        	if (html.isTokensMathML(value)) {
           		value = html.mathMLToText(value);
	        }
        }

        // setValue runs after importToInputQuestion, so the field shows the answer as it stands
        // once the studio content is imported.
        this.setValue(value);

        // Update summary
    	this.summary.updateSummary(context);

    	// Also, the content has changed and we need to update the observers
    	this.performAction(new Action("authoringFieldContentChanged", null));
    }	
    
    /**
     * Open modal window.
     */
    @Override
    protected void open() {
        // Make sure the window is loaded before registering the listeners
    	if (!isWindowLoaded()) onWindowLoaded();
    	
    	// Register as action and component listener, only once.
    	if (!quizzesWindow.isActionListener(this))  quizzesWindow.addActionListener(this); // Listener needed for save values
    	if (!quizzesWindow.isComponentListener(this))  quizzesWindow.addComponentListener(this); // Listener needed when closing window
    
    	// Notify listeners that the popup is being opened
        this.performAction(this.getOpenPopupAction());
        
        // Open the real window
        quizzesWindow.openStudio(this);
    }
    /**
     * Listeners are removed here because the window is shared; open() adds them back only when
     * they are missing.
     */
    private void closeWindow() {
        this.getModalWindow().removeActionListener(this);
        this.getModalWindow().removeComponentListener(this);
    	
        // Resets the field to the context's stored answer, so on close without saving the field
        // again shows the last saved value.
        this.setValue(getContext().getInputAuthorAnswer().getValue());
    }
    @Override
    public void actionPerformed(ActionEvent event) {
    	// Process only actions of this text field directly
    	String actionId = event.getAction().getId();
    	// The window forwards this action after the confirm dialog, so the save runs here before
    	// the listeners are removed.
    	if (actionId.equals(QuizzesStudioPopupWindow.ACCEPT_EASY_MODAL_SAVE_AND_CLOSE_ACTION_ID)) {
    		this.saveQuestion();
    		closeWindow();
    	} else if (actionId.equals(AUTHORING_FIELD_CLOSE_STUDIO_ACTION_ID)) {
    		closeWindow();
    	} else if (actionId.equals(TEXT_FIELD_CORRECT_ANSWER_CHANGED)) {
    		// Manual edits write straight into the context's author answer, and that answer is
    		// what closeWindow puts back in the field.
    		this.context.getInputAuthorAnswer().setValue(this.getValue());
        	// Register the text field has been edited manually
        	this.performAction(new Action("authoringFieldContentChanged", null));
    	} else {
    		// Delegate any other action to the parent
            super.actionPerformed(event);
    	}
    }
	@Override
	public void innerContentChanged() {
		// No-op
	}
	@Override
	public Component getComponent() {
		return this;
	}
	public AuthoringFieldType getType() {
		return AuthoringFieldType.STUDIO;
	}
}
