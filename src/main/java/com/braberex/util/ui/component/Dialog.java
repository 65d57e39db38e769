/*
 * Builds a modal dialog from a message, a slot of input controls, a footer of primary and
 * secondary buttons and a hidden progress bar. Each button carries a wrapper action that holds the
 * caller's action as "originalAction", plus an "async" marker for async buttons. The dialog is the
 * listener, so every click passes through actionPerformed. A single-use dialog runs one action per
 * opening: a sync action closes the dialog and then runs, while an async one shows the progress
 * bar and disables children until endLoading or cancelAsyncAction. Closing any other way fires the
 * last primary button, while Enter on the dialog fires the first.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.KeyEvent;

public class Dialog extends Window implements ActionListener
{
	public static final String CLASS_DIALOG = "dialog";
	public static final String CLASS_DIALOG_MESSAGE = "dialogMessage";
	public static final String CLASS_DIALOG_CONTROL = "dialogControl";
	public static final String CLASS_DIALOG_PRIMARY_BUTTONS = "dialogPrimaryButtons";
	public static final String CLASS_DIALOG_SECONDARY_BUTTONS = "dialogSecondaryButtons";

	/**
	 * These are the stacking thresholds: labels of 11 or more characters, or of 3 or more
	 * space-separated words.
	 */
	private static final int LONG_ACTION_TEXT_LENGTH_LIMIT = 11;
	private static final int LONG_ACTION_TEXT_WORDS_LIMIT = 3;

	private Label message;
	private FlowPanel controlSlot;
	private FlowPanel primarySlot;
	private FlowPanel secondarySlot;
	private ProgressBar progressBar;
	
	/**
	 * True only while actionPerformed closes the dialog, which tells close not to fire the last
	 * primary button as well.
	 */
	private boolean closingWithoutAction;
	private Hash<Component> controls;
	/**
	 * Set by the first handled action and cleared by open and cancelAsyncAction. While singleUse
	 * is true, it blocks further actions.
	 */
	private boolean consumed;
	private boolean singleUse;

	public static Dialog newAcknowledgementDialog(String title, String message, String okText, Action okAction)
	{
		Dialog result;
		
		result = new Dialog();
		result.setTitle(title);
		result.setMessageText(message);
		result.addPrimaryAction(okText, okAction, false);

		return result;
	}

	public static Dialog newConfirmDialog(String title, String message, String confirmText, String cancelText, Action confirmAction, Action cancelAction)
	{
		Dialog result;
		
		result = new Dialog();
		result.setTitle(title);
		result.setMessageText(message);
		// Order matters: confirm is first, so Enter fires it, and cancel is last, so closing fires
		// it.
		result.addPrimaryAction(confirmText, confirmAction, false);
		result.addPrimaryAction(cancelText, cancelAction, false);

		return result;
	}

	public static Dialog newTextDialog(String title, String message, String confirmText, String cancelText, Action confirmAction, Action cancelAction, String fieldLabel, String placeholder, String value)
	{
		return newTextDialogImpl(title, message, confirmText, cancelText, confirmAction, cancelAction, fieldLabel, placeholder, value, new TextField());
	}

	public static Dialog newMultilineTextDialog(String title, String message, String confirmText, String cancelText, Action confirmAction, Action cancelAction, String fieldLabel, String placeholder, String value)
	{
		return newTextDialogImpl(title, message, confirmText, cancelText, confirmAction, cancelAction, fieldLabel, placeholder, value, new TextArea());
	}

	public static Dialog newNumberTextDialog(String title, String message, String confirmText, String cancelText, Action confirmAction, Action cancelAction, String fieldLabel, String placeholder, String value, int minimum, int maximum, int step, String suffix)
	{
		NumberTextField field;
		
		field = new NumberTextField();
		field.setMinimum(minimum);
		field.setMaximum(maximum);
		field.setStep(step);
		if (suffix != null)
		{
			field.setSuffix(suffix);
		}

		return newTextDialogImpl(title, message, confirmText, cancelText, confirmAction, cancelAction, fieldLabel, placeholder, value, field);
	}

	private static Dialog newTextDialogImpl(String title, String message, String confirmText, String cancelText, Action confirmAction, Action cancelAction, String fieldLabel, String placeholder, String value, TextComponent field)
	{
		Dialog result;
		
		result = new Dialog();
		result.setTitle(title);
		result.setMessageText(message);

		if (fieldLabel != null)
		{
			field.setLabel(fieldLabel);
		}

		if (placeholder != null)
		{
			field.setPlaceholder(placeholder);
		}

		if (value != null)
		{
			field.setValue(value);
		}

		// The field is registered under "value", so callers read it back with
		// getControlComponent("value").
		result.addControlComponent("value", field);
		result.addPrimaryAction(confirmText, confirmAction, true);
		result.addPrimaryAction(cancelText, cancelAction, false);

		return result;
	}

	public Dialog()
	{
		super();

		setModal(true);
		setEasyModalCloseEnabled(true);

		addClass(CLASS_DIALOG);

		closingWithoutAction = false;

		message = new Label();
		message.addClass(CLASS_DIALOG_MESSAGE);
		addComponent(message);

		controlSlot = new FlowPanel(2);
		controlSlot.getStyle().setHorizontalAlignment(1);
		controlSlot.addClass(CLASS_DIALOG_CONTROL);
		addComponent(controlSlot);

		BorderPanel footer = new BorderPanel(false);

		primarySlot = new FlowPanel(4);
		primarySlot.addClass(CLASS_DIALOG_PRIMARY_BUTTONS);
		footer.addComponent(primarySlot, BorderPanel.POSITION_SOUTH_EAST);
		secondarySlot = new FlowPanel(1);
		secondarySlot.addClass(CLASS_DIALOG_SECONDARY_BUTTONS);
		footer.addComponent(secondarySlot, BorderPanel.POSITION_SOUTH_WEST);
		addComponent(footer);
		
		progressBar = new ProgressBar();
		progressBar.setVisible(false);
		addComponent(progressBar);

		controls = new Hash<Component>();
		consumed = false;
		singleUse = true;
	}
	
	public void setSignleUse(boolean singleUse)
	{
		this.singleUse = singleUse;
	}

	@Override
	public void open()
	{
		super.open();
		// Cleared after super.open so that a reopened single-use dialog accepts one more action.
		consumed = false;
	}

	public void setMessageText(String newMessageText)
	{
		message.setText(newMessageText);
	}

	public void addControlComponent(String id, Component component) 
	{
		controls.set(id, component);
		// Reusing an id adds a second component to the slot.
		controlSlot.addComponent(component);
	}

	public Component getControlComponent(String id) 
	{
		return controls.get(id);
	}

	public Button addPrimaryAction(String text, Action action, boolean prominent)
	{
		return addAction(text, action, prominent, primarySlot, false);
	}

	public Button addAsyncPrimaryAction(String text, Action action, boolean prominent)
	{
		return addAction(text, action, prominent, primarySlot, true);
	}

	public Button getPrimaryAction(int index)
	{
		return (Button)primarySlot.getComponents().$(index);
	}

	public Button addSecondaryAction(String text, Action action)
	{
		return addAction(text, action, false, secondarySlot, false);
	}

	public Button addAsyncSecondaryAction(String text, Action action)
	{
		return addAction(text, action, false, secondarySlot, true);
	}

	public Button getSecondaryAction(int index)
	{
		return (Button)secondarySlot.getComponents().$(index);
	}

	public void cancelAsyncAction()
	{
		progressBar.setVisible(false);
		setChildrenEnabled(true);
		// Unlike endLoading, this also clears consumed so the user can choose an action again.
		consumed = false;
	}

	public void startLoading()
	{
		progressBar.setVisible(true);
		setChildrenEnabled(false);
	}

	public void endLoading()
	{
		progressBar.setVisible(false);
		// Hides the progress bar and re-enables children.
		setChildrenEnabled(true);
	}

	private Button addAction(String text, Action action, boolean prominent, FlowPanel panel, boolean async) 
	{
		Action combinedAction = new Action(null, null);
		combinedAction.setParameter("originalAction", action);

		if (async)
		{
			// Any non-null value marks the action async, because actionPerformed only tests for
			// null.
			combinedAction.setParameter("async", "true");
		}

		Button b;
		
		b = Button.newWithText(text, combinedAction, this);
		if (prominent)
		{
			b.addClass("buttonContained");
		}
		
		panel.addComponent(b.addKeyListener(this));

		// Many or long actions are stacked vertically
		if (panel.getComponents().length() > 2 || text.length() >= LONG_ACTION_TEXT_LENGTH_LIMIT || text.split(" ").length >= LONG_ACTION_TEXT_WORDS_LIMIT)
		{
			// Reached when, for example, a third button is added (3 > 2) or the label is "Save and
			// close" (14 characters, 3 words). The slot is never switched back here.
			panel.setDirection(2);
			if (panel == primarySlot)
			{
				panel.getStyle().setHorizontalAlignment(2);
			}
			else if (panel == secondarySlot)
			{
				panel.getStyle().setHorizontalAlignment(0);
			}
		}

		return b;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Actions are ignored while the dialog is hidden, or after one has already run in
		// single-use mode.
		if (!isVisible() || (consumed && singleUse))
		{
			return;
		}

		consumed = true;

		if (e.getAction().getParameter("async") != null)
		{
			progressBar.setVisible(true);
			setChildrenEnabled(false);
		}
		else if (singleUse)
		{
			// Without the flag, the override of close would also fire the last primary button,
			// running cancel after confirm.
			closingWithoutAction = true;
			close();
			closingWithoutAction = false;
		}

		// A null original, which comes from a null caller action, means the click only performs
		// whichever closing or loading step applied above.
		Action original = (Action)e.getAction().getParameter("originalAction");

		if (original != null)
		{
			performAction(original);
		}
	}

	@Override
	public void keyType(KeyEvent event)
	{
		// Enter
		if (event.getKeyCode() == 10)
		{
			// Enter whose source is the dialog fires the first primary button through its
			// activation action, which again reaches actionPerformed. Enter from any other source
			// is stopped so it goes no further.
			if (event.getSource() == this)
			{
				Array<Component> primaryActions = primarySlot.getComponents();
				if (primaryActions.length() > 0)
				{
					Button b = (Button)primaryActions.$(0);
					b.performAction(b.getActivationAction());
				}
			}
			else
			{
				event.stopPropagation();
			}
		}
	}

	@Override
	public void close()
	{
		if (!closingWithoutAction)
		{
			// The last primary button's action reaches actionPerformed while the dialog is still
			// visible, so it is ignored if a single-use action was already consumed.
			Array<Component> primaryActions = primarySlot.getComponents();
			if (primaryActions.length() > 0)
			{
				Button b = (Button)primaryActions.$(primaryActions.length() - 1);
				b.performAction(b.getActivationAction());
			}
		}

		super.close();
	}
}
