/*
 * A two-state button whose selection is kept in a SelectionController rather than in a field of
 * its own: isSelected and setSelected both go to the controller, keyed by selectableId. The
 * constructor gives each button a private controller and registers it there unselected.
 * setSelectionController later moves the button to another controller, such as one shared by a
 * group, and carries its current selection across. getValue and setValue expose that selection as
 * the strings "true" and "false".
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * A simple toggle button featuring either an icon or a label. When the component gets clicked the
 * controller is notified about the selection event. The controller uniquely identifies this component.
 * 
 * Toggle buttons can be placed in a group. When the button is placed in a group its actions will be
 * modified to implement the mutual exclusion.
 */
public class ToggleButton extends Button implements Field, Selectable
{	
	final public static String CLASS_TOGGLE_BUTTON = "toggleButton";
	
	private String selectableId;
	private Action changeAction;
	private SelectionController selectionController;

	public ToggleButton(String selectableId)
	{
		super();
		addClass(CLASS_TOGGLE_BUTTON);
		this.selectableId = selectableId;
		this.changeAction = null;
		// The private controller is keyed by the same selectableId, so isSelected answers before
		// the button joins any group.
		this.selectionController = new SelectionController(selectableId);
		this.selectionController.addSelectable(this, false);
	}
	
	public static ToggleButton newWithText(String text, String selectableId, Action changeAction, ActionListener listener)
	{
		ToggleButton newToggleButton = new ToggleButton( selectableId);
		newToggleButton.setText(text);
		newToggleButton.setChangeAction(changeAction);
		newToggleButton.addActionListener(listener);
		return newToggleButton;
	}
	
	public static ToggleButton newWithIcon(String tooltip, Icon icon, String id, Action changeAction, ActionListener listener)
	{
		ToggleButton newToggleButton = new ToggleButton( id);
		newToggleButton.setTooltip(tooltip);
		newToggleButton.setNormalIcon(icon);
		newToggleButton.setChangeAction(changeAction);
		newToggleButton.addActionListener(listener);
		// The id serves both as the selectable id and, with "Button" appended, as the component
		// id; for example, "bold" becomes "boldButton".
		newToggleButton.setId(id + "Button");
		return newToggleButton;
	}
	
	public boolean isSelected()
	{
		return this.selectionController.isSelected( this.selectableId );
	}
	
	public Action getChangeAction()
	{
		return this.changeAction;
	}
	
	public void setSelected(boolean sel)
	{
		this.selectionController.setSelected( this.selectableId, sel);
	}
	
	public void setChangeAction(Action action)
	{
		this.changeAction = action;
	}
	
	public String getValue()
	{
		if( isSelected())
		{
			return "true";
		}
		else
		{
			return "false";
		}
	}
	
	public void setValue(String value)
	{
		// Any value other than exactly "false" selects the button, so "FALSE" or "no" both select
		// it.
		setSelected(!value.equals("false"));
	}
	
	public Component getComponent()
	{
		return this;
	}

	public SelectionController getSelectionController() {
		return this.selectionController;
	}

	public void setSelectionController(SelectionController selectionController)
	{
		// Selection is read from the old controller before the button is removed from it, so the
		// new controller gets the same state through addSelectable.
		boolean wasSelected = this.selectionController.isSelected( this.selectableId );
		if( this.selectionController != null)
			this.selectionController.removeSelectable( this.selectableId);
		this.selectionController = selectionController;
		this.selectionController.addSelectable(this, wasSelected);
	}

	public String getSelectableId() {
		return this.selectableId;
	}
}
