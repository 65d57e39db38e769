/*
 * Selectable field whose selected state lives in a SelectionController under its selectable id,
 * not in the button. Its value is that state written as the strings "true" and "false". The text
 * and helper text labels are created the first time each is set, and each adds its panel and label
 * to the button then. The order of those first calls therefore decides the layout order.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionListener;

public class RadioButton  extends FlowPanel implements Field, Selectable {
	public static final String CLASS_RADIO_BUTTON = "radioButton";
	public static final String CLASS_RADIO_BUTTON_TEXT = "radioButtonText";
	public static final String CLASS_RADIO_BUTTON_HELPER_TEXT = "radioButtonHelperText";
	public static final String CLASS_RADIO_BUTTON_INLINE = "radioButtonInline";

	private String selectableId;
	private String text;
	private Label textLabel;
	private FlowPanel textPanel;
	private String helperText;
	private Label helperTextLabel;
	private FlowPanel helperTextPanel;
	private Action changeAction;
	private SelectionController selectionController;

	public RadioButton(String selectableId) {
		super(2);
		addClass(CLASS_RADIO_BUTTON);
		this.selectableId = selectableId;
		this.text = null;
		this.helperText = null;
		this.changeAction = null;
		textPanel = new FlowPanel(0);
		textPanel.addClass(CLASS_RADIO_BUTTON_TEXT);
		helperTextPanel = new FlowPanel(0);
		helperTextPanel.addClass(CLASS_RADIO_BUTTON_HELPER_TEXT);
		// Each button starts in its own mutually exclusive controller built from its id and is
		// registered as unselected; setSelectionController moves it into another controller.
		selectionController = SelectionController.newMutuallyExclusive(selectableId);
		selectionController.addSelectable(this, false);
	}

	public static RadioButton newRadioButton(String text, String selectableId, Action action, ActionListener actionListener) {
		RadioButton radioButton = new RadioButton(selectableId);
		radioButton.setText(text);
		radioButton.setChangeAction(action);
		radioButton.addActionListener(actionListener);
		return radioButton;
	}

	public static RadioButton newWithHelperText(String text, String helperText, String selectableId, Action action, ActionListener actionListener) {
		RadioButton radioButton = new RadioButton(selectableId);
		radioButton.setText(text);
		radioButton.setHelperText(helperText);
		radioButton.setChangeAction(action);
		radioButton.addActionListener(actionListener);
		return radioButton;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		// Only the first call creates and adds the label; later calls just replace its text, so
		// the panel is never added twice.
		if (textLabel == null) {
			textLabel = new Label();
			addComponent(textPanel);
      		textPanel.addComponent(textLabel);
		}
		textLabel.setText(text);
	}

	public String getHelperText() {
		return helperText;
	}

	public void setHelperText(String helperText) {
		this.helperText = helperText;
		// The label is created the same way as in setText, so whichever of the two is first called
		// appears first among the children.
		if (helperTextLabel == null) {
			helperTextLabel = new Label();
			addComponent(helperTextPanel);
			helperTextPanel.addComponent(helperTextLabel);
		}
		helperTextLabel.setText(helperText);
	}

	@Override
	public String getValue() {
		return isSelected() ? "true" : "false";
	}

	@Override
	public void setValue(String value) {
		// Any string other than exactly "false" selects the button, "False" or "yes" included, and
		// a null value throws.
		setSelected(!value.equals("false"));
	}

	@Override
	public SelectionController getSelectionController() {
		return selectionController;
	}

	@Override
	public void setSelectionController(SelectionController selectionController) {
		// The current selection is read from the old controller and passed to the new one, so
		// switching groups keeps the button's state.
		boolean selected = this.selectionController.isSelected(selectableId);
		if (this.selectionController != null) {
			this.selectionController.removeSelectable(selectableId);
		}
		this.selectionController = selectionController;
		this.selectionController.addSelectable(this, selected);
	}

	@Override
	public Component getComponent() {
		return this;
	}

	public void setTextPanel(FlowPanel textPanel) {
		// An already created text label stays where it is; only a label created by a later first
		// setText goes into this panel.
		this.textPanel = textPanel;
	}

	public FlowPanel getTextPanel() {
		return textPanel;
	}
	
	public void setHelperTextPanel(FlowPanel helperTextPanel) {
		this.helperTextPanel = helperTextPanel;
	}
	public FlowPanel getHelperTextPanel() {
		return helperTextPanel;
	}

	@Override
	public String getSelectableId() {
		return selectableId;
	}

	@Override
	public Action getChangeAction() {
		return changeAction;
	}

	@Override
	public void setChangeAction(Action changeAction) {
		this.changeAction = changeAction;
	}

	@Override
	public boolean isSelected() {
		// The state is read from the controller on every call, so a selection made through another
		// button in the same group shows up here.
		return selectionController.isSelected(selectableId);
	}

	@Override
	public void setSelected(boolean selected) {
		selectionController.setSelected(selectableId, selected);
	}
}
