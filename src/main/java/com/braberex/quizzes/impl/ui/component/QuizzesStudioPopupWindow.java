package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.impl.QuestionImpl;
import com.braberex.quizzes.impl.QuestionInternal;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Style;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Dialog;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.interaction.ActionEvent;

/**
 * Modal window for the Quizzes Studio.
 *
 * A single shared instance hosts the Quizzes Studio component and asks for
 * confirmation before closing with unsaved changes.
 */
public class QuizzesStudioPopupWindow extends PopupWindow {

	/**
	 * Action ids are compared by string in both this window and the text field, so a change must
	 * be made in both places.
	 */
	public static final String POPUP_TEXT_FIELD_WARNING_SAVE_AND_CLOSE_BUTTON_LABEL = "popup_text_field_warning_save_and_close_button_label";
	public static final String POPUP_TEXT_FIELD_WARNING_CLOSE_WITHOUT_SAVING_BUTTON_LABEL = "popup_text_field_warning_close_without_saving_button_label";
	public static final String ACCEPT_EASY_MODAL_SAVE_AND_CLOSE_ACTION_ID = "saveAndCloseEasyModalClose";
	public static final String ACCEPT_EASY_MODAL_CLOSE_WITHOUT_SAVING_ACTION_ID = "closeWithoutSavingEasyModalClose";
	public static String CLASS_AUTHORING_FIELD_WINDOW = "authoringFieldWindow";
	public static String CLASS_AUTHORING_FIELD_WINDOW_GRAPHICAL_ANSWER = "authoringFieldWindowGraphicalAnswer";

	/**
	 * Heights in pixels for the CSS variable "--quizzes-studio-min-height": 920 for the graphic
	 * syntax and 720 for every other syntax.
	 */
	public static int WINDOW_HEIGHT_GRAPHIC_SYNTAX = 920;
	public static int WINDOW_HEIGHT_DEFAULT = 720;

	private QuizzesStudioComponent quizzesStudio;

	// Singleton
	private static QuizzesStudioPopupWindow instance = null;
	
	/**
	 * Create a new QuizzesStudioPopupWindow
	 * 
	 */

	private QuizzesStudioPopupWindow() {
		super(null);
		// The minimum width of 975 can later drop to 50 in setContext. Height is limited to 80
		// percent of the viewport height.
		getStyle().setMinWidth(975).
		// to get correctly both syntax graphic and default's height
		setCSSVariable("--quizzes-studio-min-height", WINDOW_HEIGHT_DEFAULT + "px").
		setMaxHeightWithUnit(80, "vh");
		loadStudio();
	}

	@Override
	protected Dialog createConfirmDialog() {
		Dialog dialog = new Dialog();
		dialog.setTitle(quizzesContext.t("popup_text_field_warning_title"));
		dialog.setMessageText(quizzesContext.t("popup_text_field_warning_message"));
		dialog.addPrimaryAction(quizzesContext.t(POPUP_TEXT_FIELD_WARNING_SAVE_AND_CLOSE_BUTTON_LABEL),
				new Action(ACCEPT_EASY_MODAL_SAVE_AND_CLOSE_ACTION_ID, null), true).addClass("quizzesButton");
		dialog.addPrimaryAction(quizzesContext.t(POPUP_TEXT_FIELD_WARNING_CLOSE_WITHOUT_SAVING_BUTTON_LABEL),
				new Action(ACCEPT_EASY_MODAL_CLOSE_WITHOUT_SAVING_ACTION_ID, null), false).addClass("quizzesButton");
		// Invisible primary action that cancels the close
		dialog.addPrimaryAction("", new Action("cancelEasyModalClose", null), false).setVisible(false);
		dialog.addSecondaryAction(quizzesContext.t("popup_text_field_warning_cancel_button_label"),
				new Action("cancelEasyModalClose", null)).addClass("quizzesButton");
		((FlowPanel) dialog.getPrimaryAction(0).getParent()).setDirection(3);
		return dialog;
	}
	
	public static QuizzesStudioPopupWindow getInstance() {
		if (instance == null) {
			// Lazy and not synchronized, so the first call builds the window, and the studio along
			// with it.
			instance = new QuizzesStudioPopupWindow();
		}
		return instance;
	}

	/**
	 * @return the element that the focus should be given to when the window is
	 *         open, or null if the studio is not loaded.
	 */
	public Component getMainFocus() {
		if (quizzesStudio != null) {
			return quizzesStudio.getMainFocus();
		} else {
			return null;
		}
	}

	public void setContext(QuizzesStudioContext context) {
		// Changes the contex on the quizzesStudioComponent and sets the
		// correspondent values
		quizzesStudio.setContext(context);

		// Without the open answer option, the window shrinks and loses its border. With it, the
		// minimum width and the border return for later opens of the shared window.
		if (!context.isOptOpenAnswer()) {
			getStyle().setMinWidth(50).
			setBorderSize(0,0,0,0); // remove border
		} else {
			getStyle().setMinWidth(975).
			setBorderSize(Style.SIZE_AUTO, Style.SIZE_AUTO, Style.SIZE_AUTO, Style.SIZE_AUTO);
		}
	}
	
	public QuizzesStudioContext getContext() {
		return quizzesStudio.getContext();
	}

	/**
	 * Opens the studio for the given text field.
	 * 
	 */
	public void openStudio(QuizzesStudioPopupTextField textField) {
		if (quizzesStudio == null) {
			loadStudio(); // never called, initialized in the constructor
		}
		// The parent is the text field that opened the window; a later openStudio replaces it.
		setParent(textField); // needed to get the parent popupTextField, which is the component loading the
								// quizzesStudioPopupWindow
		setMinHeight(textField);
		
		// Import question contained in this field to make set values when the Quizzes
		// Studio is initialized
		setContext(textField.getContext());

        // Track event for logging
        QuizzesImpl.getInstance().getTracker().studioOpened(textField.getContext().getQuestion());

        // Call open method from PopupWindow
		open();
	}
	
	public void setMinHeight(QuizzesStudioPopupTextField textField) {
		// Selects the height by slot syntax on every open, since a field with another syntax may
		// have changed the shared style.
		if (textField.getContext().getSlot().getSyntax().getName().equals(SyntaxName.GRAPHIC)) {
			textField.getWindowComponent().addClass(CLASS_AUTHORING_FIELD_WINDOW_GRAPHICAL_ANSWER);
			getStyle().setCSSVariable("--quizzes-studio-min-height", WINDOW_HEIGHT_GRAPHIC_SYNTAX + "px");
		} else {
			textField.getWindowComponent().removeClass(CLASS_AUTHORING_FIELD_WINDOW_GRAPHICAL_ANSWER);
			getStyle().setCSSVariable("--quizzes-studio-min-height", WINDOW_HEIGHT_DEFAULT + "px");
		}
	}
	

    @Override
    protected void easyModalClose() {
    	// Check if there are changes in content from initial values
    	QuestionImpl initValues = ((QuestionInternal) getContext().getInputQuestion()).getImpl();
    	// Compares the serialized edited question with the serialized input question; unsaved
    	// edits are those that change the serialized form.
    	String currentValuesSerialized = ((QuestionInternal) getContext().getQuestion()).getImpl().serialize();
    	String initValuesSerialized = initValues.serialize();
    	
    	if (currentValuesSerialized.equals(initValuesSerialized)) {
    		close();
    	} else {
    		confirmDialog.open();
    	}
    }

	@Override
	public void actionPerformed(ActionEvent event) {
		Action action = event.getAction();
		String actionId = action.getId();

    	if (actionId.equals(ACCEPT_EASY_MODAL_SAVE_AND_CLOSE_ACTION_ID)) {
    		// Forwarded to listeners, that is the open text field, which saves and then
    		// unregisters itself before the window closes.
    		this.performAction(action);
            confirmDialog.close();
            close();
    	} else if (actionId.equals(ACCEPT_EASY_MODAL_CLOSE_WITHOUT_SAVING_ACTION_ID)) {
            confirmDialog.close();
            close();
    	} else if (actionId.equals(QuizzesStudioPopupTextField.AUTHORING_FIELD_CLOSE_STUDIO_ACTION_ID)) {
    		// Closes first, then forwards, so the text field reacts after the window has already
    		// closed.
    		close();
			this.performAction(action);
    	} else if (actionId.equals("minHeightChanged")) {
    			// set CSS variable to the requested min height
    			getStyle().setCSSVariable("--quizzes-studio-min-height", action.getCommand());
        } else {
    		// Delegate any other action to the parent
            super.actionPerformed(event);
    	}
	}
	
	public void loadStudio() {
		// Guarded so the studio is added and listened to only once, even if both the constructor
		// and openStudio call this.
		if (quizzesStudio == null) {
			quizzesStudio = new QuizzesStudioComponent();
			this.addComponent(quizzesStudio);
			// Add the window as action listener of the widgets. We need to listen
			// the "save"
			quizzesStudio.addActionListener(this);
		}
	}
	
}
