/*
 * Keeps a three-valued state (unselected, undetermined, selected) for a checkbox and its child
 * checkboxes, and copies every change onto the component. A user toggle through directUpdateState
 * pushes the new state down to all descendants. It also asks the parent to recompute its state
 * from its children, and that recomputation repeats up the parent chain. addItem links a child to
 * this controller's component as its parent, so a child must be added before its changes can reach
 * that parent.
 */
package com.braberex.util.ui.controller;

import com.braberex.std.Array;
import com.braberex.util.ui.component.ExpansionCheckbox;

import java.util.Iterator;

public class ExpansionCheckboxController
{
	public static final int STATE_UNSELECTED = 0;
	public static final int STATE_UNDETERMINED = 1;
	public static final int STATE_SELECTED = 2;

	private int state;
	private ExpansionCheckbox component;
	private ExpansionCheckbox parent;
	private Array<ExpansionCheckbox> items;

	public ExpansionCheckboxController(ExpansionCheckbox component)
	{
		this.component = component;
		this.parent = null;
		this.items = new Array<ExpansionCheckbox>();
		// New checkboxes start selected, so a parent whose children are all new also counts as
		// selected when it recomputes.
		this.state = STATE_SELECTED;
	}

	public void addItem(ExpansionCheckbox item)
	{
		// setParent is private but reachable here because the child's controller is the same
		// class.
		item.getController().setParent(component);
		component.addExpansionCheckbox(item);

		items.push(item);
	}

	public Array<ExpansionCheckbox> getItems()
	{
		return this.items;
	}

	private void setParent(ExpansionCheckbox parent)
	{
		this.parent = parent;
	}



	public boolean isParent()
	{
		return items.length() > 0;
	}



	/**
	 * updateParents makes the parent recompute from its children. The recursive child calls pass
	 * false for it, so the parent is asked once by this call and not once per child while siblings
	 * still hold their old states.
	 */
	public void setState(int state, boolean updateParents, boolean updateChilds)
	{
		this.state = state;

		component.setState(state);

		// direct update of parent
		if (null != this.parent && updateParents)
		{
			this.parent.getController().updateState();
		}

		// direct update of the items
		if (updateChilds)
		{
			Iterator iterator = this.items.iterator();
			while (iterator.hasNext())
			{
				((ExpansionCheckbox) iterator.next()).getController().setState(state, false, true);
			}
		}
	}

	public int getState()
	{
		return this.state;
	}



	/**
	 * Only this node and its ancestors change; children keep their own mixed states.
	 */
	private void setUndeterminedState()
	{
		this.state = STATE_UNDETERMINED;

		component.setState(STATE_UNDETERMINED);

		// direct update of the parent
		if (null != parent)
		{
			parent.getController().updateState();
		}
	}


	/*
	 * On user interaction update the component state, all parents and childs.
	 */
	public void directUpdateState()
	{
		// update the state and notify items
		if (this.state != STATE_SELECTED && this.state != STATE_UNDETERMINED)
		{
			// user selects
			setState(STATE_SELECTED, true, true);
		}
		else
		{
			// user deselects
			setState(STATE_UNSELECTED, true, true);
		}
	}

	/**
	 * Counts the children's states to pick this node's state. With three children, three selected
	 * gives selected, and two selected with one unselected gives undetermined. Zero selected and
	 * zero undetermined gives unselected. Children are never rewritten here (updateChilds is
	 * false), but the parent chain keeps recomputing.
	 */
	private void updateState()
	{
		int numSelected = 0;
		int numUndetermined = 0;
		Iterator iterator = this.items.iterator();
		while (iterator.hasNext())
		{
			ExpansionCheckbox item = (ExpansionCheckbox) iterator.next();
			if (item.getController().getState() == STATE_SELECTED)
			{
				numSelected++;
			}
			else if (item.getController().getState() == STATE_UNDETERMINED)
			{
				numUndetermined++;
			}
		}

		if (numSelected == this.items.length())
		{
			setState(STATE_SELECTED, true, false);
		}
		else if (numSelected > 0 || numUndetermined > 0)
		{
			setUndeterminedState();
		}
		else
		{
			setState(STATE_UNSELECTED, true, false);
		}
	}

}
