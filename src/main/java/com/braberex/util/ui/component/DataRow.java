/*
 * Row panel that wraps each component passed to addComponent in its own DataCell before adding it.
 */
package com.braberex.util.ui.component;

public class DataRow extends FlowPanel
{
    public static final String CLASS_DATA_TABLE_ROW = "dataTableRow";

    public DataRow() 
    {
        super(0);

        addClass(CLASS_DATA_TABLE_ROW);
    }

    @Override
    public void addComponent(Component component)
    {
        super.addComponent(new DataCell(component));
    }
}
