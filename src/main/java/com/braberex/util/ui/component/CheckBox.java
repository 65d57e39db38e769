/*
 * Check box field whose selected state lives in a SelectionController keyed by the box's id rather
 * than in the component. Text and helper text each get a panel created up front, but a panel is
 * attached, with a label inside, only on the first call to the matching setter. getValue and
 * setValue translate that state to and from strings, and setSelectionController moves the box to
 * another controller, carrying its current state across.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * The CheckBox component allows the selection/deselection of a single option.
 * Its value is "true" when selected and "false" otherwise.
 *
 */
public class CheckBox extends FlowPanel implements Field, Selectable {
	
	//CSS
	public static final String CLASS_CHECKBOX = "checkBox";
    public static final String CLASS_CHECKBOX_BUTTON_TEXT = "checkBoxText";
    public static final String CLASS_CHECKBOX_BUTTON_HELPER_TEXT = "checkBoxHelperText";
	
	
	//ATTRIBUTES
	
	/**
	 * The selectable id of the check box
	 */
	private String selectableId;
	/**
	 * The check box text
	 */
	private String text;
	/**
	 * The label showing the text
	 */
	private Label textLabel;
	/**
	 * The panel containing the text label
	 */
	private FlowPanel textPanel;
	/**
	 * The check box helper text
	 */
	private String helperText;
	/**
	 * The label showing the helper text
	 */
	private Label helperTextLabel;
	/**
	 * The panel containing the helper text label
	 */
	private FlowPanel helperTextPanel;
	/**
	 * The check box change action
	 */
	private Action changeAction;
	/**
	 * The check box selection controller
	 */
	private SelectionController selectionController;


	//CONSTRUCTOR

	public CheckBox(String id) {
		super(2);
		//style
		addClass(CLASS_CHECKBOX);

        text = null;
        helperText = null;
        textPanel = new FlowPanel(0);
        textPanel.addClass(CLASS_CHECKBOX_BUTTON_TEXT);
        helperTextPanel = new FlowPanel(0);
        helperTextPanel.addClass(CLASS_CHECKBOX_BUTTON_HELPER_TEXT);

        //data
		selectableId = id;
		changeAction = null;

		//selection controller
		selectionController = new SelectionController(id);
		// A box starts with a controller of its own, in which it is registered as unselected.
		selectionController.addSelectable(this, false);
	}

    //Utils

    public static CheckBox newCheckBox(String text, String id, Action action, ActionListener listener) {
        CheckBox button = new CheckBox(id);
        button.setText(text);
        button.setChangeAction(action);
        button.addActionListener(listener);
        return button;
    }

    public static CheckBox newWithHelperText(String text, String helperText, String id, Action action, ActionListener listener) {
        CheckBox button = new CheckBox(id);
        button.setText(text);
        button.setHelperText(helperText);
        button.setChangeAction(action);
        button.addActionListener(listener);
        return button;
    }

    //ATTRIBUTES

    public String getText() { return text; }

    public void setText(String newText) {
        text = newText;
        // The first call attaches the text panel and creates its label; later calls only change
        // the label's text. The text and helper panels are attached in whichever order their
        // setters are first called.
        if(textLabel == null) {
            textLabel = new Label();
            addComponent(textPanel);
            textPanel.addComponent(textLabel);
        }
        textLabel.setText(text);
    }

    public String getHelperText() { return helperText; }

    public void setHelperText(String newText) {
        helperText = newText;
        if(helperTextLabel == null) {
            helperTextLabel = new Label();
            addComponent(helperTextPanel);
            helperTextPanel.addComponent(helperTextLabel);

        }
        helperTextLabel.setText(helperText);
    }

    
    
	public Action getChangeAction() { return changeAction; }
	
	public void setChangeAction(Action changeAction) { this.changeAction = changeAction; }
	
	public String getValue() { return (isSelected()) ? "true" : "false"; }
	
	/**
	 * Only the exact string "false" deselects; "FALSE" or "0" select, and a null value throws
	 * NullPointerException.
	 */
	public void setValue(String value) { setSelected(!value.equals("false")); }
	
	public SelectionController getSelectionController() { return selectionController; }

	public void setSelectionController(SelectionController newSelectionController) {
		// The state is read before the old controller drops the id, so the new controller receives
		// it unchanged.
		boolean selected = selectionController.isSelected(selectableId);
		if (selectionController != null) { selectionController.removeSelectable(selectableId); }
		selectionController = newSelectionController;
		selectionController.addSelectable(this, selected);
	}
	
	public Component getComponent() { return this; }

    public void setTextPanel(FlowPanel textPanel) {
        // Replacing the panel after setText has run leaves the existing label in the old panel;
        // the new one is used only if setText has not been called yet.
        this.textPanel = textPanel;
    }

    public FlowPanel getTextPanel() {
        return this.textPanel;
    }

    public void setHelperTextPanel(FlowPanel helperTextPanel) {
        // Same rule as for the text panel, tied to the first setHelperText call.
        this.helperTextPanel = helperTextPanel;
    }

    public FlowPanel getHelperTextPanel() {
        return this.helperTextPanel;
    }

    //SELECTABLE

	public String getSelectableId() { return selectableId; }

	/**
	 * Selection is read from and written to the current controller under selectableId.
	 */
	public boolean isSelected() { return selectionController.isSelected(selectableId); }

	public void setSelected(boolean selected) { selectionController.setSelected(selectableId, selected); }

}
