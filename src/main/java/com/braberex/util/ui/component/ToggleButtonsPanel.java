package com.braberex.util.ui.component;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * A consistent way to store toggle buttons with their behaviour packed in one class.
 */
public class ToggleButtonsPanel extends FlowPanel {
	
	private final static String CLASS_TOGGLE_BUTTONS_PANEL = "toggleButtonsPanel";
	private SelectionController selectionController;
	private Hash<ToggleButton> buttons;

	public ToggleButtonsPanel() {
		super(0);
		addClass(CLASS_TOGGLE_BUTTONS_PANEL);
		// One shared mutually exclusive controller for the whole panel, so selecting one button
		// deselects the others.
		this.selectionController = SelectionController.newMutuallyExclusive("id");
		this.buttons = new Hash<ToggleButton>();
	}
	
	/**
	 * @param id: identificator of the toggle button
	 * @return the button if it has been found, null otherwise
	 */
	public ToggleButton getToggleButtonById(String id) {
		return this.buttons.get(id);
	}
	
	/**
	 * Set the toggle button with the given id to selected
	 * @param String id: identificator of the toggle button
	 */
	public void pickTogglebuttonWithId( String id) {
		// Goes through the controller directly, so it also acts on ids not present in the map and
		// ignores the enabled state.
		this.selectionController.setSelected( id, true);
	}
	
	/**
	 * Enable the toggle button with the given identifier
	 * @param id: identificator of the toggle button
	 */
	public void enableToggleButtonWithId( String id) {
		ToggleButton button = this.buttons.get(id);
		if( button != null)
			button.setEnabled(true);
	}
	
	/**
	 * Disable the toggle button with the given identifier
	 * @param id: identificator of the toggle button
	 */
	public void disableToggleButtonWithId( String id) {
		ToggleButton button = this.buttons.get(id);
		if( button != null)
			button.setEnabled(false);
	}
	
	/**
	 * Get the enabled state of the toggle button with the given identifier
	 * @param id: identificator of the toggle button
	 */
	public boolean isToggleButtonWithIdEnabled( String id) {
		ToggleButton button = this.buttons.get(id);
		if( button != null)
			return button.isEnabled();
		// An unknown id reports false, the same as a disabled button.
		return false;
	}
	
	/**
	 * Enable all the toggle buttons
	 */
	public void enableAll() {
		for( Iterator<String> it = this.buttons.keys(); it.hasNext(); ) {
			enableToggleButtonWithId(it.next());
		}
	}
		
	/**
	 * Get the id of the first enabled toggle button
	 * @return the id if such button is found, null otherwise
	 */
	public String getFirstEnabledId() {
		for( Iterator<String> it = this.buttons.keys(); it.hasNext(); ) {
			String id = it.next();
			// Assumes every key maps to a button; the order follows the Hash key iterator, not
			// insertion order.
			if(this.buttons.get(id).isEnabled()) {
				return id;
			}
		}
		return null;
	}

	/**
	 * Get an iterator for the ids
	 */
	public Iterator<String> getIds() {
		return this.buttons.keys();
	}

	/**
	 * Add the given a toggle button to the toggle buttons panel
	 * @param toggleButton: the ToggleButton object to add
	 * @param selected: true if the button is the default selected one
	 * @param enabled: true if the button is enabled
	 */
	public void addToggleButton(ToggleButton toggleButton, boolean selected, boolean enabled) {
		// Moving the button to the panel's controller happens first, so the later setSelected call
		// acts on the shared group and not the button's private controller.
		toggleButton.setSelectionController(this.selectionController);
		// Buttons are keyed by selectable id; adding a second button with the same id replaces the
		// earlier entry in the map.
		this.buttons.set(toggleButton.getSelectableId(), toggleButton);
		// Behaviour for enabled
		if( !enabled) {
			disableToggleButtonWithId(toggleButton.getSelectableId());
		}
		// Behaviour for selected
		if( selected) {
			// A disabled button can never start selected, even if the caller asked for it.
			if( !enabled)
				selected = false;
		}
		// Called even when selected is false, so a button explicitly added unselected is marked
		// unselected in the group.
		this.selectionController.setSelected(toggleButton.getSelectableId(), selected);
		addComponent(toggleButton);
	}
	
	/**
	 * Add the given a toggle button to the toggle buttons panel
	 * @param text: the text to show in the toggle button
	 * @param id: identifier of the toggle button
	 * @param selected: true if the button is initially selected
	 * @param changeAction: the action to perform when the button is clicked
	 * @param listener: the action listener
	 * @param enabled: true if the button is enabled
	 */
	public void newToggleButtonWithText(String text, String id, boolean selected, Action changeAction, 
			ActionListener listener, boolean enabled) {
		ToggleButton t = ToggleButton.newWithText(text, id, changeAction, listener);
		addToggleButton(t, selected, enabled);
	}

	/**
 	 * @returns the selectionController
 	 */
	public SelectionController getSelectionController() {
		return this.selectionController;
	}
}
