/*
 * Modal window that tracks opened dialogs in a stack: pushing opens the dialog and fires a
 * "dialogPushed" action event, while popping removes the top dialog, ends its loading and fires
 * "dialogPopped".
 */
package com.braberex.util.ui.component;

import com.braberex.util.type.Stack;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.GenericEvent;

public class DialogStack extends Window 
{
	public static final String CLASS_DIALOG_STACK = "dialogStack";

	private Stack<Dialog> dialogs;

	public DialogStack() 
	{
		super();

		setModal(true);

		addClass(CLASS_DIALOG_STACK);
		addClass(Dialog.CLASS_DIALOG);

		dialogs = new Stack<Dialog>();
	}

	public void pushDialog(Dialog dialog) {
		dialog.open();
		dialogs.push(dialog);
		
		fireEvent(GenericEvent.createActionEvent(this, new Action("dialogPushed", "dialogPushed")));
	}

	public void popDialog() {
		Action parameters = new Action("dialogPopped", "dialogPopped");
		// The top dialog is captured before the pop so that listeners receive the one being
		// removed.
		parameters.setParameter("dialog", dialogs.top());

		dialogs.top().removeFromParent();
		// Ending loading keeps a dialog popped during an async action from keeping its progress
		// bar shown and its children disabled.
		dialogs.top().endLoading();
		dialogs.pop();

		fireEvent(GenericEvent.createActionEvent(this, parameters));
	}

	public Dialog topDialog() {
		return dialogs.top();
	}

	public void clear() {
		while (!dialogs.empty()) {
			popDialog();
		}
		close();
	}

	public boolean empty() {
		return dialogs.empty();
	}
	@Override
	public void close()
	{
		if (!dialogs.empty()){
			dialogs.top().setVisible(false);
		}
		super.close();
	}
}
