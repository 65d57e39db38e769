package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Style;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;
import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.FocusListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;

/**
 * The field acts as the listener for its own option buttons, its focus, its keys, its panel's
 * visibility and its hide timer.
 */
public class AutocompleteTextField extends TextField implements ActionListener, ComponentListener, FocusListener, KeyListener, TimerTask, ContextPanelWrapper
{
	// AutocompleteTextField constants.
	public final static String CLASS_AUTOCOMPLETE_TEXT_FIELD = "autocompleteTextField";
	public final static String CLASS_AUTOCOMPLETE_TEXT_FIELD_PRESSED = "autocompleteTextFieldPressed";
	public final static String CLASS_AUTOCOMPLETE_TEXT_FIELD_DIALOG = "autocompleteTextFieldDialog";
	
	// Internal variables.
	private int focusedButton; 
	private boolean hidingAfterBlur;

	private FlowPanel contextPanel; 
	private Array<String> values; 
	private SortedHash<Button> buttons; 
	
	/**
	 * Creates a new instance of AutocompleteTextField.
	 */
	public AutocompleteTextField()
	{
		super();
		
		// Modify style.		
		this.addClass(CLASS_AUTOCOMPLETE_TEXT_FIELD);
		this.getStyle().setHorizontalAlignment(Style.HORIZONTAL_ALIGNMENT_LEFT);

		this.focusedButton = -1;
		this.values = new Array<String>();
		this.buttons = new SortedHash<Button>();
		// The options panel is parented to the field and starts hidden. Its visibility drives the
		// pressed class and resets focusedButton.
		this.contextPanel = new FlowPanel(2);
		this.contextPanel.addClass(CLASS_AUTOCOMPLETE_TEXT_FIELD_DIALOG);
		this.contextPanel.setParent(this);
		this.contextPanel.setVisible(false);
		
		this.contextPanel.addComponentListener(this);
		this.addFocusListener(this);
		this.addKeyListener(this);
	}

	/**
	 * Returns the auxiliary panel where the options should be shown.
	 * @return auxiliary panel where the options should be shown.
	 */
	public FlowPanel getContextPanel()
	{
		return this.contextPanel;
	}

	/**
	 * Returns the open animation mode for this component's context panel.
	 * @return a number that indicates the way this component's context panel opens when it is focused.
	 */
	public int getOpenAnimationMode()
	{
		return 2;
	}

	/**
	 * Returns true when the context menu should be opened under the component and false when it should be
	 * opened over the component.
	 * @return true iff the context menu should be opened under the component.
	 */
	public boolean contextMenuIsOpenedAtBottom()
	{
		return true;
	}
	
	/**
	 * Adds a new option to the autocomplete text field. Options define the text field content.
	 * @param value Machine-readable string that identifies the option.
	 * @param text Text contents of the button.
	 * @return The same AutocompleteTextField to allow chained add's.
	 */
	public AutocompleteTextField addOption(String value, String text)
	{
		// Set up option button.
		Button button = Button.newWithText(text, new Action(value,null), this);
		button.getStyle().setHorizontalAlignment(Style.HORIZONTAL_ALIGNMENT_LEFT);
		
		// Add it to internal lists.
		this.buttons.set(value,button); 
		this.values.push(value);

		// Add the button to the panel.
		this.getContextPanel().addComponent(button);
		return this; // Chained add's.
	}
	
	/**
	 * Removes an existing option from the autocomplete text field (all its entries).
	 * @param value Value of the option to remove.
	 */
	public void removeOption(String value)
	{
		// Loops until the button is no longer in the panel. Each pass also removes one matching
		// entry from values.
		Button button = this.buttons.get(value);
		for(int index = Arrays.indexOfElement(this.getContextPanel().getComponents(), button);
			index != -1;
			index = Arrays.indexOfElement(this.getContextPanel().getComponents(), button))
		{
			this.getContextPanel().removeComponent(index);
			this.buttons.remove(value);	
			int valueIndex = Arrays.indexOfElement(this.values, value);
			// A highlight on or after the removed option moves with it.
			if(valueIndex < this.focusedButton) this.focusedButton--;
			else if(valueIndex == this.focusedButton) this.focusedButton = -1;
			this.values.splice(valueIndex,1);
		}
	}
	
	/**
	 * Removes all options from the autocomplete text field.
	 */
	public void removeAllOptions()
	{
		// Clears focusedButton as well, because any old index would point past the new, empty
		// values list.
		for(Iterator<String> i = this.buttons.keys(); i.hasNext(); )
		{
			this.buttons.remove(i.next());	
		}
		this.values = new Array<String>();
		this.focusedButton = -1;
		this.getContextPanel().removeAllComponents();
	}

	/**
	 * Picks an option by value.
	 * @param value Value of the option selected.
	 */
	public void pickOption(String value)
	{
		// Ignores null and the value already selected. A value with no button is also ignored, and
		// the panel stays open.
		if(value == null || (value != null && value.equals(this.getValue())))
		{
			return;
		}
		if (this.buttons.exists(value))
		{
			this.setValue(value);
			this.getContextPanel().setVisible(false);
		}
	}
		
	/**
	 * Picks the option selected by the user using the keyboard arrows.
	 */
	public void pickFocusedOption()
	{
		if(this.focusedButton < 0) return;
		this.pickOption(this.values.$(this.focusedButton));
	}
	
	/**
	 * Shows the options list.
	 */
	public void focusGained(FocusEvent e) {
		if(this.isEnabled()) {
			this.getContextPanel().setVisible(true);
		}
	}

	/**
	 * Hides the options list.
	 * 
	 * Hiding the options menu is postponed so that the options can still be clicked with the mouse.
	 */
	public void focusLost(FocusEvent e) {
		if(this.isEnabled()) {
			// Hiding waits 150 ms so a mouse click on an option lands before the panel disappears;
			// run does the hiding.
			new TimerProxy(150,true, this);		
		}
	} 
	
	/**
	 * Fires when the visibility of the options panel changes.
	 */
	public void visibilityChanged(ComponentEvent e) {
		// The source is the context panel, the only component this field listens to.
		Component component = e.getSource();
		if(component.isVisible()) {
			this.addClass(CLASS_AUTOCOMPLETE_TEXT_FIELD_PRESSED);
		}
		else {
			// We need to remove focus from possible focused button
			if(this.focusedButton != -1) {
				this.buttons.get(this.values.$(this.focusedButton)).removeClass("focused");
				this.focusedButton = -1;				
			}
			
			this.removeClass(CLASS_AUTOCOMPLETE_TEXT_FIELD_PRESSED);
			// Returns focus to the field after the panel closes, unless it closed because the
			// field lost focus. A later blur starts the hide timer again.
			if(!this.hidingAfterBlur) {
				this.requestFocus();
			}
		}
	}

	// Empty methods
	public void enabledChanged(ComponentEvent e) {}
	public void draggableChanged(ComponentEvent e) {}
	public void focusRequested(ComponentEvent e) {}
	public void blurRequested(ComponentEvent e) {}	
	public void styleChanged(ComponentEvent e) {}
	
	/**
	 * Picks the option selected.
	 */ 
	public void actionPerformed(ActionEvent e)
	{
		Action action = e.getAction();
		
		String actionId = action.getId();
			
		this.pickOption(actionId);
		this.getContextPanel().setVisible(false);
	}
	
	/**
	 * Handles the use of keyboard arrows to select an option.
	 */ 
	public void keyPress(KeyEvent e)
	{
		if(this.isEnabled()) {
			if(this.getContextPanel().isVisible())
			{
				int keyCode = e.getKeyCode();
				if(38==keyCode && this.values.length() > 0) // Key Up pressed
				{
					// Up from no selection goes to the last option and wraps from the first to the
					// last; Down mirrors this. With no options the arrows do nothing.
					if (this.focusedButton < 0)
					{
						this.focusedButton = this.values.length() - 1;
					}
					else
					{
						// Remove focus from previous option button.
						this.buttons.get(this.values.$(this.focusedButton)).removeClass("focused");
			
						// Set it to the previous button.
						if	(this.focusedButton == 0)
						{
							this.focusedButton = this.values.length() - 1;
						}
						else
						{
							this.focusedButton--;
						}
					}
					this.buttons.get(this.values.$(this.focusedButton)).addClass("focused");
				}
				else if(40==keyCode && this.values.length() > 0) // Key Down pressed
				{			
					if (this.focusedButton < 0)
					{
						this.focusedButton = 0;
					}
					else
					{
						// Remove focus from previous option button.
						this.buttons.get(this.values.$(this.focusedButton)).removeClass("focused");
			
						// Set it to the next button.
						if	(this.focusedButton == this.values.length() - 1)
						{
							this.focusedButton = 0;
						}
						else
						{
							this.focusedButton++;
						}
					}
					this.buttons.get(this.values.$(this.focusedButton)).addClass("focused");
				}
				else if(10==keyCode) // Key Enter pressed
				{
					this.pickFocusedOption();
					this.getContextPanel().setVisible(false);
				}
				else if(27==keyCode) // Key Esc pressed
				{	
					this.getContextPanel().setVisible(false);
				}
			}
			else // We should show ourselves
			{
				this.getContextPanel().setVisible(true);
			}
		}
	}
	
	// Empty methods
	public void keyRelease(KeyEvent e) {}	
	public void keyType(KeyEvent e) {}

	/**
	 * Re-hide the panel after a focus lost.
	 */
	public void run(TimerProxy timer)
	{	
		this.hidingAfterBlur = true;
		this.getContextPanel().setVisible(false);
		this.hidingAfterBlur = false;
	}
}
