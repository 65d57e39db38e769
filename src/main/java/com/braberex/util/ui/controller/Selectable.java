/*
 * Contract for joining a SelectionController: the id is the group key, the component gets
 * listeners and the selected class, and the change action is optional.
 */
package com.braberex.util.ui.controller;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;

public interface Selectable
{
	public SelectionController getSelectionController();
	public void setSelectionController(SelectionController controller);

	public Component getComponent();
	public String getSelectableId();

	public Action getChangeAction();
	public void setChangeAction(Action action);

	public boolean isSelected();
	public void setSelected(boolean selected);
}
