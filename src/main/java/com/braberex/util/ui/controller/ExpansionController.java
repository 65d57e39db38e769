/*
 * Shows or hides a content panel in answer to actions from a control component, and tracks whether
 * the panel is expanded. The constructor sets the panel's visibility to the initial flag and
 * registers for actions. actionPerformed maps the ids "expand", "collapse" and "toggle" onto the
 * matching methods and ignores any other id.
 */
package com.braberex.util.ui.controller;

import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Panel;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class ExpansionController implements ActionListener
{
	private Component controlComponent;
	private Panel contentPanel;

	private boolean expanded;

	public ExpansionController(Component controlComponent, Panel contentPanel, boolean expanded)
	{
		this.controlComponent = controlComponent;
		this.contentPanel = contentPanel;

		this.expanded = expanded;
		this.contentPanel.setVisible(expanded);

		// add a listener to the control component
		this.controlComponent.addActionListener(this);
	}

	public void toggle()
	{
		if (isExpanded())
		{
			collapse();
		}
		else
		{
			expand();
		}
	}

	public void expand()
	{
		// The early return means changeState runs only on a real transition, never on a repeated
		// expand.
		if (isExpanded())
		{
			return;
		}

		this.expanded = true;

		this.contentPanel.setVisible(true);

		this.contentPanel.changeState();
	}

	public void collapse()
	{
		// As in expand, repeated collapse calls leave the panel untouched.
		if (!isExpanded())
		{
			return;
		}

		this.expanded = false;

		this.contentPanel.setVisible(false);

		this.contentPanel.changeState();
	}

	public boolean isExpanded()
	{
		return this.expanded;
	}


	//
	// Action listener methods
	//

	public void actionPerformed(ActionEvent ev)
	{
		String actionId = ev.getAction().getId();
		if ("expand".equals(actionId))
		{
			expand();
		}
		else if ("collapse".equals(actionId))
		{
			collapse();
		}
		else if ("toggle".equals(actionId))
		{
			toggle();
		}
	}
}
