package com.braberex.util.ui.component;

public class MatrixButton extends Button {
	public static final String CLASS_MATRIX_BUTTON = "matrixButton";

	private int maxColumns;
	private int maxRows;

	private int selectedColumns;
	private int selectedRows;

	public MatrixButton(int maxRows, int maxColumns) {
		addClass(CLASS_MATRIX_BUTTON);
		this.maxColumns = maxColumns;
		this.maxRows = maxRows;
		// -1 in both counts means nothing is selected yet.
		this.selectedColumns = -1;
		this.selectedRows = -1;
	}

	/**
	 * The maximum number of columns to be highlighted
	 */
	public int getMaxColumns() {
		return maxColumns;
	}

	/**
	 * The maximum number of rows to be highlighted
	 */
	public int getMaxRows() {
		return maxRows;
	}

	/**
	 * The number of columns that are highlighted
	 */
	public int getSelectedColumns() {
		return selectedColumns;
	}

	/**
	 * The number of rows that are highlighted
	 */
	public int getSelectedRows() {
		return selectedRows;
	}

	/**
	 * Selects a matrix size.
	 * 
	 * @param rows
	 *            The selected amount of rows.
	 * @param cols
	 *            The selected amount of columns.
	 */
	public void select(int rows, int cols) {
		// Values are stored as given, with no check against maxRows or maxColumns.
		this.selectedColumns = cols;
		this.selectedRows = rows;
		changeState();
	}

}
