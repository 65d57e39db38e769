/*
 * Boolean on/off field whose state is held by a SelectionController under selectableId, not in the
 * component itself. A new Switch gets its own controller and registers itself as unselected.
 * getValue and setValue convert that state to and from the strings "true" and "false".
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;

public class Switch extends Component implements Field, Selectable {
	
	public static final String CLASS_SWITCH = "switch";

	private String selectableId;
	private String tooltip;
	private Action changeAction;
	private SelectionController selectionController;

	public Switch(String selectableId) {
		this.addClass(CLASS_SWITCH);
		this.selectableId = selectableId;
		changeAction = null;
		selectionController = new SelectionController(this.selectableId);
		selectionController.addSelectable(this, false); //start unselected
	}
	
	public static Switch newWithTooltip(String toolTip, String selectableId) {
		Switch result = new Switch(selectableId);
		result.setTooltip(toolTip);
		return result;
	}
	
	public void setTooltip(String toolTip) {
		tooltip = toolTip;
	}
	public String getTooltip() {
		return tooltip;
	}

	@Override
	public String getValue() {
		if (isSelected()) return "true";
		else return "false";
	}

	@Override
	public void setValue(String value) {
		// Any string other than exactly "false" selects the switch, so "" or "no" turn it on; a
		// null value throws NullPointerException.
		setSelected(!value.equals("false"));
	}

	@Override
	public SelectionController getSelectionController() {
		return selectionController;
	}

	@Override
	public void setSelectionController(SelectionController selController) {
		// Reads the current state from the old controller, unregisters from it and registers with
		// the new controller in the same state, so moving between controllers keeps the switch on
		// or off.
		boolean selected = selectionController.isSelected(selectableId);
		if (selectionController != null) selectionController.removeSelectable(selectableId);
		selectionController = selController;
		selectionController.addSelectable(this, selected);
	}

	@Override
	public Component getComponent() {
		return this;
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
		return selectionController.isSelected(selectableId);
	}

	@Override
	public void setSelected(boolean selected) {
		selectionController.setSelected(selectableId, selected);		
	}
	
}
