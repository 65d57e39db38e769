/*
 * Pairs a button with a hidden ContextPanel that activate toggles open and shut; the button
 * listens to its own focus and hides the panel when focus moves outside it. Hover, id, class-name,
 * children and isChild queries are routed through the panel, so its contents count as the
 * button's. Showing takes focus, gives the panel at least the button's width, turns off key
 * scrolling and adds the pressed class; hiding undoes the last three.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.FocusListener;

public class ContextPanelButton extends Button implements FocusListener 
{
	public static final String CLASS_CONTEXT_PANEL_BUTTON = "contextPanelButton";
	public static final String CLASS_CONTEXT_PANEL_BUTTON_DIALOG = "contextPanelButtonDialog";
	public static final String CLASS_CONTEXT_MENU_BUTTON_PRESSED = "contextPanelButtonPressed";

	/**
	 * Assigned inside createContextPanel, so an override must set it for getContextPanel to return
	 * the panel.
	 */
	private ContextPanel contextPanel;

	public ContextPanelButton()
	{	
		super();
		addClass(CLASS_CONTEXT_PANEL_BUTTON);

		ContextPanel panel = createContextPanel();
		// The panel gets the button as its parent but is not added as a component; getChildren is
		// how it is reached.
		panel.setParent(this);
		panel.setVisible(false);

		addFocusListener(this);
	}

	protected ContextPanel createContextPanel()
	{
		contextPanel = new ContextPanel();
		contextPanel.addClass(CLASS_CONTEXT_PANEL_BUTTON_DIALOG);
		return contextPanel;
	}

	@Override
	public Component getHoveredComponent()
	{
		Component hovered;

		hovered = getContextPanel().getHoveredComponent();
		if (hovered != null)
		{
			return hovered;
		}

		return super.getHoveredComponent();
	}

	@Override
	public Array<Component> getChildren()
	{
		Array<Component> result;

		result = new Array<Component>();
		result.push(getContextPanel());

		return result;
	}

	@Override
	public Component getComponentById(String id)
	{
		Component result;

		result = getContextPanel().getComponentById(id);
		if (result != null)
		{
			return result;
		}
		
		return super.getComponentById(id);
	}

	@Override
	public Array<Component> getComponentsByClassName(String className)
	{
		Array<Component> result;
		
		result = super.getComponentsByClassName(className);
		for (Component c: getContextPanel().getComponentsByClassName(className))
		{
			result.push(c);
		}
		
		return result;
	}

	@Override
	public boolean isChild(Component c)
	{
		return (c == getContextPanel() || getContextPanel().isChild(c));
	}

	public ContextPanel getContextPanel()
	{
		return contextPanel;
	}

	public boolean isContextPanelVisible()
	{
		return getContextPanel().isVisible();
	}

	@Override
	public void focusGained(FocusEvent event) {}

	@Override
	public void focusLost(FocusEvent event) 
	{
		Component c;

		c = event.getTarget();

		// Focus moving into the panel or its contents keeps it open, and a disabled button never
		// hides it here.
		if (isEnabled() && !isChild(c))
		{
			hideContextPanel();
		}
	}
	
	public void showContextPanel()
	{
		requestFocus();
		// The minimum width is the button's offset width, so the panel is never narrower than the
		// button.
		getContextPanel().getStyle().setMinWidth(getComputedStyle().getOffsetWidth());
		getContextPanel().setVisible(true);
		setKeyScrollingEnabled(false);
		addClass(CLASS_CONTEXT_MENU_BUTTON_PRESSED);
	}

	public void hideContextPanel()
	{
		getContextPanel().setVisible(false);
		setKeyScrollingEnabled(true);
		removeClass(CLASS_CONTEXT_MENU_BUTTON_PRESSED);
	}

	@Override
	public void activate()
	{
		if (getContextPanel().isVisible())
		{
			hideContextPanel();
		}
		else
		{
			showContextPanel();
		}
	}
}
