/*
 * Wraps exactly one component in a FlowPanel with the cell class; setComponent clears all children
 * before adding the new one, so the cell never holds two.
 */
package com.braberex.util.ui.component;

public class DataCell extends FlowPanel 
{
	public static final String CLASS_DATA_TABLE_CELL = "dataTableCell";

	private Component component;

	public DataCell(Component component)
	{
		super(0);

		addClass(CLASS_DATA_TABLE_CELL);

		this.component = component;	
		addComponent(component);
	}

	public Component getComponent()
	{
		return component;
	}

	public void setComponent(Component component)
	{
        removeAllComponents();

		this.component = component;	
		addComponent(component);
	}

}
