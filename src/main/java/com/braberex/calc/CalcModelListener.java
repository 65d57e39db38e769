/*
 * Callbacks a CalcModel hands to its listeners: requests to handle files, links, dialogs,
 * downloads and authorization, plus notices of changed content or interface language, a rebuilt
 * model, and cookie saves and removals.
 */
package com.braberex.calc;

import com.braberex.calc.dialog.DialogModel;
import com.braberex.graph.GraphModel;
import com.braberex.util.ui.component.Window;

public interface CalcModelListener {
	void newFileRequested(CalcModel model);
	void saveFileRequested(CalcModel model, String name, String path, boolean isCheckpoint);
	void openFileRequested(CalcModel model);
	void removeFileRequested(CalcModel model);
	void uploadFileRequested(CalcModel model);
	void openLinkRequested(CalcModel model, String uri);
	void openDialogRequested(CalcModel model, DialogModel dialogModel);
	void openToolkitDialogRequested(CalcModel model, Window dialog);
	void closeDialogRequested(CalcModel model, DialogModel dialogModel);
	void downloadRequested(CalcModel model, String format, String title, String path, String uri);
	/**
	 * Unlike the other callbacks, this one names its source as a GraphModel, not a CalcModel, and
	 * carries its data as a URI string.
	 */
	void plotterDownloadRequested(GraphModel model, String type, String dataURI);
	void authorizationRequested(CalcModel model);
	void contentChanged(CalcModel model);
	void interfaceLanguageChanged(CalcModel model, String language);
	void saveCookie(String key, String value);
	void removeCookie(String key);
	void calcModelRebuilt(CalcModel model);
}
