/*
 * Builds a studio panel where the author picks how a student enters an answer: one of three answer
 * field kinds, and one of four auxiliary input modes. Two of those modes, display and replace,
 * each carry a hide-file-menu checkbox and a define-initial-content button. The constructor builds
 * the whole tree once and hands every button's Action to the QuizzesStudioController, and it adds
 * this panel as listener on the four auxiliary radio buttons. updateVisibility shows or hides
 * parts from configuration keys and the context's slot, then selects the buttons that match the
 * slot's stored properties. actionPerformed keeps each CAS mode's extras in step with the chosen
 * auxiliary mode.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.api.PropertyName;
import com.braberex.quizzes.api.Slot;
import com.braberex.quizzes.api.assertion.SyntaxName;
import com.braberex.quizzes.api.ui.AnswerFieldType;
import com.braberex.quizzes.impl.QuizzesEnumUtils;
import com.braberex.quizzes.impl.ui.QuizzesStudioContext;
import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.BorderPanel;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.CheckBox;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.RadioButton;
import com.braberex.util.ui.controller.ActivationController;
import com.braberex.util.ui.controller.ExpansionController;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * Extends FlowPanel, so it is itself the outer container that holds the title label and the card.
 * It implements ActionListener only to react to the auxiliary radio buttons it is added to in the
 * constructor.
 */
class InputMethodComponent  extends FlowPanel implements ActionListener {
    
    /**
     * The *_LABEL and *_HELPER_TEXT strings are keys passed to controller.t to get displayed text.
     * The *_ID_* strings are passed to each button as its third argument and as its Action id.
     */
    private static String INPUT_METHOD_FIELD_ID = "inputMethod";
    private static String INPUT_METHOD_FIELD_LABEL = "quizzes_studio_input_options_answer_input_method_title";
    private static String INPUT_METHOD_ANSWER_INPUT_FIELD_LABEL = "quizzes_studio_input_options_answer_input_method_answer_input_field_label";
    private static String INPUT_METHOD_LABEL_MATHEDITOR_EMBEDDED = "quizzes_studio_input_options_answer_input_method_matheditor_embedded_label";
    private static String INPUT_METHOD_LABEL_MATHEDITOR_POPUP = "quizzes_studio_input_options_answer_input_method_matheditor_popup_label";
    private static String INPUT_METHOD_LABEL_PLAINTEXT = "quizzes_studio_input_options_answer_input_method_plain_text_label";
    private static String INPUT_METHOD_HELPER_TEXT_MATHEDITOR_EMBEDDED = "quizzes_studio_input_options_answer_input_method_matheditor_embedded_helper_text";
    private static String INPUT_METHOD_HELPER_TEXT_MATHEDITOR_POPUP = "quizzes_studio_input_options_answer_input_method_matheditor_popup_helper_text";
    private static String INPUT_METHOD_HELPER_TEXT_PLAINTEXT = "quizzes_studio_input_options_answer_input_method_plain_text_helper_text";
    private static String INPUT_METHOD_ID_MATHEDITOR_EMBEDDED = "mathEditorEmbedded";
    private static String INPUT_METHOD_ID_MATHEDITOR_POPUP = "mathEditorPopup";
    private static String INPUT_METHOD_ID_PLAINTEXT = "plainText";
    private static String INPUT_METHOD_AUXILIARY_INPUT_LABEL = "quizzes_studio_input_options_answer_input_method_auxiliar_input_label";
    private static String INPUT_METHOD_LABEL_DISPLAY_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_display_auxiliar_input_label";
    private static String INPUT_METHOD_LABEL_REPLACE_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_replace_auxiliar_input_label";
    private static String INPUT_METHOD_LABEL_TEXT_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_text_auxiliar_input_label";
    private static String INPUT_METHOD_LABEL_NO_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_no_auxiliar_input_label";
    private static String INPUT_METHOD_LABEL_HIDE_FILE_MENU_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_auxiliar_input_hide_file_menu_label";
    private static String INPUT_METHOD_HELPER_TEXT_DISPLAY_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_display_auxiliar_input_helper_text";
    private static String INPUT_METHOD_HELPER_TEXT_REPLACE_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_replace_auxiliar_input_helper_text";
    private static String INPUT_METHOD_HELPER_TEXT_TEXT_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_text_auxiliar_input_helper_text";
    private static String INPUT_METHOD_HELPER_TEXT_NO_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_no_auxiliar_input_helper_text";
    private static String INPUT_METHOD_HELPER_TEXT_HIDE_FILE_MENU_AUXILIARY_INPUT = "quizzes_studio_input_options_answer_input_method_auxiliar_input_hide_file_menu_helper_text";
    /**
     * actionPerformed tells the auxiliary modes apart by comparing event action ids with these
     * four ids.
     */
    private static String INPUT_METHOD_ID_DISPLAY_AUXILIARY_INPUT = "displayAuxiliaryInput";
    private static String INPUT_METHOD_ID_REPLACE_AUXILIARY_INPUT = "replaceAuxiliaryInput";
    private static String INPUT_METHOD_ID_TEXT_AUXILIARY_INPUT = "textAuxiliaryInput";
    private static String INPUT_METHOD_ID_NO_AUXILIARY_INPUT = "noAuxiliaryInput";
    /**
     * Both hide-file-menu checkboxes send an Action with this same id. They differ only in their
     * third argument, which is the display or replace mode id.
     */
    private static String INPUT_METHOD_ID_AUXILIARY_CAS_HIDE_FILE_MENU = "auxiliaryCasHideFileMenu";
    private static String INPUT_METHOD_DEFINE_INITIAL_CONTENT_BUTTON_LABEL = "quizzes_studio_input_options_answer_input_method_define_initial_content_button_label";
    private static String INPUT_METHOD_CUSTOMIZE_TOOLBAR_LABEL = "quizzes_studio_input_options_answer_input_method_customize_toolbar_label";
    private static String CLASS_CUSTOMIZE_TOOLBAR = "customizeToolbar";
    
    private Label label;
    private com.braberex.util.ui.component.RadioButton mathEditorEmbeddedRadioButton;
    private com.braberex.util.ui.component.RadioButton mathEditorPopupRadioButton;
    private com.braberex.util.ui.component.RadioButton plainTextRadioButton;
    private com.braberex.util.ui.component.RadioButton displayAuxiliaryInputRadioButton;
    private com.braberex.util.ui.component.CheckBox displayAuxiliaryInputHideFileMenuCheckBox;
    private com.braberex.util.ui.component.RadioButton replaceAuxiliaryInputRadioButton;
    private com.braberex.util.ui.component.CheckBox replaceAuxiliaryInputHideFileMenuCheckBox;
    private com.braberex.util.ui.component.RadioButton textAuxiliaryInputRadioButton;
    private com.braberex.util.ui.component.RadioButton noAuxiliaryInputRadioButton;
    private com.braberex.util.ui.component.Button displayDefineInitialContentButton;
    private com.braberex.util.ui.component.Button replaceDefineInitialContentButton;
    private com.braberex.util.ui.component.BorderPanel displayAuxiliaryInputPanel;
    private com.braberex.util.ui.component.BorderPanel replaceAuxiliaryInputPanel;
    /**
     * The answer field buttons and the auxiliary mode buttons are registered with separate
     * SelectionControllers.
     */
    private SelectionController inputFieldSelectionController;
    private SelectionController auxiliaryInputFieldSelectionController;
    private ActivationController customizeToolbarController;
    private FlowPanel inputFieldContainer;
    private FlowPanel auxiliaryInputContainer;
    private FlowPanel displayAuxiliaryContainer;
    private FlowPanel replaceAuxiliaryContainer;
    /**
     * Each wraps the indented panel that holds one mode's hide-file-menu checkbox. actionPerformed
     * expands the panel of the chosen CAS mode and collapses the other.
     */
    private ExpansionController displayAuxiliaryExpansionController;
    private ExpansionController replaceAuxiliaryExpansionController;

    /**
     * Supplies translated text through t, configuration flags through getConfigurationKey, and the
     * current context options. It is also passed to every button and checkbox along with its
     * Action.
     */
    private QuizzesStudioController controller;

    /**
     * Builds the component tree only. Nothing is selected or hidden from slot data here;
     * updateVisibility does that afterwards.
     */
    public InputMethodComponent(QuizzesStudioController controller) {
        super(2);
        addClass("quizzesFullSizePanel");
        
        this.controller = controller;
        label = Label.newImportantWithText(controller.t(INPUT_METHOD_FIELD_LABEL));
        FlowPanel cardPanel = new FlowPanel(2);
        cardPanel.addClass("panelCard");
        
        // Answer field component       
        
        inputFieldContainer = new FlowPanel(2);
        Label inputFieldLabel = Label.newImportantWithText(controller.t(INPUT_METHOD_ANSWER_INPUT_FIELD_LABEL));
               
        inputFieldSelectionController = SelectionController.newMutuallyExclusive(INPUT_METHOD_FIELD_ID);
                
        // Each answer field button sends its own Action to controller. This panel does not listen
        // to these three, so choosing one changes no layout here.
        mathEditorEmbeddedRadioButton = RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_MATHEDITOR_EMBEDDED), controller.t(INPUT_METHOD_HELPER_TEXT_MATHEDITOR_EMBEDDED), INPUT_METHOD_ID_MATHEDITOR_EMBEDDED, new Action(INPUT_METHOD_ID_MATHEDITOR_EMBEDDED, null), controller);
        mathEditorEmbeddedRadioButton.setId("inputOptionsEmbeddedMathtype");
        inputFieldSelectionController.addSelectable(mathEditorEmbeddedRadioButton, true);
                
        mathEditorPopupRadioButton= RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_MATHEDITOR_POPUP), controller.t(INPUT_METHOD_HELPER_TEXT_MATHEDITOR_POPUP), INPUT_METHOD_ID_MATHEDITOR_POPUP, new Action(INPUT_METHOD_ID_MATHEDITOR_POPUP, null), controller);
        mathEditorPopupRadioButton.setId("inputOptionsPopupMathtype");
        inputFieldSelectionController.addSelectable(mathEditorPopupRadioButton, false);
                
        plainTextRadioButton = RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_PLAINTEXT), controller.t(INPUT_METHOD_HELPER_TEXT_PLAINTEXT), INPUT_METHOD_ID_PLAINTEXT, new Action(INPUT_METHOD_ID_PLAINTEXT, null), controller);
        plainTextRadioButton.setId("inputOptionsPlainText");
        inputFieldSelectionController.addSelectable(plainTextRadioButton, false);
                
        inputFieldContainer.addComponent(inputFieldLabel);
        inputFieldContainer.addComponent(mathEditorEmbeddedRadioButton);
        inputFieldContainer.addComponent(mathEditorPopupRadioButton);
        inputFieldContainer.addComponent(plainTextRadioButton);
        
        // Auxiliary input panel
        
        auxiliaryInputContainer = new FlowPanel(2);
        auxiliaryInputContainer.getStyle().setWidth(-2);
        Label auxiliaryInputFieldLabel = Label.newImportantWithText(controller.t(INPUT_METHOD_AUXILIARY_INPUT_LABEL));
        
        // Each of the four buttons added to this group also gets this panel as listener, so
        // actionPerformed can adjust the CAS extras.
        auxiliaryInputFieldSelectionController = SelectionController.newMutuallyExclusive(INPUT_METHOD_FIELD_ID);
        
        // Display input
        FlowPanel displayAuxiliaryInputHideFileMenuPanel = new FlowPanel(2);
        displayAuxiliaryInputHideFileMenuPanel.setIndentationLevel(2);
        displayAuxiliaryInputHideFileMenuPanel.setId("inputOptionsDisplayAuxiliaryInputHideFileMenuPanel");
        displayAuxiliaryContainer = new FlowPanel(2);
        displayAuxiliaryExpansionController = new ExpansionController(this, displayAuxiliaryInputHideFileMenuPanel, false);
        
        displayAuxiliaryInputRadioButton = RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_DISPLAY_AUXILIARY_INPUT), controller.t(INPUT_METHOD_HELPER_TEXT_DISPLAY_AUXILIARY_INPUT), INPUT_METHOD_ID_DISPLAY_AUXILIARY_INPUT, new Action(INPUT_METHOD_ID_DISPLAY_AUXILIARY_INPUT, null), controller);       
        displayAuxiliaryInputRadioButton.setId("inputOptionsDisplayAuxiliaryInput");
        auxiliaryInputFieldSelectionController.addSelectable(displayAuxiliaryInputRadioButton, false);
        // Registering this panel is what lets choosing display mode reveal its define button and
        // checkbox panel. Without it, only the studio controller would receive the event.
        displayAuxiliaryInputRadioButton.addActionListener(this);
        
        // The third argument is the display mode id, not a checkbox id. The Action id is the
        // hide-file-menu id shared with the replace checkbox.
        displayAuxiliaryInputHideFileMenuCheckBox = CheckBox.newWithHelperText(this.controller.t(INPUT_METHOD_LABEL_HIDE_FILE_MENU_AUXILIARY_INPUT), this.controller.t(INPUT_METHOD_HELPER_TEXT_HIDE_FILE_MENU_AUXILIARY_INPUT), INPUT_METHOD_ID_DISPLAY_AUXILIARY_INPUT, new Action(INPUT_METHOD_ID_AUXILIARY_CAS_HIDE_FILE_MENU, null), controller);
        displayAuxiliaryInputHideFileMenuCheckBox.setId("inputOptionsDisplayAuxiliaryInputHideFileMenu");
        displayAuxiliaryInputHideFileMenuPanel.addComponent(displayAuxiliaryInputHideFileMenuCheckBox);
        displayAuxiliaryContainer.addComponent(displayAuxiliaryInputRadioButton);
        displayAuxiliaryContainer.addComponent(displayAuxiliaryInputHideFileMenuPanel);       

        // Text input
        textAuxiliaryInputRadioButton = RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_TEXT_AUXILIARY_INPUT), controller.t(INPUT_METHOD_HELPER_TEXT_TEXT_AUXILIARY_INPUT), INPUT_METHOD_ID_TEXT_AUXILIARY_INPUT, new Action(INPUT_METHOD_ID_TEXT_AUXILIARY_INPUT, null), controller);       
        textAuxiliaryInputRadioButton.setId("inputOptionsTextAuxiliaryInput");
        auxiliaryInputFieldSelectionController.addSelectable(textAuxiliaryInputRadioButton, false);
        // Text mode has no extras of its own, but it still needs this listener. Choosing it must
        // hide the extras of a CAS mode chosen before.
        textAuxiliaryInputRadioButton.addActionListener(this);
        
        // Replace input
        FlowPanel replaceAuxiliaryInputHideFileMenuPanel = new FlowPanel(2);
        replaceAuxiliaryInputHideFileMenuPanel.setIndentationLevel(2);
        replaceAuxiliaryInputHideFileMenuPanel.setId("inputOptionsReplaceAuxiliaryInputHideFileMenuPanel");
        replaceAuxiliaryContainer = new FlowPanel(2);
        replaceAuxiliaryExpansionController = new ExpansionController(this, replaceAuxiliaryInputHideFileMenuPanel, false);

        replaceAuxiliaryInputRadioButton = RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_REPLACE_AUXILIARY_INPUT), controller.t(INPUT_METHOD_HELPER_TEXT_REPLACE_AUXILIARY_INPUT), INPUT_METHOD_ID_REPLACE_AUXILIARY_INPUT, new Action(INPUT_METHOD_ID_REPLACE_AUXILIARY_INPUT, null), controller);        
        replaceAuxiliaryInputRadioButton.setId("inputOptionsReplaceAuxiliaryInput");
        auxiliaryInputFieldSelectionController.addSelectable(replaceAuxiliaryInputRadioButton, false);
        // Same wiring as display mode. actionPerformed swaps which mode's extras are visible.
        replaceAuxiliaryInputRadioButton.addActionListener(this);

        replaceAuxiliaryInputHideFileMenuCheckBox = CheckBox.newWithHelperText(this.controller.t(INPUT_METHOD_LABEL_HIDE_FILE_MENU_AUXILIARY_INPUT), this.controller.t(INPUT_METHOD_HELPER_TEXT_HIDE_FILE_MENU_AUXILIARY_INPUT), INPUT_METHOD_ID_REPLACE_AUXILIARY_INPUT, new Action(INPUT_METHOD_ID_AUXILIARY_CAS_HIDE_FILE_MENU, null), controller);
        replaceAuxiliaryInputHideFileMenuCheckBox.setId("inputOptionsReplaceAuxiliaryInputHideFileMenu");
        replaceAuxiliaryInputHideFileMenuPanel.addComponent(replaceAuxiliaryInputHideFileMenuCheckBox);
        replaceAuxiliaryContainer.addComponent(replaceAuxiliaryInputRadioButton);
        replaceAuxiliaryContainer.addComponent(replaceAuxiliaryInputHideFileMenuPanel);

        // No input
        noAuxiliaryInputRadioButton = RadioButton.newWithHelperText(controller.t(INPUT_METHOD_LABEL_NO_AUXILIARY_INPUT), controller.t(INPUT_METHOD_HELPER_TEXT_NO_AUXILIARY_INPUT), INPUT_METHOD_ID_NO_AUXILIARY_INPUT, new Action(INPUT_METHOD_ID_NO_AUXILIARY_INPUT, null), controller);
        noAuxiliaryInputRadioButton.setId("inputOptionsNoAuxiliaryInput");
        auxiliaryInputFieldSelectionController.addSelectable(noAuxiliaryInputRadioButton, true);
        // Listening here lets choosing no input collapse both hide-file-menu panels and hide both
        // define buttons.
        noAuxiliaryInputRadioButton.addActionListener(this);              
        
        // Auxiliar input buttons
        displayDefineInitialContentButton = Button.newWithText(controller.t(INPUT_METHOD_DEFINE_INITIAL_CONTENT_BUTTON_LABEL), new Action("showActivity", "auxiliarInitialContent"), controller);
        displayDefineInitialContentButton.addClass("quizzesButton").setId("inputOptionsDefineInitialContent");
        displayDefineInitialContentButton.setVisible(false);
        replaceDefineInitialContentButton = Button.newWithText(controller.t(INPUT_METHOD_DEFINE_INITIAL_CONTENT_BUTTON_LABEL), new Action("showActivity", "auxiliarInitialContent"), controller);
        replaceDefineInitialContentButton.addClass("quizzesButton").setId("inputOptionsDefineInitialContent");
        replaceDefineInitialContentButton.setVisible(false);

        // Auxiliar input CAS containers
        displayAuxiliaryInputPanel = new BorderPanel(false);
        displayAuxiliaryInputPanel.setId("inputOptionsDisplayAuxiliaryInput");
        displayAuxiliaryInputPanel.addComponent(displayAuxiliaryContainer, 4);
        displayAuxiliaryInputPanel.addComponent(displayDefineInitialContentButton, 3);
        
        replaceAuxiliaryInputPanel = new BorderPanel(false);
        replaceAuxiliaryInputPanel.setId("inputOptionsReplaceAuxiliaryInput");
        replaceAuxiliaryInputPanel.addComponent(replaceAuxiliaryContainer, 4);
        replaceAuxiliaryInputPanel.addComponent(replaceDefineInitialContentButton, 3);

        // The displayed order is display, replace, text, none. This order is independent of the
        // order the buttons were built and registered.
        auxiliaryInputContainer.addComponent(auxiliaryInputFieldLabel);
        auxiliaryInputContainer.addComponent(displayAuxiliaryInputPanel);
        auxiliaryInputContainer.addComponent(replaceAuxiliaryInputPanel);
        auxiliaryInputContainer.addComponent(textAuxiliaryInputRadioButton);
        auxiliaryInputContainer.addComponent(noAuxiliaryInputRadioButton);

        // Arrange layout
        
        cardPanel.addComponent(inputFieldContainer);
        cardPanel.addComponent(auxiliaryInputContainer);

        addComponent(label);
        addComponent(cardPanel);
        
    }
    
    /**
     * Refreshes the panel for the slot in the given context. Visibility is applied first, then the
     * selections are restored from the slot's properties.
     */
    public void updateVisibility(QuizzesStudioContext context) {
        // The rest of the method still runs when this key is false, so selections are restored
        // from the slot even while the component is hidden.
        setVisible(controller.getConfigurationKey("inputOptions/answerInputMethod"));                
        
        Slot slot = context.getSlot();
        // The answer counts as compound only when the property is exactly the string "true". A
        // null or any other value means it is not compound.
        boolean isCompoundAnswer = "true".equals(slot.getProperty(PropertyName.COMPOUND_ANSWER));
        // Graphic syntax hides the whole answer field section, whatever the configuration key
        // says.
        boolean isGraphicSyntax = slot.getSyntax().getName() == SyntaxName.GRAPHIC;
        
        inputFieldContainer.setVisible(controller.getConfigurationKey("inputOptions/answerInputMethod/answerInputField") && !isGraphicSyntax);
        // The embedded editor needs both a non-compound answer and its context option; popup and
        // plain text depend only on their own options. Example: a compound answer with all three
        // options on shows only popup and plain text.
        mathEditorEmbeddedRadioButton.setVisible(!isCompoundAnswer && controller.getContext().isOptAnswerFieldInlineEditor());
        mathEditorPopupRadioButton.setVisible(controller.getContext().isOptAnswerFieldPopupEditor());
        plainTextRadioButton.setVisible(controller.getContext().isOptAnswerFieldPlainText());
        
        boolean auxDisplay = controller.getConfigurationKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryInputDisplay");
        boolean auxReplace = controller.getConfigurationKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryInputReplace");
        boolean auxText = controller.getConfigurationKey("inputOptions/answerInputMethod/auxiliaryInput/auxiliaryTextInput");
        
        // Each CAS mode panel and the text button follow their own key. The no-input button has no
        // key and stays visible inside the section.
        displayAuxiliaryInputPanel.setVisible(auxDisplay);
        replaceAuxiliaryInputPanel.setVisible(auxReplace);
        textAuxiliaryInputRadioButton.setVisible(auxText);
        
        // The section appears only if its parent key is on and at least one of display, replace or
        // text is enabled. Example: parent on but all three off hides the section rather than
        // showing only the no-input choice.
        boolean auxContainer = controller.getConfigurationKey("inputOptions/answerInputMethod/auxiliaryInput") && (auxDisplay || auxReplace || auxText);             
        auxiliaryInputContainer.setVisible(auxContainer);        
                            
        String property = slot.getProperty(PropertyName.ANSWER_FIELD_TYPE);
        // setInputMethod acts only on the three types it checks. Any other result, including null,
        // leaves the current answer field selection unchanged.
        AnswerFieldType inputMethod = QuizzesEnumUtils.string2answerFieldType(property);
        setInputMethod(inputMethod);
        
        
        
        // Passes the raw property strings. setAuxiliaryInput picks the mode from SHOW_CAS and
        // reads each of the other two only in the branch that uses it.
        setAuxiliaryInput(slot.getProperty(PropertyName.SHOW_CAS), slot.getProperty(PropertyName.SHOW_AUXILIARY_TEXT_INPUT), slot.getProperty(PropertyName.AUXILIARY_CAS_HIDE_FILE_MENU));
      
    }
    /**
     * Selects the button for the given type, one branch per type. No branch deselects anything, so
     * a type outside the three leaves whichever button was already selected.
     */
    private void setInputMethod(AnswerFieldType answerFieldType) {
        if (answerFieldType == AnswerFieldType.INLINE_MATH_EDITOR) {
            mathEditorEmbeddedRadioButton.setSelected(true);
        }
        else if (answerFieldType == AnswerFieldType.POPUP_MATH_EDITOR) {
            mathEditorPopupRadioButton.setSelected(true);
        }
        else if (answerFieldType == AnswerFieldType.TEXT_FIELD) {
            plainTextRadioButton.setSelected(true);
        }
    }
    
    /**
     * Maps SHOW_CAS onto a mode: "false" chooses text or none, "replace" chooses replace, and
     * "add" chooses display. showCas is dereferenced directly, so it must be non-null. The other
     * two may be null and then count as not "true". A SHOW_CAS value outside these three selects
     * nothing.
     */
    private void setAuxiliaryInput(String showCas, String showAuxText, String casHideFileMenu) {
    	if (showCas.equals("false")) {
    		// Example: with showCas "false", showAuxText "true" selects text mode, while null or
    		// "false" selects no input.
    		if(showAuxText != null && showAuxText.equals("true")){
    			textAuxiliaryInputRadioButton.setSelected(true);
    			
    		} else {
                noAuxiliaryInputRadioButton.setSelected(true);
        	}
    	} else if (showCas.equals("replace")) {
    		replaceAuxiliaryInputRadioButton.setSelected(true);
    		// The checkbox is set both ways, so it is cleared when the property is absent or not
    		// "true". Only the chosen mode's checkbox is touched; the other checkbox keeps its
    		// state.
    		if (casHideFileMenu != null && casHideFileMenu.equals("true")) {
    			replaceAuxiliaryInputHideFileMenuCheckBox.setSelected(true);
        	} else {
        		replaceAuxiliaryInputHideFileMenuCheckBox.setSelected(false);
        	}        		
    	} else if (showCas.equals("add")) {
    		displayAuxiliaryInputRadioButton.setSelected(true);
    		if (casHideFileMenu != null && casHideFileMenu.equals("true")) {
    			displayAuxiliaryInputHideFileMenuCheckBox.setSelected(true);
        	} else {
        		displayAuxiliaryInputHideFileMenuCheckBox.setSelected(false);
        	}        
    	}    	
    }

	@Override
	public void actionPerformed(ActionEvent event) {
		String eventId = event.getAction().getId();
		Component sourceObject = event.getSource();
		// Options without auxiliary CAS hide its initial content buttons and settings
		if (eventId.equals(INPUT_METHOD_ID_NO_AUXILIARY_INPUT) || eventId.equals(INPUT_METHOD_ID_TEXT_AUXILIARY_INPUT)) {
			if(((com.braberex.util.ui.component.RadioButton) sourceObject).isSelected()) {
				displayDefineInitialContentButton.setVisible(false);
				replaceDefineInitialContentButton.setVisible(false);
				
				// Hide menu settings depending of button option
				displayAuxiliaryExpansionController.collapse();
				replaceAuxiliaryExpansionController.collapse();
			}
		} else if (eventId.equals(INPUT_METHOD_ID_REPLACE_AUXILIARY_INPUT)) {
			if(((com.braberex.util.ui.component.RadioButton) sourceObject).isSelected()) {
				displayDefineInitialContentButton.setVisible(false);
				displayAuxiliaryExpansionController.collapse();
				replaceDefineInitialContentButton.setVisible(true);
				replaceAuxiliaryExpansionController.expand();
			}
		} else if (eventId.equals(INPUT_METHOD_ID_DISPLAY_AUXILIARY_INPUT)) {
			// Mirror of the replace branch: display's extras are shown and replace's are hidden
			// and collapsed.
			if(((com.braberex.util.ui.component.RadioButton) sourceObject).isSelected()) {
				displayDefineInitialContentButton.setVisible(true);
				displayAuxiliaryExpansionController.expand();
				replaceDefineInitialContentButton.setVisible(false);
				replaceAuxiliaryExpansionController.collapse();
			}
		}
	}
}
