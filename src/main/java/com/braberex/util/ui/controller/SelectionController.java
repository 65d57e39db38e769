/*
 * Tracks which members of a group are selected, enforcing minimum and maximum counts. Each change
 * is shown on the component through changeState and the selected class, and the member's change
 * action runs if there is one. addSelectable hooks this controller to the member's mouse and key
 * events. A click, or a release of either checked key, goes through activateElement into
 * setSelected. activeTargets keeps ids in selection order, so at the maximum without prevention
 * the oldest selection is dropped first.
 */
package com.braberex.util.ui.controller;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Label;
import com.braberex.util.ui.component.Panel;
import com.braberex.util.ui.interaction.Event;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

public class SelectionController implements MouseListener, KeyListener
{
	public final static String CLASS_SELECTED = "selected";

	private String groupId;
	private Hash<Selectable> targets;

	/**
	 * A maximum of 0 means no upper limit, because the max check only runs when it is positive.
	 */
	private int minSelections;
	private int maxSelections;
	/**
	 * True rejects new selections at the maximum; false instead evicts the oldest selected id.
	 */
	private boolean preventNewSelectionsAtMax;

	// ids of active targets
	private Array<String> activeTargets;

	/**
	 * Gates the change action for both the newly changed member and any evicted one.
	 */
	private boolean firesChangeActions;



	public SelectionController(String groupId)
	{
		this.groupId = groupId;

		minSelections = 0;
		maxSelections = 0;
		preventNewSelectionsAtMax = true;

		targets = new Hash<Selectable>();

		activeTargets = new Array<String>();

		firesChangeActions = true;
	}

	/**
	 * Radio-like group: selecting b while a is selected evicts a. Deselecting the only selection
	 * is refused because a count of 1 is not above the minimum of 1.
	 */
	public static SelectionController newMutuallyExclusive(String groupId)
	{
		SelectionController controller = new SelectionController(groupId);
		controller.setMinSelections(1);
		controller.setMaxSelections(1);
		controller.setPreventNewSelectionsAtMax(false);

		return controller;
	}



	public boolean isFireChangeActions() { return this.firesChangeActions; }
	public void setFireChangeActions(boolean fire) { this.firesChangeActions = fire; }

	public void setMinSelections(int min) { this.minSelections = min; }
	public void setMaxSelections(int max) { this.maxSelections = max; }
	public void setPreventNewSelectionsAtMax(boolean prevent) { this.preventNewSelectionsAtMax = prevent; }

	public int getMinSelections() { return this.minSelections; }
	public int getMaxSelections() { return this.maxSelections; }
	public boolean isPreventNewSelectionsAtMax() { return this.preventNewSelectionsAtMax; }


	public void addSelectable(Selectable selectable, boolean selected)
	{
		String targetId = selectable.getSelectableId();
		// A second add with an id already present does nothing, even for a different selectable.
		if (targets.get(targetId) == null)
		{
			targets.set(targetId, selectable);

			// set the selection controller
			if (selectable.getSelectionController() != this)
			{
				selectable.setSelectionController(this);
			}

			// add needed listeners (click, space)
			selectable.getComponent().addDefaultMouseListener(this);
			selectable.getComponent().addDefaultKeyListener(this);

			// call this method in order to fire action when an element is added
			if (selected)
			{
				// Going through setSelected applies the limits and fires the change action. The
				// unselected path only clears the class and fires nothing.
				this.setSelected(targetId, true);
			}
			else
			{
				selectable.getComponent().removeClass(CLASS_SELECTED);
			}
		}
	}

	public void removeSelectable(String id)
	{
		Selectable selectable = targets.get(id);
		// Unknown ids are ignored. A removed member keeps its current class and state; it is only
		// forgotten and unhooked.
		if (selectable != null)
		{
			targets.remove(id);
			activeTargets.remove(id);

			// remove needed listeners (click, space)
			selectable.getComponent().removeDefaultMouseListener(this);
			selectable.getComponent().removeDefaultKeyListener(this);
		}
	}

	public boolean isSelected(String id)
	{
		return activeTargets.contains$(id);
	}

	public void setSelected(String id, boolean selected)
	{
		// The id is expected to be registered; the lookups below assume a stored selectable.
		if (this.isSelected(id) == selected)
		{
			// already satisfied
			return;
		}

		Component component = this.targets.get(id).getComponent();
		Action action = this.targets.get(id).getChangeAction();

		if (selected)
		{
			// Example with a maximum of 2, prevention off, and active ids [a, b]: selecting c
			// removes a (index 0, the oldest), reverts its state, clears its class and fires its
			// action, giving [b, c].
			if ((maxSelections > 0) && (activeTargets.length() >= maxSelections))
			{
				if (preventNewSelectionsAtMax)
				{
					return;
				}
				else
				{
					// disable the last active target (the first element)
					String lastActive = activeTargets.$(0);

					Component lastActiveComponent = targets.get(lastActive).getComponent();
					Action lastActiveAction = targets.get(lastActive).getChangeAction();

					// remove the old target and revert the state
					activeTargets.remove(lastActive);
					lastActiveComponent.changeState();

					// remove the active class
					lastActiveComponent.removeClass(CLASS_SELECTED);

					// perform the change action
					if (lastActiveAction != null && firesChangeActions)
					{
						lastActiveComponent.performAction(lastActiveAction);
					}

					// push the new selected one
					activeTargets.push(id);
				}
			}
			else
			{
				// push the new selected one
				activeTargets.push(id);
			}
		}
		else
		{
			// This counts all active ids, so with a minimum of 1 and one active id a deselect
			// returns with nothing changed.
			if (activeTargets.length() <= minSelections)
			{
				return;
			}
			else
			{
				this.activeTargets.remove(id);
			}
		}


		// change state
		component.changeState();

		// Component updates run only after activeTargets has changed, so refused requests above
		// never touch the component.
		if (selected)
		{
			// add active class
			component.addClass(CLASS_SELECTED);
		}
		else
		{
			// remove active class
			component.removeClass(CLASS_SELECTED);
		}

		if (action != null && firesChangeActions)
		{
			component.performAction(action);
		}
	}



	public void mouseClick(MouseEvent ev)
	{
		activateElement(ev);
	}

	public void mouseDoubleClick(MouseEvent ev)
	{
		// do nothing
	}

	public void mousePress(MouseEvent ev)
	{
		// do nothing
	}

	public void mouseRelease(MouseEvent ev)
	{
		// do nothing
	}

	public void mouseEnter(MouseEvent ev)
	{
		// do nothing
	}

	public void mouseExit(MouseEvent ev)
	{
		// do nothing
	}



	public void keyPress(KeyEvent ev)
	{
		// if event is ENTER or SPACE, prevent default actions
		int keyCode = ev.getKeyCode();
		// Stopping propagation and the default on press keeps the press from being handled
		// elsewhere; the toggle itself happens on release.
		if (keyCode == 10 || keyCode == 32)
		{
			ev.stopPropagation();
			ev.preventDefault();
		}
	}

	public void keyRelease(KeyEvent ev)
	{
		// ENTER or SPACE
		int keyCode = ev.getKeyCode();
		if (keyCode == 10 || keyCode == 32)
		{
			activateElement(ev);
		}
	}

	public void keyType(KeyEvent ev)
	{
		// do nothing
	}


	public void activateElement(Event ev)
	{
		Component source = ev.getSource();
		Component target = ev.getTarget();

		// Toggles only when the event hit the listening component itself, or a Panel or Label.
		// Other targets are ignored. The source is cast to Selectable, so the listening component
		// must implement it.
		if ((source == target || target instanceof Panel || target instanceof Label))
		{
			// toggle the selection
			String id = ((Selectable) source).getSelectableId();
			setSelected(id, !isSelected(id));
		}
	}
}
