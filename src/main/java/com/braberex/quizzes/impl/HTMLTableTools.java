package com.braberex.quizzes.impl;

import com.braberex.std.Array;
import com.braberex.std.EReg;
import com.braberex.std.Hash;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.Utf8;
import com.braberex.util.type.IntegerTools;
import com.braberex.util.xml.WXmlUtils;

public class HTMLTableTools
{
	// List separator
	private String separator;
	
	// Tabular variables (text and MathML)
	private EReg textlist;
	private EReg mathmllist;
	// 2D tabular variables (text and MathML)
	private EReg textlist2d;
	private EReg mathmllist2d;
	// 2D tabular variable (MathML matrix)
	private EReg mathmlmatrix;

	public HTMLTableTools(String separator)
	{
		this.separator = separator;
	}

	// Expand expandable cells inside tables.
	public String replaceVariablesInsideHTMLTables(String text, Hash<Hash<String>> variables)
	{
		int pos = 0;
		int from;
		// Tables are processed left to right. A "<table" with no later "</table>" stops
		// processing.
		while ((from = text.indexOf("<table", pos)) != -1)
		{
			int end = text.indexOf("</table>", from);
			if (end == -1)
				break;
			int to = end + "</table>".length();
			// The third argument of Std.substr is a length, not an end index.
			String source = Std.substr(text, from, to - from);
			// Extract table rows.
			Array<String> rows = splitTableRows(source);
			// Parse cells.
			Array<Array<String>> cells = parseTableCells(rows);

			// We are ready to replace in the table.

			// Try to expand without modifying the number of rows or columns.
			String newtable = expandNoGrow(rows, cells, variables);
			// If that failed, try the kind of table with a 2D variable that is replaced in both
			// dimensions.
			if (newtable == null)
			{
				newtable = expand2d(rows, cells, variables);
				if (newtable == null)
				{
					// If that failed, expand horizontally.
					newtable = expandHorizontal(rows, cells, variables);
					// If that fail, expand vertically.
					if (newtable == null)
						newtable = expandVertical(rows, cells, variables);
				}
			}
			if (newtable != null)
			{
				newtable = setClass(newtable, "wiristable");
				// Commit the change to the document.
				text = Std.substr(text, 0, from) + newtable + Std.substr(text, to);
				// The table length changed. The next search starts after the new table, so
				// expanded content is never scanned again.
				to = from + newtable.length();
			}
			pos = to;
		}
		return text;
	}

	/**
	 * Splits apart tag rows.
	 */
	private Array<String> splitTableRows(String table)
	{
		// The result alternates gap text and rows. For "<table><tr>..</tr></table>" it is
		// ["<table>", "<tr>..</tr>", "</table>"], and index 0 may be empty.
		Array<String> rows = new Array<String>();
		int pos = 0;
		int from;
		while ((from = table.indexOf("<tr", pos)) != -1)
		{
			// Add text between rows.
			rows.push(Std.substr(table, pos, from - pos));
			int end = table.indexOf("</tr>", from);
			if (end == -1)
			{
				// We do not recognise the table.
				rows.$(rows.length() - 1, rows.$(rows.length() - 1) + Std.substr(table, from));
				pos = table.length();
			}
			else
			{
				pos = end + "</tr>".length();
				rows.push(Std.substr(table, from, pos - from));
			}
		}
		// The source ends with "</table>" after the last complete row, so this trailing gap is
		// present. reconstructHorizontalExpand reads it at index 2 * rowCount.
		if (pos < table.length())
			rows.push(Std.substr(table, pos));
		return rows;
	}

	/**
	 * Finds the starting tag of a cell.
	 * 
	 * @return the position of the starting tag of a cell '<td ' or '<td>' or '<th ' or '<th>'.
	 */
	private int tdStartPosition(String row, int from)
	{
		int pos = -1;
		String[] tags = new String[] { "<td ", "<td>", "<th ", "<th>" };
		for (int i = 0; i < tags.length; i++)
		{
			int next = row.indexOf(tags[i], from);
			// This reads as (found and earlier) or nothing found yet, so the earliest of the four
			// tags is kept. Requiring a space or ">" after "<td"/"<th" keeps "<thead" from
			// counting as a cell.
			if (next != -1 && next < pos || pos == -1)
				pos = next;
		}
		return pos;
	}

	/**
	 * Finds the end tag of a cell.
	 */
	private int tdEndPosition(String row, int from)
	{
		int pos1 = row.indexOf("</td>", from);
		int pos2 = row.indexOf("</th>", from);
		return pos2 == -1 ? pos1 : pos1 == -1 ? pos2 : IntegerTools.min(pos1, pos2);
	}

	private String[] rowBounds(String row)
	{
		String[] result = new String[2];
		result[0] = Std.substr(row, 0, tdStartPosition(row, 0));
		result[1] = Std.substr(row,
				IntegerTools.max(row.lastIndexOf("</td>"), row.lastIndexOf("</th>")) + "</th>".length());
		return result;
	}

	/**
	 * Extracts the cells of the table. It assumes that the array with the rows contains rows (odd array indices) separated by anything that is not a row before, after and in between them (even array indices).
	 * 
	 * @return the extracted cells in a 2D array.
	 */
	private Array<Array<String>> parseTableCells(Array<String> rows)
	{
		Array<Array<String>> allCells = new Array<Array<String>>();

		int pos;
		for (int i = 1; i < rows.length(); i += 2)
		{
			Array<String> cells = new Array<String>();
			String row = rows.$(i);
			pos = 0; // Row-specific pos.
			int from;
			while ((from = tdStartPosition(row, pos)) != -1)
			{
				// The end moves 5 characters past the closing cell tag. A cell that is never
				// closed runs to the end of the row.
				pos = tdEndPosition(row, from);
				if (pos == -1)
					pos = row.length();
				else
					pos += 5;
				cells.push(Std.substr(row, from, pos - from));
			}
			allCells.push(cells);
		}
		return allCells;
	}

	/**
	 * Tell us if a subgrid of the given dimensions starting at position i,j is empty or not.
	 */
	private boolean isSubgridEmpty(Array<Array<String>> cells, int i, int j, int h, int w)
	{
		// We first check the bounds of the subgrid.
		if (i + h > cells.length())
			return false;
		for (int k = i; k < i + h; k++)
		{
			if (j + w > cells.$(k).length())
				return false;
			// The top-left cell holds the variable itself, so it is exempt. A subgrid that runs
			// past the last row or a short row fails.
			for (int l = j; l < j + w; l++)
				// Every cell but the top-left one must be empty.
				if ((k != i || l != j) && !isEmptyCell(cells.$(k).$(l)))
					return false;
		}
		return true;
	}

	// Tells us if the cell is empty. A cell is empty if it contains only whitespace or nbsp.
	private boolean isEmptyCell(String cell)
	{
		// Both the entity and the U+00A0 character are removed, whichever form the cell uses.
		return StringTools.trim(
				StringTools.replace(StringTools.replace(WXmlUtils.htmlUnescape(stripTags(cell)), "&nbsp;", ""),
						Utf8.uchr('\u00A0'), "")).equals("");
	}

	/**
	 * Expand the two-dimensional subgrid that is in position i,j of the cells structure.
	 */
	private void expandOnEmptySubgrid(Array<Array<String>> cells, int i, int j, Array<Array<String>> subgrid)
	{
		for (int k = 0; k < subgrid.length(); k++)
			for (int l = 0; l < subgrid.$(k).length(); l++)
			{
				String cell = cells.$(i + k).$(j + l);
				// This keeps the cell's opening tag (up to the first ">") and its closing tag
				// (from the last "<"). For example, "<td class=\"a\">#v</td>" with value "5"
				// becomes "<td class=\"a\">5</td>".
				String newfirst = Std.substr(cell, 0, cell.indexOf(">") + 1);
				String newlast = Std.substr(cell, cell.lastIndexOf("<"));
				cells.$(i + k).$(j + l, newfirst + subgrid.$(k).$(l) + newlast);
			}
	}

	private Array<Array<String>> transposeColumn(Array<String> column)
	{
		Array<Array<String>> result = new Array<Array<String>>();
		for (int i = 0; i < column.length(); i++)
		{
			Array<String> row = new Array<String>();
			row.push(column.$(i));
			result.push(row);
		}
		return result;
	}

	/**
	 * It tries to expand all expandable cells in the table from top-left to bottom-right without laying more cells (in the sense that the number of rows and columns will stay the same).
	 * 
	 * @return the new table if there have been changes or null otherwise.
	 */
	private String expandNoGrow(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		boolean dochange = false;

		for (int i = 0; i < cells.length(); i++)
		{
			for (int j = 0; j < cells.$(i).length(); j++)
			{
				String cell = cells.$(i).$(j);
				// 2D is tried before 1D, and a 1D list is tried as a row before a column. Cells
				// are rewritten in place, so later cells see already expanded values.
				if (isCellExpandable2d(cell, variables))
				{
					Array<Array<String>> subgrid = parseTabularVariable2d(
							Std.substr(StringTools.trim(stripTags(cell)), 1), variables);
					// The subgrid has at least one row, because the list splitters always push a
					// last element.
					if (isSubgridEmpty(cells, i, j, subgrid.length(), subgrid.$(0).length()))
					{
						expandOnEmptySubgrid(cells, i, j, subgrid);
						dochange = true;
					}
				}
				else if (isCellExpandable(cell, variables))
				{
					Array<String> tabularCell = parseTabularVariable(Std.substr(StringTools.trim(stripTags(cell)), 1), variables);
					if (isSubgridEmpty(cells, i, j, 1, tabularCell.length()))
					{
						Array<Array<String>> subgrid = new Array<Array<String>>();
						subgrid.push(tabularCell);
						expandOnEmptySubgrid(cells, i, j, subgrid);
						dochange = true;
					}
					else if (isSubgridEmpty(cells, i, j, tabularCell.length(), 1))
					{
						Array<Array<String>> subgrid = transposeColumn(tabularCell);
						expandOnEmptySubgrid(cells, i, j, subgrid);
						dochange = true;
					}
				}
			}
		}
		// null tells the caller to try the strategies that add rows or columns.
		return (dochange ? reconstructHorizontalExpand(rows, cells) : null);
	}

	/**
	 * Tries to do a vertical expansion of a table where one of the cells has a two-dimensional variable..
	 */
	private String expandVertical2d(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		for (int i = 0; i < cells.length(); i++)
		{
			Array<String> row = cells.$(i);

			// Check if the row can be expanded in vertical with 2D subvariables.
			// Check that all cells contain a 2D tabular variable whose first row fits in the row.
			boolean canExpand = true;
			int j = 0;
			int height = -1;
			while (canExpand && j < row.length())
			{
				String cell = row.$(j);
				if (isCellExpandable2d(cell, variables))
				{
					Array<Array<String>> subvariable = parseTabularVariable2d(Std.substr(
							StringTools.trim(stripTags(cell)), 1), variables);
					// The row grows to the height of the tallest variable. j jumps by each
					// variable's width, so the cells it covers must be empty.
					if (subvariable.length() > height)
						height = subvariable.length();
					if (isSubgridEmpty(cells, i, j, 1, subvariable.$(0).length()))
						j += subvariable.$(0).length();
					else
						canExpand = false;
				}
				else
					canExpand = false;
			}
			// Only the first row whose cells are all covered is expanded; j > 0 excludes rows
			// without cells.
			if (canExpand && j > 0)
			{
				// We will synchronize changes in all the cells of the row and give them all the
				// trimmed models.
				// The trimmed models have the same HTML tag for each column.
				String[] prefix = new String[row.length()];
				String[] postfix = new String[row.length()];
				// The texts of every cell after the expansion.
				String[][] text = new String[height][];
				for (int k = 0; k < height; k++)
					text[k] = new String[row.length()];

				for (j = 0; j < row.length();)
				{
					String cell;
					String trimmed;
					int a;
					{
						cell = getModel(cells.$(i).$(j));
						trimmed = StringTools.trim(stripTags(cell));
						a = cell.indexOf(trimmed);
					}
					prefix[j] = Std.substr(cell, 0, a);
					postfix[j] = Std.substr(cell, a + trimmed.length());
					Array<Array<String>> subvariable = parseTabularVariable2d(Std.substr(trimmed, 1), variables);
					for (int l = 0; l < subvariable.$(0).length(); l++)
					{
						// Covered columns reuse the variable cell's wrapping. For example,
						// [[1,2],[3,4]] in the first of two cells gives rows "1 2" and "3 4".
						prefix[j + l] = prefix[j];
						postfix[j + l] = postfix[j];
						for (int m = 0; m < subvariable.length(); m++)
							text[m][j + l] = subvariable.$(m).$(l);
					}
					j += subvariable.$(0).length();
				}

				// Reconstruct the table HTML code.
				String[] bounds = rowBounds(rows.$(2 * i + 1));
				StringBuf buf = new StringBuf();
				for (int k = 0; k < height; k++)
				{
					buf.add(bounds[0]);
					for (int l = 0; l < row.length(); l++)
					{
						buf.add(prefix[l]);
						if (text[k][l] != null)
							buf.add(text[k][l]);
						buf.add(postfix[l]);
					}
					buf.add(bounds[1]);
				}
				// Commit the changes to the table.
				rows.$(2 * i + 1, buf.toString());

				return rows.join("");
			}
		}
		return null;
	}

	/**
	 * Tries to do an horizontal expansion on a 2D variable.
	 */
	private String expandHorizontal2d(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		// If there are no column no 2d expansion can be done.
		// Otherwise, check if any column has all its cells with 2d variables that expand correctly.
		boolean done = (cells.length() == 0);
		for (int j = 0; !done; j++)
		{
			boolean canExpand = true;
			int i = 0;
			// This scans column j top to bottom. A row lacking column j ends the whole search.
			while (i < cells.length() && canExpand && !done)
			{
				canExpand = false;
				if (j < cells.$(i).length())
				{
					String cell = cells.$(i).$(j);
					canExpand = isCellExpandable2d(cell, variables);
					if (canExpand)
					{
						Array<Array<String>> subvariable = parseTabularVariable2d(
								Std.substr(StringTools.trim(stripTags(cell)), 1), variables);
						// Each variable needs empty cells below it in this column for its full
						// height; i then skips those rows.
						canExpand = isSubgridEmpty(cells, i, j, subvariable.length(), 1);
						i += subvariable.length();
					}
				}
				else
					done = true;
				canExpand = canExpand && !done;
			}
			if (canExpand && !done)
			{
				// We will expand the column.
				for (i = 0; i < cells.length();)
				{
					String cell = cells.$(i).$(j);
					Array<Array<String>> subvariable = parseTabularVariable2d(Std.substr(StringTools.trim(stripTags(cell)), 1), variables);
					for (int k = 0; k < subvariable.length(); k++)
					{
						// Row i + k gets one cell per element of variable row k, so that row
						// widens.
						String newcell = joinTds(getModel(cell), subvariable.$(k));
						cells.$(i + k).$(j, newcell);
					}
					i += subvariable.length();
				}
				return reconstructHorizontalExpand(rows, cells);
			}
		}
		return null;
	}

	/**
	 * Tries to expand a table that contains only expandable cells that are either unidimensional or bidimensional.
	 */
	private String expandBoth(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		boolean canExpand = true;
		// For each cell, we will store here the tabular values found, as a 2D array.
		Array<Array<Array<Array<String>>>> tabulars = new Array<Array<Array<Array<String>>>>();
		// Explore rows from top to bottom.
		int i = 0;
		while (canExpand && i < cells.length())
		{
			// The dimension of the 2d variables in that row.
			int dim = -1;
			// The current row.
			Array<String> row = cells.$(i);

			tabulars.push(new Array<Array<Array<String>>>());
			// tabulars.$(i) will be an array with an array of tabulars (two dimensional lists or unidimensional
			// lists) for each cell in row i.
			// Explore columns from left to right.
			int j = 0;
			while (canExpand && j < row.length())
			{
				String cell = row.$(j);
				// Test whether the cell contains a 2d tabular variable.
				if (isCellExpandable2d(cell, variables))
				{
					Array<Array<String>> var = parseTabularVariable2d(
							Std.substr(StringTools.trim(stripTags(cell)), 1), variables);
					tabulars.$(i).push(var);
					// Every tabular in a row must have dim rows, so each output row k finds an
					// entry in every cell.
					if (dim == -1)
						dim = var.length();
					else if (dim != var.length())
						canExpand = false;
				}
				// Else test whether it contains a 1d tabular variable.
				else if (isCellExpandable(cell, variables))
				{
					Array<String> var = parseTabularVariable(Std.substr(
							StringTools.trim(stripTags(cell)), 1), variables);
					if (dim == -1)
					{
						// If the row has only one cell, the 1d variable is expanded horizontally.
						// Otherwise, it is expanded vertically.
						dim = (row.length() == 1 ? 1 : var.length());
					}
					if (dim == 1)
					{
						Array<Array<String>> wrap = new Array<Array<String>>();
						wrap.push(var);
						tabulars.$(i).push(wrap);
					}
					else if (dim == var.length())
					{
						Array<Array<String>> subtabular = transposeColumn(var);
						tabulars.$(i).push(subtabular);
					}
					else
						canExpand = false;
				}
				else
					canExpand = false;
				j++;
			}
			// A row without cells cannot be expanded.
			canExpand = canExpand && j > 0;
			// Increase i, stop if couldn't expand
			i++;
		}

		// i <= 0 means the table has no rows.
		if (!canExpand || i <= 0)
			return null;

		for (i = 0; i < cells.length(); i++)
		{
			String[] bounds = rowBounds(rows.$(2 * i + 1));
			StringBuf buf = new StringBuf();
			Array<Array<String>> first = tabulars.$(i).$(0);
			for (int k = 0; k < first.length(); k++)
			{
				// Add the start of the tag cell.
				buf.add(bounds[0]);
				// Add data of the row.
				for (int j_1 = 0; j_1 < cells.$(i).length(); j_1++)
				{
					// getModel drops the math wrapper, because each value carries its own math
					// tag.
					buf.add(joinTds(getModel(cells.$(i).$(j_1)), tabulars.$(i).$(j_1).$(k)));
				}
				buf.add(bounds[1]);
			}
			// Commit the row to the table.
			rows.$(2 * i + 1, buf.toString());
		}
		return rows.join("");
	}

	/**
	 * Tries to do a two-dimensional expansion of the future table.
	 */
	private String expand2d(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		// The order is vertical 2D, then horizontal 2D, then mixed.
		String newtable = expandVertical2d(rows, cells, variables);
		if (newtable == null)
		{
			newtable = expandHorizontal2d(rows, cells, variables);
			if (newtable == null)
			{
				newtable = expandBoth(rows, cells, variables);
			}
		}
		return newtable;
	}

	/**
	 * It assumes that the html tables with the rows are correct, that all the rows have the same number of columns. It does an horizontal expansion of the table based
	 * on tabular variables in the cells. It reconstructs the table in a string using the reconstructHorizontalExpand method.
	 * 
	 * @param rows the table separated by rows. Odd rows will has start and end tr tags, and the even rows will have things in between those rows.
	 */
	private String expandHorizontal(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		boolean canExpand;
		boolean done = false;
		for (int j = 0; !done; j++)
		{
			canExpand = true;
			int i = 0;
			while (i < cells.length() && canExpand && !done)
			{
				canExpand = false;
				if (j < cells.$(i).length())
				{
					String cell = cells.$(i).$(j);
					canExpand = isCellExpandable(cell, variables);
				}
				else
					done = true;
				canExpand = canExpand && !done;
				i++;
			}
			// i == 0 means the table has no rows, so there is nothing to expand.
			done = done || i == 0;
			if (canExpand && !done)
			{
				// We will expand the column.
				for (i = 0; i < cells.length(); i++)
				{
					// Each row's cell in column j becomes one cell per list element. For example,
					// "<td>#a</td>" with [1,2] gives "<td>1</td><td>2</td>".
					String model = getModel(cells.$(i).$(j));
					String newcell = joinTds(
							model,
							parseTabularVariable(Std.substr(StringTools.trim(stripTags(model)), 1),
									variables));
					cells.$(i).$(j, newcell);
				}
				return reconstructHorizontalExpand(rows, cells);
			}
		}
		return null;
	}

	/**
	 * We choose a cell model. In general, the model is the cell. But, if the cell contains MathML we need to filter the math tags around the text (prefix and postfix) from it.
	 */
	private String getModel(String cell)
	{
		if (cell.indexOf("<math") == -1)
			return cell;
		String middle = StringTools.trim(stripTags(cell));
		int a = cell.indexOf(middle);
		String prefix = Std.substr(cell, 0, a);
		String postfix = Std.substr(cell, a + middle.length());
		int k;
		// This removes the <math ...> opening from the prefix and everything through "</math>" (7
		// characters) from the postfix. What remains is the cell tags around the bare text.
		if ((k = prefix.indexOf("<math")) != -1)
			prefix = Std.substr(prefix, 0, k);
		if ((k = postfix.indexOf("</math>")) != -1)
			postfix = Std.substr(postfix, k + 7);
		return prefix + middle + postfix;
	}

	/**
	 * Adds contents inside each td.
	 * 
	 * @param model
	 *            the cell.
	 * @param adds
	 *            the contents to be added inside each td.
	 */
	private String joinTds(String model, Array<String> adds)
	{
		// prefix and postfix are split around the first occurrence of the visible text.
		String trimmed = StringTools.trim(stripTags(model));
		int a = model.indexOf(trimmed);
		String prefix = Std.substr(model, 0, a);
		String postfix = Std.substr(model, a + trimmed.length());
		StringBuf buf = new StringBuf();
		for (int i = 0; i < adds.length(); i++)
		{
			buf.add(prefix);
			buf.add(adds.$(i));
			buf.add(postfix);
		}
		return buf.toString();
	}

	/**
	 * Reconstructs a table after the modifications in the cells.
	 */
	private String reconstructHorizontalExpand(Array<String> rows, Array<Array<String>> cells)
	{
		StringBuf buf = new StringBuf();
		for (int i = 0; i < cells.length(); i++)
		{
			buf.add(rows.$(2 * i));
			String bounds[] = rowBounds(rows.$(2 * i + 1));
			buf.add(bounds[0]); // Add the start of the tag cell.
			for (int j = 0; j < cells.$(i).length(); j++)
				buf.add(cells.$(i).$(j));
			buf.add(bounds[1]);
		}
		buf.add(rows.$(2 * cells.length()));
		return buf.toString();
	}

	/**
	 * Tries to do a vertical expansion of a table where each cell has a tabular variable.
	 */
	private String expandVertical(Array<String> rows, Array<Array<String>> cells, Hash<Hash<String>> variables)
	{
		for (int i = 0; i < cells.length(); i++)
		{
			boolean canExpand = true;
			int j = 0;
			// Check if the row can be expandable in vertical.
			while (canExpand && j < cells.$(i).length())
			{
				String cell = cells.$(i).$(j);
				canExpand = isCellExpandable(cell, variables);
				j++;
			}
			if (canExpand && j > 0)
			{
				// We will synchronize changes in all the cells of the row and give them all the
				// trimmed models.
				// The trimmed models have the same HTML tag for each column.
				String[] prefix = new String[cells.$(i).length()];
				String[] postfix = new String[cells.$(i).length()];
				// The unidimensional variables.
				Array<Array<String>> var = new Array<Array<String>>();
				int dim = -1;

				for (j = 0; j < cells.$(i).length(); j++)
				{
					String model = getModel(cells.$(i).$(j));
					String trimmed = StringTools.trim(stripTags(model));
					int a = model.indexOf(trimmed);
					prefix[j] = Std.substr(model, 0, a);
					postfix[j] = Std.substr(model, a + trimmed.length());
					Array<String> values = parseTabularVariable(Std.substr(trimmed, 1), variables);
					var.push(values);
					if (values.length() > dim)
						dim = values.length();
				}
				// Reconstruct the table HTML code.
				String[] bounds = rowBounds(rows.$(2 * i + 1));
				StringBuf buf = new StringBuf();
				// dim is the length of the longest list, and shorter lists leave their cell empty
				// in later rows. For example, [1,2,3] and [a,b] give three rows, the last with an
				// empty second cell.
				for (int k = 0; k < dim; k++)
				{
					buf.add(bounds[0]); // Add the start of the tag cell.
					for (j = 0; j < prefix.length; j++)
					{
						buf.add(prefix[j]);
						if (k < var.$(j).length())
							buf.add(var.$(j).$(k));
						buf.add(postfix[j]);
					}
					buf.add(bounds[1]);
				}
				// Commit the changes to the table.
				rows.$(2 * i + 1, buf.toString());

				return rows.join("");
			}
		}
		return null;
	}

	private String setClass(String tag, String cls)
	{
		// Only the first tag is touched, and an existing class attribute is left unchanged.
		int p = tag.indexOf(">");
		if (p != -1)
		{
			String tag1 = Std.substr(tag, 0, p + 1);
			EReg ereg = new EReg("<\\w+[^>]*\\s+class\\s*=\\s*\"[^\"]*\"[^>]*>", "g");
			if (!ereg.match(tag1))
			{
				tag1 = Std.substr(tag1, 0, p) + " class=\"" + cls + "\">";
				tag = tag1 + Std.substr(tag, p + 1);
			}
		}
		return tag;
	}

	/**
	 * Tests if an html cell is expandable in two dimensions.
	 */
	private boolean isCellExpandable2d(String cell, Hash<Hash<String>> variables)
	{
		return isCellExpandableImpl(cell, variables, true);
	}

	/**
	 * Tests if an html cell is expandable.
	 */
	private boolean isCellExpandable(String cell, Hash<Hash<String>> variables)
	{
		return isCellExpandableImpl(cell, variables, false);
	}

	/**
	 * Tests if an html cell is expandable.
	 * 
	 * @param variables
	 *            the table of values of the table variables.
	 */
	private boolean isCellExpandableImpl(String cell, Hash<Hash<String>> variables, boolean twoD)
	{
		// If there are input tags, the cell cannot be expanded.
		if (cell.indexOf("<input") != -1)
			return false;

		// Every math element in the cell must contain only tokens.
		HTMLTools htmlTools = new HTMLTools();

		int p = 0;
		int q = 0;
		while ((p = cell.indexOf("<math", q)) != -1)
		{
			q = cell.indexOf("</math>", p) + 7;
			if (!htmlTools.isTokensMathML(Std.substr(cell, p, q - p)))
				return false;
		}

		// Get the visible text of the cell.
		String middle = StringTools.trim(stripTags(cell));
		if (StringTools.startsWith(middle, "#"))
		{
			String vName = Std.substr(middle, 1);
			// Check if there is a variable with the same name than this string.
			if (cell.indexOf("#" + vName) != -1)
			{
				// Now check if the value is a list or not.
				Hash<String> hashmathml = variables.get("mathml");
				// MathML values are checked before text values, so a name defined in both resolves
				// to MathML.
				if (hashmathml != null
						&& hashmathml.exists(vName)
						&& (twoD && isTabularMathMLVariable2d(hashmathml.get(vName))
								|| !twoD && isTabularMathMLVariable(hashmathml.get(vName))))
					return true;
				Hash<String> hashtext = variables.get("text");
				if (hashtext != null
						&& hashtext.exists(vName)
						&& (twoD && isTabularTextVariable2d(hashtext.get(vName))
								|| !twoD && isTabularTextVariable(hashtext.get(vName))))
					return true;
			}
		}
		return false;
	}

	/**
	 * Initialize the EReg objects to catch tabular variables.
	 */
	private void initTabularERegs()
	{
		// Both regex sets are built together on first use, keyed on textlist.
		if (textlist == null)
		{
			initTextTabularERegs();
			initMathMLTabularERegs();
		}
	}

	/**
	 * Creates the EReg expressions for the text tabular variables.
	 */
	private void initTextTabularERegs()
	{
		// The separator is escaped with a backslash, so it is expected to be one character.
		String sep = "\\" + separator;
		String left = "[\\[\\{]";
		String right = "[\\}\\]]";
		String noleft = "[^\\[\\{\\}\\]" + sep + "]";

		// Example with separator ",": "[1,2,3]" fits list, and "{[1,2],[3,4]}" fits list2d.
		// Elements cannot contain brackets or the separator.
		String list = left + "(" + noleft + "*" + sep + ")*" + noleft + "*" + right;
		String list2d = left + "(" + list + sep + ")*" + list + right;

		textlist = new EReg(list, "g");
		textlist2d = new EReg(list2d, "g");
	}

	/**
	 * Creates the EReg expressions for the MathML tabular variables.
	 */
	private void initMathMLTabularERegs()
	{
		String begin = "(<math[^>]*>)?(<mrow[^>]*>)?";
		String end = "(</mrow>)?(</math>)?";

		// The mfenced must carry two open/close attributes. Elements are separated by an <mo>
		// holding the separator.
		String left = "<mfenced(\\s+open\\s*=\\s*\"[\\[\\{]\"|\\s+close\\s*=\\s*\"[\\]\\}]\"){2}\\s*><mrow>";
		String right = "</mrow></mfenced>";

		String fencedSep = "<mo>\\" + separator + "</mo>";
		String fencedNoSep = "[^\\" + separator + "]*";

		String fenced1D = left + "(" + fencedNoSep + fencedSep + ")*" + fencedNoSep + right;
		String fenced2D = left + "(" + fenced1D + fencedSep + ")*" + fenced1D + right;

		mathmllist = new EReg(begin + fenced1D + end, "m");
		mathmllist2d = new EReg(begin + fenced2D + end, "m");

		// 2D List with mtable.
		String tableBegin = "<mfenced><mtable>";
		String tableEnd = "</mtable></mfenced>";

		String mathmlrowcells = "<mtr>" + "(" + "<mtd>.*?</mtd>" + ")" + "+" + "</mtr>";
		String tabular = tableBegin + "(" + mathmlrowcells + ")" + "+" + tableEnd;

		mathmlmatrix = new EReg(begin + tabular + end, "g");
	}

	/**
	 * Returns TRUE if the given value of the variable is a 1D list in MathML.
	 */
	private boolean isTabularMathMLVariable(String definitionMathML)
	{
		initTabularERegs();
		return mathmllist.match(definitionMathML);
	}

	/**
	 * Returns TRUE if the given value of the variable is a 1D list in text.
	 */
	private boolean isTabularTextVariable(String definitionText)
	{
		initTabularERegs();
		return textlist.match(definitionText);
	}

	/**
	 * Returns TRUE if the given value of the variable is a 2D list in Text.
	 */
	private boolean isTabularTextVariable2d(String definitionText)
	{
		initTabularERegs();
		return textlist2d.match(definitionText);
	}

	/**
	 * Returns TRUE if the given value of the variable is a 2D list in MathML. MathML matrix counts also.
	 */
	private boolean isTabularMathMLVariable2d(String definitionMathML)
	{
		initTabularERegs();
		return mathmllist2d.match(definitionMathML) || mathmlmatrix.match(definitionMathML);
	}

	/**
	 * Returns a parsed tabular variable of 2 dimensions from the hashmap of variables.
	 * 
	 * @param varName
	 *            the name of the variable.
	 * @return an array of an array of strings or NULL if the variable is not found.
	 */
	private Array<Array<String>> parseTabularVariable2d(String varName, Hash<Hash<String>> variables)
	{
		String value;
		Hash<String> hash;
		if ((hash = variables.get("mathml")) != null && hash.exists(varName))
		{
			// A value containing mtable is parsed as a matrix. Otherwise the outer list is split
			// and each element is split again.
			if ((value = hash.get(varName)).indexOf("<mtable") != -1)
			{
				return parseMathMLMatrix(value);
			}
			else
			{
				Array<Array<String>> result = new Array<Array<String>>();
				Array<String> row = parseTabularVariableMathML(value);
				for (int i = 0; i < row.length(); i++)
					result.push(parseTabularVariableMathML(row.$(i)));
				return result;
			}
		}
		else if ((hash = variables.get("text")) != null && hash.exists(varName))
		{
			Array<Array<String>> result = new Array<Array<String>>();
			Array<String> row = parseTabularVariableText(hash.get(varName));
			for (int i = 0; i < row.length(); i++)
				result.push(parseTabularVariableText(row.$(i)));
			return result;
		}
		return null;
	}

	/**
	 * Tabularize a MathML matrix variable in the array-of-arrays format from top-left to bottom-right.
	 * 
	 * @param value
	 *            the MathML matrix with the variable values.
	 * @return the value of the variable in the cells.
	 */
	private Array<Array<String>> parseMathMLMatrix(String value)
	{
		Array<Array<String>> var = new Array<Array<String>>();
		int p = 0;
		int p0 = 0;
		while ((p = value.indexOf("<mtr", p0)) != -1)
		{
			// Extracts the part of the current row.
			int q = value.indexOf(">", p) + 1;
			// p0 ends at "</mtr>", so the next row search starts after this row.
			p0 = value.indexOf("</mtr>", q);
			String extracted = Std.substr(value, q, p0 - q);
			// Find the table cells of that row from left to right.
			Array<String> data = new Array<String>();
			int p00 = 0;
			while ((p = extracted.indexOf("<mtd", p00)) != -1)
			{
				q = extracted.indexOf(">", p) + 1;
				p00 = extracted.indexOf("</mtd>", q);
				// Each entry is wrapped so it renders as standalone math.
				data.push(HTMLTools.addMathTag(Std.substr(extracted, q, p00 - q)));
			}
			var.push(data);
		}
		return var;
	}

	/*
	 * Returns a parsed tabular variable from the hashmap of variables. @param variables the table of values for variables. @param varName
	 * the name of the variable. @return an array of strings with the variable values or NULL if the variable is not found.
	 */
	private Array<String> parseTabularVariable(String varName, Hash<Hash<String>> variables)
	{
		Hash<String> hash;
		if ((hash = variables.get("mathml")) != null && hash.exists(varName))
			return parseTabularVariableMathML(hash.get(varName));
		else if ((hash = variables.get("text")) != null && hash.exists(varName))
			return parseTabularVariableText(hash.get(varName));
		return null;
	}

	/**
	 * Parse a variable that is a text format list.
	 * 
	 * @param definition
	 *            the text format list definition.
	 * @return the variable parsed in the array of values.
	 */
	private Array<String> parseTabularVariableText(String definition)
	{
		Array<String> var = new Array<String>();

		// Remove the braces ([, {, }, ]) of the first and last characters.
		definition = Std.substr(definition, 1, definition.length() - 2);

		// A null separator falls back to ",".
		int separatorCharCode = (separator != null ? Std.charCodeAt(separator, 0) : Std.charCodeAt(",", 0));

		// Traverse the string to process the parts.
		StringBuf buf = new StringBuf();

		int opening = 0;
		int braceA = Std.charCodeAt("{", 0);
		int braceB = Std.charCodeAt("[", 0);
		int braceC = Std.charCodeAt("(", 0);
		int braceD = Std.charCodeAt("}", 0);
		int braceE = Std.charCodeAt("]", 0);
		int braceF = Std.charCodeAt(")", 0);

		for (int i = 0; i < definition.length(); i++)
		{
			int a = Std.charCodeAt(definition, i);
			// Splitting happens only at depth 0 over (), [] and {}. "[1,(2,3),4]" gives "1",
			// "(2,3)", "4", and "[]" gives one empty element.
			if (a == separatorCharCode && opening == 0)
			{
				var.push(buf.toString());
				buf = new StringBuf();
			}
			else
			{
				buf.addChar(a);
				if (a == braceA || a == braceB || a == braceC)
					opening++;
				else if (a == braceD || a == braceE || a == braceF)
					opening--;
			}
		}

		// Add last element.
		var.push(buf.toString());

		return var;
	}

	/**
	 * Parses a MathML tabular variable.
	 */
	private Array<String> parseTabularVariableMathML(String definition)
	{
		Array<String> var = new Array<String>();

		// Remove the wrapping tags one by one to get only the list contents.
		definition = removeRootTag(removeRootTag(removeRootTag(removeRootTag(definition, "math"), "mrow"), "mfenced"), "mrow");

		// We will traverse the string looking for tags.
		// Level is: the level of the brackets of the list. It increases when they open and decreases when they close.
		// from is the beginning of the current element in the list. Once the separator is found, from is updated.
		// to is the position of the current tag.
		int level = 0;
		int from = 0;
		int to = 0;
		while ((to = definition.indexOf("<", to)) != -1)
		{
			boolean closingTag = false;
			int next = definition.indexOf(">", to);
			String str;
			// For a closing tag, to moves past the "/", so str below holds the bare tag name.
			if (Std.charCodeAt(definition, to + 1) == Std.charCodeAt("/", 0))
			{
				closingTag = true;
				to++;
			}
			str = Std.substr(definition, to + 1, next - to - 1);
			if (!closingTag)
			{
				int pattern = str.indexOf(" ");
				if (pattern != -1)
					str = Std.substr(str, 0, pattern);
				if (str.equals("mo") && !closingTag)
				{
					String mathml = Std.substr(definition, next + 1, 1);
					if (mathml.equals("{") || mathml.equals("[") || mathml.equals("("))
						level++;
					else if (mathml.equals("}") || mathml.equals("]") || mathml.equals(")"))
						level--;
					else if (mathml.equals(separator))
					{
						if (level == 0)
						{
							// Push the current element to the list.
							var.push(HTMLTools.addMathTag(Std.substr(definition, from, to - from)));
							// This skips the rest of the separator operator: ">" plus one
							// separator character plus "</mo>" is 7 characters. It therefore
							// assumes a one-character separator.
							from = next + 7;
						}
					}
				}
			}
			// level counts nested mfenced elements and bracket operators. Only a separator at
			// level 0 splits top-level elements.
			if (str.equals("mfenced"))
				level = closingTag ? level - 1 : level + 1;
			to = next;
		}
		// Add last element.
		var.push(HTMLTools.addMathTag(Std.substr(definition, from)));
		return var;
	}

	private String removeRootTag(String mathml, String tag)
	{
		if (StringTools.startsWith(mathml, "<" + tag) && StringTools.endsWith(mathml, "</" + tag + ">"))
		{
			String str = Std.substr(mathml, mathml.indexOf(">") + 1);
			// tag.length() + 3 is the length of "</tag>".
			return Std.substr(str, 0, str.length() - (tag.length() + 3));
		}
		else
		{
			return mathml;
		}
	}

	/**
	 * Remove tags from an html parse.
	 */
	private static String stripTags(String src)
	{
		// This removes everything between "<" and the next ">".
		return new EReg("<[^>]*>", "g").replace(src, "");
	}

}
