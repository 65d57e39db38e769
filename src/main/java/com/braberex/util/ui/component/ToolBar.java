/*
 * A toolbar built from two inner FlowPanels: sections, for sections at the start, and
 * sectionsAtEnd, for sections at the end. Each holds FlowPanel sections created on demand. A
 * section index of zero or more counts through the start sections and then continues into the end
 * sections. A negative index counts the end sections from -1. addComponentInSection creates
 * missing sections before placing the component.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;

public class ToolBar extends FlowPanel
{
	final public static String CLASS_TOOL_BAR = "toolBar";
	final public static String CLASS_TOOL_BAR_FLAT = "toolBarFlat";
	final public static String CLASS_TOOL_BAR_COMPACT = "toolBarCompact";
		
	protected FlowPanel sections;
	protected FlowPanel sectionsAtEnd;
	
	public ToolBar(int dir)
	{
		super(dir);
		addClass(CLASS_TOOL_BAR).addClass("panelSolid");
		this.sections = new FlowPanel(dir);
		this.sectionsAtEnd = new FlowPanel(dir);
		addComponent(sections);
		addComponent(sectionsAtEnd);
	}
	
	/**
	 * Traced with three start sections: index 1 gives start section 1, index 4 gives end section
	 * 1, -1 gives end section 0, and -2 gives end section 1.
	 */
	public FlowPanel getSection(int index)
	{
		FlowPanel section = this.sections;
		if(index<0)
		{
			index = -index-1;
			section = this.sectionsAtEnd;
		}
		else
			if(index >= this.sections.getComponents().length())
			{
				index -= this.sections.getComponents().length();
				section = this.sectionsAtEnd;
			}
		return (FlowPanel) section.getComponents().$(index);
	}
	
	public int getNumberOfSections()
	{
		return this.sections.getComponents().length() + this.sectionsAtEnd.getComponents().length();
	}
	
	protected FlowPanel createSectionImpl(FlowPanel panel)
	{
		// New sections take the toolbar's own direction.
		FlowPanel newSection = new FlowPanel(getDirection());
		panel.addComponent(newSection);
		return newSection;
	}
	
	public FlowPanel createSection()
	{		
		return createSectionImpl(this.sections);
	}
	
	public FlowPanel createSectionAtEnd()
	{
		return createSectionImpl(this.sectionsAtEnd);
	}

	public void addComponentInSection(Component comp, int section)
	{
		FlowPanel panel = this.sections;
		// first keeps the signed index because section is rewritten below, while getSection needs
		// the original sign to pick the panel.
		int first = section;
		if(section<0)
		{
			panel = this.sectionsAtEnd;
			section = -section-1;
		}
		// Sections are added until the index exists; for example, section 2 on an empty start
		// panel creates three sections. The start panel then holds more sections than the index,
		// so getSection stays in that panel.
		while(section>=panel.getComponents().length())
			createSectionImpl(panel);
		getSection(first).addComponent(comp);
	}

	public void removeAllComponents()
	{
		// Only the sections are cleared; the two container panels stay as the toolbar's children,
		// so createSection works afterwards.
		this.sections.removeAllComponents();
		this.sectionsAtEnd.removeAllComponents();
	}
	
	public void hideAllElements()
	{
		// Get all the widgets displayed by this toolbar
		Array<Component> startSections = this.sections.getChildren();
		Array<Component> endSections = this.sectionsAtEnd.getChildren();
		
		// Only components inside the sections are hidden; the section panels themselves keep their
		// visibility.
		for( Component section : startSections )
		{
			// Get the children of each section of the toolbar
			Array<Component> children = section.getChildren();
			// Iterate over the components of each section and hide them
			for( Component child : children)
			{
				child.setVisible(false);
			}
		}
		for( Component section : endSections )
		{
			// Get the children of each section of the toolbar
			Array<Component> children = section.getChildren();
			// Iterate over the components of each section and hide them
			for( Component child : children)
			{
				child.setVisible(false);
			}
		}
	}
}
