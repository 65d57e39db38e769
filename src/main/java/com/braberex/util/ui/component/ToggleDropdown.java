package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;

/**
 * A special dropdown which features a toggle behaviour and allows high customization.
 */
public class ToggleDropdown extends Dropdown implements Selectable
{
	final public static String CLASS_TOGGLE_DROPDOWN = "toggleDropdown";
	final public static String CLASS_TOGGLE_DROPDOWN_DIALOG = "toggleDropdownDialog";
	
	private String selectableId;
	private SelectionController selectionController;
	private Action changeAction;
	
	/**
	 * Constructor for toggle dropdown.
	 * @param selectableId specifies this dropdown's unique ID.
	 */
	public ToggleDropdown( String selectableId)
	{
		super();
		addClass(CLASS_TOGGLE_DROPDOWN);
		getContextPanel().addClass(CLASS_TOGGLE_DROPDOWN_DIALOG).addClass("panelSolid");
		// Padding of -1 on all four sides is passed to the style of the context panel.
		getContextPanel().getStyle().setPadding(-1, -1, -1, -1);
		setTickable(false);
		this.selectableId = selectableId;
		// Starts with its own controller holding only itself, so selection works before the
		// dropdown is grouped.
		this.selectionController = new SelectionController(selectableId);
		this.selectionController.addSelectable(this, false);
	}

	public SelectionController getSelectionController()
	{
		return this.selectionController;
	}
	
	/**
	 * Sets this dropdown's selection controller.
	 * @param controller The new selection controller.
	 */
	public void setSelectionController(SelectionController controller)
	{
		// Reads the current selection before detaching so the dropdown keeps its toggled state in
		// the new controller.
		boolean wasSelected = this.selectionController.isSelected( this.selectableId);
		if( this.selectionController != null)
			this.selectionController.removeSelectable( this.selectableId);
		this.selectionController = controller;
		this.selectionController.addSelectable(this, wasSelected);
	}
	
	/**
	 * Retrieves this dropdown's unique selectable ID. When this dropdown is added to 
	 * a SelectionController, it will register itself using this ID.
	 * @see ToggleDropdown(String)
	 * @see SelectionController
	 */
	public String getSelectableId()
	{
		return this.selectableId;
	}
	
	/**
	 * @return true if this dropdown is toggled.
	 */
	public boolean isSelected()
	{
		return this.selectionController.isSelected( this.selectableId );
	}
	
	public void setSelected(boolean selected)
	{
		this.selectionController.setSelected(this.selectableId, selected);
	}
	
	public Action getChangeAction()
	{
		return this.changeAction;
	}
	
	public void setChangeAction(Action changeAction)
	{
		this.changeAction = changeAction;
	}
	
	/**
	 * @see Dropdown
	 * If the new value is the last value, the changeValue
	 * action will be performed as opposed to the regular dropdown.
	 */
	public void pickValue(String value)
	{
		super.pickValue(value);
		// Compared after super.pickValue has run, so currentValue here is the value stored by the
		// base dropdown.
		if(value != null && value.equals( this.currentValue))
		{
			// The change action fires on top of what the base dropdown does, and only when one has
			// been set.
			if(this.changeValueAction != null)
				performAction(this.changeValueAction);
		}

	}
}
