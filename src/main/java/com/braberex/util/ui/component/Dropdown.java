/*
 * Single-choice selector built on a context menu button. Each value becomes an option button whose
 * Action id is the value itself, so a click goes through actionPerformed to pickValue. pickValue
 * moves the ticked class from the old option to the new one, copies the option's text and/or icon
 * onto the button face as the visibility flags allow, and then fires changeValueAction. The first
 * value added becomes the current value.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.Style;
import com.braberex.util.ui.interaction.ActionEvent;

public class Dropdown extends ContextMenuButton implements Field
{
	public static final String CLASS_DROPDOWN = "dropdown";
	public static final String CLASS_DROPDOWN_DIALOG = "dropdownDialog";
	public static final String CLASS_DROPDOWN_TICKABLE = "dropdownTickable";
	public static final String CLASS_DROPDOWN_OUTLINED = "dropdownOutlined";
	public static final String CLASS_DROPDOWN_BUTTON_TICKED = "dropdownTicked";

	protected String currentValue;
	protected String title;
	protected String helperText;
	protected Action changeValueAction;

	// Visibility of the value selected in the button text
	private boolean visibleSelectionText;
	/**
	 * Not set in the constructor, so it starts false and only the text is mirrored by default.
	 */
	private boolean visibleSelectionIcon;

	public Dropdown()
	{
		super();
		addClass(CLASS_DROPDOWN);
		getStyle()
			.setWidth(Style.SIZE_FULL)
			.setHorizontalAlignment(Style.HORIZONTAL_ALIGNMENT_LEFT);
		getContextPanel().addClass(CLASS_DROPDOWN_DIALOG);
		getContextPanel().addClass(CLASS_DROPDOWN_TICKABLE);
		currentValue = null;
		title = null;
		helperText = null;
		changeValueAction = null;
		visibleSelectionText = true;
	}

	public Button addValue(String value, String text)
	{
		Button option = addOption(value, text, new Action(value, null));
		// Only the first value added while nothing is selected is picked. Because pickValue fires
		// changeValueAction, an action set beforehand runs during setup.
		if (currentValue == null) pickValue(value);
		return option;
	}

	public Button addValueWithIcon(String value, String text, Icon icon)
	{
		Button option = addOptionWithIcon(value, text, icon, new Action(value, null));
		if (currentValue == null) pickValue(value);
		return option;
	}

	public Button addValueWithTextAndIcon(String value, String text, Icon icon)
	{
		Button option = addOptionWithTextAndIcon(value, text, icon, new Action(value, null));
		if (currentValue == null) pickValue(value);
		return option;
	}

	public void removeValue(String value)
	{
		removeOption(value);
		// With no current value left, the next addValue call selects its own value.
		if (value != null && value.equals(currentValue)) currentValue = null;
	}

	public void removeAllValues()
	{
		removeAllOptions();
		currentValue = null;
	}

	public void enableValue(String value)
	{
		Button option = options.get(value);
		if (option != null) option.setEnabled(true);
	}

	public void disableValue(String value)
	{
		Button option = options.get(value);
		if (option != null) option.setEnabled(false);
	}

	public void setValue(String value)
	{
		pickValue(value);
	}

	public String getValue()
	{
		return currentValue;
	}

	public void resetValue()
	{
		// Selects whatever value is first in ids.
		setValue(ids.$(0));
	}

	public Button getCurrentOption()
	{
		return getOption(currentValue);
	}

	public void setTitle(String text)
	{
		title = text;
		changeState();
	}

	public String getTitle()
	{
		return title;
	}

	public void setHelperText(String text)
	{
		helperText = text;
	}

	public String getHelperText()
	{
		return helperText;
	}

	public void setChangeValueAction(Action changeValueAction)
	{
		this.changeValueAction = changeValueAction;
	}

	public Action getChangeValueAction()
	{
		return changeValueAction;
	}

	public boolean isTickable()
	{
		return getContextPanel().hasClass(CLASS_DROPDOWN_TICKABLE);
	}

	public void setTickable(boolean tickable)
	{
		if (tickable) getContextPanel().addClass(CLASS_DROPDOWN_TICKABLE);
		else getContextPanel().removeClass(CLASS_DROPDOWN_TICKABLE);
	}

	public boolean isVisibleSelection()
	{
		return visibleSelectionText;
	}

	public Component getActiveElement()
	{
		return options.get(getValue());
	}

	public void setVisibleSelection(boolean text, boolean icon)
	{
		visibleSelectionText = text;
		visibleSelectionIcon = icon;

		// If text or icon is mirrored, the button face copies the current option. Otherwise the
		// text is cleared and the current option is still ticked.
		if ((visibleSelectionIcon || visibleSelectionText) && currentValue != null && options.get(currentValue) != null) updateVisibleValue();
		else 
		{
			setText(null);
			// Apply tick class
			if (currentValue != null && options.get(currentValue) != null) getCurrentOption().addClass(Dropdown.CLASS_DROPDOWN_BUTTON_TICKED);
		} 
	}

	public void pickValue(String value)
	{
		// Null and repeated values are ignored, so selecting the same option twice does not fire
		// changeValueAction again. Unknown values are also ignored by the check below.
		if (value == null || value.equals(currentValue)) return;

		if (options.get(value) != null)
		{
			// The old option is unticked first so only one option carries the tick.
			if (currentValue != null && options.get(currentValue) != null) getCurrentOption().removeClass(Dropdown.CLASS_DROPDOWN_BUTTON_TICKED);

			currentValue = value;

			getCurrentOption().addClass(Dropdown.CLASS_DROPDOWN_BUTTON_TICKED);

			updateVisibleValue();

			// State changes before the action runs, so the action sees the new value.
			changeState();

			if (changeValueAction != null) performAction(changeValueAction);
		}
	}

	public boolean hasValue(String value)
	{
		return value != null && options.exists(value);
	} 

	private void updateVisibleValue()
	{
		if (visibleSelectionText) setText(options.get(currentValue).getText());
		if (visibleSelectionIcon) setNormalIcon(options.get(currentValue).getNormalIcon());
	}

	// Interface Field
	public Component getComponent()
	{
		return this;
	}

	// Interface ActionListener
	public void actionPerformed(ActionEvent e)
	{
		// The action id equals the value because each option is created with new Action(value,
		// null). The menu closes even when the value did not change.
		pickValue(e.getAction().getId());
		hideContextPanel();
	}
}
