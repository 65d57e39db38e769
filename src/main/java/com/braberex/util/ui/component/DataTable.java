/*
 * Lays out a table as a header DataRow of important labels followed by a body panel of DataRows. A
 * row is accepted only when its component count equals the header's column count; otherwise the
 * call does nothing.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;

public class DataTable extends FlowPanel 
{	
	public static final String CLASS_DATA_TABLE = "dataTable";
 	public static final String CLASS_DATA_TABLE_HEADER = "dataTableHeader";
 	public static final String CLASS_DATA_TABLE_BODY = "dataTableBody"; 	

 	private DataRow header;
 	private FlowPanel body;

	public DataTable(Array<String> header) 
	{
		super(2);

		addClass(CLASS_DATA_TABLE);

		this.header = new DataRow();
		this.header.addClass(CLASS_DATA_TABLE_HEADER);
		for (String title: header)
		{
			this.header.addComponent(Label.newImportantWithText(title));
		}

		this.body = new FlowPanel(2);
		this.body.addClass(CLASS_DATA_TABLE_BODY);
	
		addComponent(this.header);
		addComponent(this.body);
	}

	public DataRow getHeader()
	{
		return header;
	}

	public void setHeader(Array<String> header)
	{
		// Rows survive a header change only if the column count stays the same; going from 3
		// titles to 4 empties the body.
		if (this.header.getComponents().length() != header.length())
		{
			body.removeAllComponents();
		}

		this.header = new DataRow();
		this.header.addClass(CLASS_DATA_TABLE_HEADER);
		for (String title: header)
		{
			this.header.addComponent(Label.newImportantWithText(title));
		}

		// The header sits at index 0, so swapping it there keeps the body second.
		removeComponent(0);
		insertComponentAt(this.header, 0);

		changeState();
	}

	public Array<Component> getRows()
	{
		return body.getComponents();
	}

	public void addRow(Array<Component> rowComponents)
	{
		// A mismatched row, such as 2 components under 3 titles, is dropped without error.
		if (header.getComponents().length() == rowComponents.length())
		{
			DataRow row = new DataRow();
			for (Component cell: rowComponents)
			{
				row.addComponent(cell);
			}

			body.addComponent(row);

			changeState();
		}
	}

	public void insertRowAt(Array<Component> rowComponents, int index)
	{
		if (header.getComponents().length() == rowComponents.length())
		{
			DataRow row = new DataRow();
			for (Component cell: rowComponents)
			{
				row.addComponent(cell);
			}

			body.insertComponentAt(row, index);

			changeState();
		}
	}

	public void removeRow(int rowIndex)
	{
		body.removeComponent(rowIndex);
	}

	public void removeAllRows()
	{
		body.removeAllComponents();
	}
}
