/*
 * Keeps its real children in an inner content FlowPanel: adding, listing and removing components
 * all go to that panel, while id, class-name and class queries combine the outer panel with it.
 * Anchor, parent anchor and opening animation are stored as bit flags and are only read back here.
 * Each added component is searched for ContextPanelButtons, and their own context panels are
 * marked nested.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;

public class ContextPanel extends Panel
{
	public static String CLASS_CONTEXT_PANEL = "contextPanel";
	
	protected FlowPanel content;
	private boolean nested;

	/**
	 * Bit flags OR-ed together from the ANCHOR_ constants; the default TOP|LEFT is 0b0011. CENTER
	 * is zero, so it means that no flag is set rather than a bit that can be tested.
	 */
	private int anchor;
	private int parentAnchor;
	private int openAnimationMode;
	
	public static final int ANCHOR_CENTER = 0b0000;
	public static final int ANCHOR_TOP = 0b0001;
	public static final int ANCHOR_LEFT = 0b0010;
	public static final int ANCHOR_BOTTOM = 0b0100;
	public static final int ANCHOR_RIGHT = 0b1000;
	public static final int ANIMATION_MODE_NONE = 0b0000;
	public static final int ANIMATION_MODE_LEFT_TO_RIGHT = 0b0001;
	public static final int ANIMATION_MODE_TOP_TO_BOTTOM = 0b0010;
	public static final int ANIMATION_MODE_RIGHT_TO_LEFT = 0b0100;
	public static final int ANIMATION_MODE_BOTTOM_TO_TOP = 0b1000;
	
	public ContextPanel() 
	{
		super();

		addClass(CLASS_CONTEXT_PANEL);
		
		nested = false;

		anchor = ANCHOR_TOP | ANCHOR_LEFT;
		parentAnchor = ANCHOR_BOTTOM | ANCHOR_LEFT;
		openAnimationMode = ANIMATION_MODE_TOP_TO_BOTTOM;

		content = new FlowPanel(2);

		// Content is attached with addComponentImpl because the overridden addComponent would add
		// content into itself.
		addComponentImpl(content);
	}

	public void addComponent(Component component)
	{
		content.addComponentImpl(component);
		updateNestedImpl(component, true);
	}

	public Panel getPanel()
	{
		return content;
	}

	@Override
	public Array<Component> getComponents()
	{
		return content.getComponents();
	}

	/**
	 * Content is searched first, so an id found there wins over the outer panel's own lookup.
	 */
	@Override
	public Component getComponentById(String id)
	{
		Component result;

		result = content.getComponentById(id);
		if (result != null)
		{
			return result;
		}
		
		return super.getComponentById(id);
	}

	@Override
	public boolean isChild(Component c)
	{
		// Only content and its descendants count as children here.
		return content == c || content.isChild(c);
	}

	public boolean isNested()
	{
		return nested;
	}

	public void setNested(boolean nested)
	{
		this.nested = nested;
	}

	@Override
	public Array<Component> getComponentsByClassName(String className)
	{
		Array<Component> result;
		
		result = super.getComponentsByClassName(className);
		for (Component c: content.getComponentsByClassName(className))
		{
			result.push(c);
		}
		return result;
	}

	@Override
	public void removeComponent(int index) 
	{ 
		content.removeComponent(index);	
	}

	@Override
	public void removeAllComponents() 
	{ 
		content.removeAllComponents(); 
	} 

	@Override
	public Array<String> getClasses()
	{
		Array<String> classes;
		
		classes = super.getClasses();

		for (String className: content.getClasses())
		{
			// Duplicates are skipped, so a class held by both panels appears once.
			if (!classes.contains$(className))
			{
				classes.push(className);
			}
		}

		return classes;
	}

	public int getAnchor()
	{
		return anchor;
	}

	public int getParentAnchor()
	{
		return parentAnchor;
	}

	public int getOpenAnimationMode()
	{
		return openAnimationMode;
	}

	public void setAnchor(int anchor)
	{
		this.anchor = anchor;
	}

	public void setParentAnchor(int parentAnchor)
	{
		this.parentAnchor = parentAnchor;
	}

	public void setOpenAnimationMode(int openAnimationMode)
	{
		this.openAnimationMode = openAnimationMode;
	}

	public void setPanelDirection(int direction)
	{
		content.setDirection(direction);
	}

	/**
	 * The button test comes before the Panel test, so a button's context panel is flagged rather
	 * than searched. Other panels are walked recursively, and any other component is ignored.
	 */
	protected void updateNestedImpl(Component component, boolean nested)
	{
		if (component instanceof ContextPanelButton)
		{
			((ContextPanelButton)component).getContextPanel().setNested(nested);
		} 
		else if (component instanceof Panel) 
		{
			for (Component child: ((Panel) component).getComponents())
			{
				updateNestedImpl(child, nested);
			}
		}
	}
}
