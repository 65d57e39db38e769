package com.braberex.util.ui.component;

import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.interaction.ActionEvent;

/**
 * A menu item whose popup holds a vertical list of option buttons, each keyed by its value string.
 */
public class ListMenuItem extends MenuItem {
	
	public static final String CLASS_LIST_MENU_ITEM = "listMenuItem";
	public static final String CLASS_LIST_MENU_ITEM_DIALOG = "listMenuItemDialog";
	public static final String CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM = "buttonMenuItem";
	
	private List listContextPanel;
	private Hash<Button> options;
	
	/**
	 * ListMenuItem
	 */
	public ListMenuItem()
	{
		super();
		addClass(CLASS_LIST_MENU_ITEM);
		options = new Hash<Button>();
		listContextPanel = new List();
		// The popup panel loses its solid style so the list styling applies instead.
		getContextPanel().removeClass(Panel.CLASS_PANEL_SOLID);
		getContextPanel().addClass(CLASS_LIST_MENU_ITEM_DIALOG);
		getContextPanel().addComponent(listContextPanel);
	}
	
	/**
	 * @param text
	 * @return A new ListMenuItem with the text over the button
	 */
	public static ListMenuItem newWithText(String text)
	{
		ListMenuItem menuItem = new ListMenuItem();
		menuItem.setText(text);
		return menuItem;
	}
	
	/**
	 * @param icon
	 * @return A new ListMenuItem with the icon on the button
	 */
	public static ListMenuItem newWithIcon(Icon icon)
	{
		ListMenuItem menuItem = new ListMenuItem();
		menuItem.setNormalIcon(icon);
		return menuItem;
	}
	
	/**
	 * Adds an entry to the list.
	 * @param value 
	 * @param text 
	 * @param activationAction
	 */
	public void addOption(String value, String text, Action activationAction)
	{
		// Each option button fires an action whose id is the option value and whose listener is
		// this item, so a click reaches actionPerformed with that value as id.
		Button button = Button.newWithText(text, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		// Adding a second option with the same value replaces the stored button, but both buttons
		// stay in the list.
		this.options.set(value, button);
		// The caller's activation action is passed to the list, separate from the value action
		// built above.
		this.listContextPanel.addClickableItem(button, null, null, activationAction);
	}
	
	/**
	 * Adds an entry to the list.
	 * The entry has a shortcut.
	 * @param value 
	 * @param text 
	 * @param shortcut
	 * @param activationAction 
	 */
	public void addOptionWithShortcut(String value, String text, String shortcut, Action activationAction)
	{
		Button button = Button.newWithText(text, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, Label.newWithText(shortcut), activationAction);
	}
	
	/**
	 * Adds an entry to the list.
	 * The entry has an icon.
	 * @param value
	 * @param text
	 * @param icon
	 * @param activationAction 
	 */
	public void addOptionWithIcon(String value, String text, Icon icon, Action activationAction)
	{
		Button button = Button.newWithTextAndIcon(text, icon, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, null, activationAction);
	}
	
	/**
	 * Adds an entry to the list.
	 * The entry has an icon and a shortcut.
	 * @param value 
	 * @param text 
	 * @param shortcut 
	 * @param icon 
	 * @param activationAction 
	 */
	public void addOptionWithShortcutAndIcon(String value, String text, String shortcut, Icon icon, Action activationAction)
	{
		Button button = Button.newWithTextAndIcon(text, icon, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, Label.newWithText(shortcut), activationAction);
	}

	/**
	 * Adds an entry to the list.
	 * Entry is an hyperlink. 
	 * @param value 
	 * @param text 
	 * @param url 
	 * @param activationAction  
	 */
	public void addHyperlinkOption(String value, String text, String url, Action activationAction)
	{
		// Hyperlink options follow the same keying and listener rules as plain options.
		HyperlinkButton button = HyperlinkButton.newWithText(text, url, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, null, activationAction);
	}
	
	/**
	 * Adds an entry to the list.
	 * Entry is an hyperlink.
	 * The entry has a shortcut.
	 * @param value
	 * @param text
	 * @param shortcut 
	 * @param url 
	 * @param activationAction
	 */
	public void addHyperlinkOptionWithShortcut(String value, String text, String shortcut, String url, Action activationAction)
	{
		HyperlinkButton button = HyperlinkButton.newWithText(text, url, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, Label.newWithText(shortcut), activationAction);
	}

	/**
	 * Adds an entry to the list.
	 * Entry is an hyperlink.
	 * The entry has an icon.
	 * @param value 
	 * @param text 
	 * @param icon 
	 * @param url 
	 * @param activationAction 
	 */
	public void addHyperlinkOptionWithIcon(String value, String text, Icon icon, String url, Action activationAction)
	{
		HyperlinkButton button = HyperlinkButton.newWithTextAndIcon(text, icon, url, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, null, activationAction);
	}

	/**
	 * Adds an entry to the list.
	 * Entry is an hyperlink.
	 * The entry has an icon and a shortcut.
	 * @param value 
	 * @param text 
	 * @param shortcut 
	 * @param icon 
	 * @param url
	 * @param activationAction 
	 */
	public void addHyperlinkOptionWithShortcutAndIcon(String value, String text, String shortcut, Icon icon, String url, Action activationAction)
	{
		HyperlinkButton button = HyperlinkButton.newWithTextAndIcon(text, icon, url, new Action(value, null), this);
		button.addClass(CLASS_LIST_MENU_ITEM_BUTTON_MENU_ITEM);
		this.options.set(value, button);
		this.listContextPanel.addClickableItem(button, null, Label.newWithText(shortcut), activationAction);
	}
	
	/**
	 * Adds a divider to separate entries into sections. 
	 */
	public void addDivider()
	{
		this.listContextPanel.addDivider();
	}
	
	/**
	 * Is called when a new action is dispatched.
	 * @param e 
	 */
	public void actionPerformed(ActionEvent e) 
	{
		Component source = e.getSource();
		Action action = e.getAction();
		String actionId = action.getId();
		
		// The show-menu action is handled by MenuItem, which opens the popup.
		if (ACTION_SHOW_MENU.equals(actionId))
		{
			super.actionPerformed(e);
		}
		else
		{
			// Actions whose source is this item itself are ignored here; only option buttons close
			// the popup.
			if (source != this)
			{
				performAction(action);
				// The popup is hidden after the action runs, so a selection always closes the
				// menu.
				this.getContextPanel().setVisible(false);
			}
		}
	}
	
}
