/*
 * Supplies the modal window that PopupTextField opens, with easy modal close disabled so that such
 * a close asks for confirmation first. The easy-close hook opens a confirm dialog instead of
 * closing. This window listens to that dialog: its accept action closes both the dialog and the
 * window, and its cancel action closes only the dialog. By default the dialog is built from
 * translation keys, and the static factories can instead supply one or assemble it from lists of
 * labels and actions.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.QuizzesContext;
import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.Dialog;
import com.braberex.util.ui.component.Window;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class PopupWindow extends Window implements ActionListener {

	public static final String POPUP_TEXT_FIELD_WARNING_TITLE = "popup_text_field_warning_title";
	public static final String POPUP_TEXT_FIELD_WARNING_MESSAGE = "popup_text_field_warning_message";
	public static final String POPUP_TEXT_FIELD_WARNING_ACCEPT_BUTTON_LABEL = "popup_text_field_warning_accept_button_label";
	public static final String POPUP_TEXT_FIELD_WARNING_CANCEL_BUTTON_LABEL = "popup_text_field_warning_cancel_button_label";
	/**
	 * The default dialog's buttons carry these ids, which actionPerformed matches, so a custom
	 * dialog's actions need the same ids to close anything.
	 */
	public static final String ACCEPT_EASY_MODAL_CLOSE_ACTION_ID = "acceptEasyModalClose";
	public static final String CANCEL_EASY_MODAL_CLOSE_ACTION_ID = "cancelEasyModalClose";


	protected Dialog confirmDialog;
	protected QuizzesContext quizzesContext;
	
	
	
	public PopupWindow(PopupTextField parent) {
		this.setModal(true);
		this.setParent(parent);
		this.setRelative(false);
		this.setEasyModalCloseEnabled(false);

		// quizzesContext must be set before createConfirmDialog runs, since that method translates
		// its texts through it.
		quizzesContext = QuizzesContext.getInstance();
		this.setConfirmDialog(createConfirmDialog());
	}
	
	
	public static PopupWindow newWithConfirmDialog (PopupTextField parent, Dialog confirmDialog) {
		// The constructor has already built and attached a default dialog, and setConfirmDialog
		// then swaps in the given one.
		PopupWindow w = new PopupWindow (parent);
		w.setConfirmDialog(confirmDialog);
		return w;
	}
	
	public static PopupWindow newWithCustomConfirmDialog (PopupTextField parent, String title, String message, Array<String> buttonLabels, Array<Action> buttonActions) {
		Dialog confirmDialog = new Dialog(); 
		confirmDialog.setTitle(title);
		confirmDialog.setMessageText(message);
		Iterator<String> labelIt = buttonLabels.iterator();
		Iterator<Action> actionIt = buttonActions.iterator();
		// Labels and actions are paired in order until either list runs out, so extra entries in
		// the longer list are dropped; for example, three labels and two actions give two buttons.
		// Only the first pair is passed true, as the accept button is in createConfirmDialog.
		boolean first = true;
		while (labelIt.hasNext() && actionIt.hasNext()) {
			confirmDialog.addPrimaryAction(labelIt.next(), actionIt.next(), first);
			first = false;
		}
		return newWithConfirmDialog(parent, confirmDialog);
	}
	
	
	protected Dialog createConfirmDialog() {
		Dialog confirmDialog = new Dialog();
		confirmDialog.setTitle(quizzesContext.t(POPUP_TEXT_FIELD_WARNING_TITLE));
		confirmDialog.setMessageText(quizzesContext.t(POPUP_TEXT_FIELD_WARNING_MESSAGE));
		Component acceptDialogButton = confirmDialog.addPrimaryAction(quizzesContext.t(POPUP_TEXT_FIELD_WARNING_ACCEPT_BUTTON_LABEL),
				new Action(ACCEPT_EASY_MODAL_CLOSE_ACTION_ID, null), true);
		acceptDialogButton.addClass("quizzesButton");
		Component cancelDialogButton = confirmDialog.addPrimaryAction(quizzesContext.t(POPUP_TEXT_FIELD_WARNING_CANCEL_BUTTON_LABEL),
				new Action(CANCEL_EASY_MODAL_CLOSE_ACTION_ID, null), false);
		cancelDialogButton.addClass("quizzesButton");
		return confirmDialog;
		
	}

	
	
	public void setConfirmDialog(Dialog confirmDialog) {
		// Stops listening to the old dialog before adopting the new one, so the old dialog's
		// actions no longer reach actionPerformed.
		if (this.confirmDialog != null) {
			this.confirmDialog.removeActionListener(this);
		}
		this.confirmDialog = confirmDialog;
		this.addComponent(this.confirmDialog);
		this.confirmDialog.addActionListener(this);
	}
	
	@Override
	protected void easyModalClose() {
		// Closes at once only when easy modal close has been enabled; with the constructor's
		// default, the confirm dialog opens instead.
		if (isEasyModalCloseEnabled()) {
			this.close();
		} else { //Shows a dialog to confirm/cancel the easy modal close action
			confirmDialog.open();
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent ev) {
		Action action = ev.getAction();
		String actionId = action.getId();
		if (actionId.equals(ACCEPT_EASY_MODAL_CLOSE_ACTION_ID)) {
			confirmDialog.close();
			this.close();
		} else if (actionId.equals(CANCEL_EASY_MODAL_CLOSE_ACTION_ID)) {
			confirmDialog.close();
		}
	}

}
