package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;

/**
* The menu item component describes a menu item that
* has a popup panel attachee. It is a simple button
* with an action associated.
*/

public class MenuItem extends Button implements ActionListener, ComponentListener, ContextPanelWrapper {

	public static final String CLASS_MENU_ITEM = "menuItem";
	public static final String CLASS_MENU_ITEM_PRESSED = "menuItemPressed";
	public static final String ACTION_SHOW_MENU = "showMenu";
	
	public static final int ANIMATION_MODE_HORIZONTAL = 1;
	public static final int ANIMATION_MODE_VERTICAL = 2;
	
	private FlowPanel contextPanel;
	/**
	 * False means the popup opens to the right of the item.
	 */
	private boolean openAtBottom; //By default open contextPanel at right.
	
	private int openAnimationMode;

	/**
	 * Creates a MenuItem with an empty
	 * popup panel.
	 */
	public MenuItem() {
		super();

		addClass(CLASS_MENU_ITEM);

		this.openAtBottom = false;
		this.openAnimationMode = ANIMATION_MODE_VERTICAL;
		// The popup starts hidden and reports its visibility to this item, which keeps the pressed
		// style in step with it.
		this.contextPanel = new FlowPanel(2);
		this.contextPanel.setParent(this);
		this.contextPanel.setVisible(false);
		this.contextPanel.addComponentListener(this);
		// The item listens to its own actions so that activating it opens the popup.
		this.addActionListener(this);
		
		// Activating the button fires the show-menu action handled in actionPerformed.
		this.setActivationAction(new Action(ACTION_SHOW_MENU, null));
	}
	
	public FlowPanel getContextPanel()
	{
		return this.contextPanel;
	}
	
	public boolean contextMenuIsOpenedAtBottom()
	{
		return this.openAtBottom;
	}
	
	public void setContextMenuOpenedAtBottom(boolean openAtBottom)
	{
		this.openAtBottom = openAtBottom;
	}
	
	/**
	 * Gets open animation mode.
	 *     - ANIMATION_MODE_HORIZONTAL
	 *     - ANIMATION_MODE_VERTICAL
	 *
	 * @return The open animation behaviour.
	 */
	public int getOpenAnimationMode() {
		return this.openAnimationMode;
	}
	
	/**
	 * Sets the open animation mode.
	 *     - ANIMATION_MODE_HORIZONTAL
	 *     - ANIMATION_MODE_VERTICAL
	 *
	 * @param openAnimationMode
	 */
	public void setOpenAnimationMode(int openAnimationMode) {
		this.openAnimationMode = openAnimationMode;
	}


	public void visibilityChanged(ComponentEvent e) {
		if (e.getSource().isVisible()) {
			addClass(CLASS_MENU_ITEM_PRESSED);
			// The popup is made at least as wide as the item so it never looks narrower than its
			// opener.
			this.contextPanel.getStyle().setMinWidth(this.getComputedStyle().getOffsetWidth());
		} else {
			removeClass(CLASS_MENU_ITEM_PRESSED);
			// Focus returns to the item when the popup closes.
			requestFocus();
		}
	}

	public void actionPerformed(ActionEvent e) {
		Action action = e.getAction();
		String actionId = action.getId();

		if (ACTION_SHOW_MENU.equals(actionId)) {
			getContextPanel().setVisible(true);
			// Propagation stops here so enclosing components do not also handle the show-menu
			// action.
			e.stopPropagation();
		}
	}

	 public void enabledChanged(ComponentEvent e) {}

	 public void draggableChanged(ComponentEvent e) {}

	 public void focusRequested(ComponentEvent e) {}

	 public void blurRequested(ComponentEvent e) {}

	 public void styleChanged(ComponentEvent e) {}


}
