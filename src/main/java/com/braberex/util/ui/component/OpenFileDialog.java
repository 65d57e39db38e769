package com.braberex.util.ui.component;

import com.braberex.std.Bytes;

/**
 * A dialog which prompts the user for a file of arbitrary content.
 * 
 */
public class OpenFileDialog extends Panel {
	/**
	 * The class refering to openFileDialog.
	 */
	public static final String CLASS_OPEN_FILE_DIALOG = "openFileDialog";

	private String acceptFilter;
	private Bytes fileContent;

	public OpenFileDialog(String acceptFilter) {
		addClass(CLASS_OPEN_FILE_DIALOG);
		// Starts hidden; showing the dialog is what asks the user for a file.
		this.setVisible(false);
		this.acceptFilter = acceptFilter;
		this.fileContent = null;
	}

	/**
	 * Returns the contents of the selected file.
	 */
	public Bytes getFileContent() {
		return fileContent;
	}

	/**
	 * Sets the contents of the file that has been opened by the dialog. This
	 * method should be called when the opening of the file was requested and
	 * once the user has selected the file.
	 * 
	 * @param content
	 *            file content
	 */
	public void setFileContent(Bytes content) {
		// To be called once the user has picked a file; changeState tells the rest of the program
		// the content is ready.
		this.fileContent = content;
		changeState();
	}

	/**
	 * Sets the string to filter filetypes. When the <code>OpenFileDialog</code>
	 * is shown, it must filter the filetypes according to this string.
	 * 
	 * @param acceptFilter
	 *            The filter to be set to the field.
	 */
	public void setAcceptFilter(String acceptFilter) {
		// Does not call changeState, so the filter should be set before the dialog is shown.
		this.acceptFilter = acceptFilter;
	}

	public String getAcceptFilter() {
		return acceptFilter;
	}

	/**
	 * Sets the visibility of the component. If true, the previous file content
	 * is cleared.
	 */
	public Component setVisible(boolean visible) {
		if (visible) {
			// Showing the dialog clears the old content first, so a non-null value always comes
			// from this showing.
			fileContent = null;
		}
		return super.setVisible(visible);
	}
}
