package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringTools;
import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;
import com.braberex.util.type.Arrays;
import com.braberex.util.type.SortedHash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;
import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.FocusListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;

/**
 * Text field ({@link TextField} subclass) with a dropdown menu of options.
 * A {@link ContextMenu} is used internally to display the options.
 */
public class DropdownTextField extends TextField implements ActionListener, ComponentListener, FocusListener, KeyListener, TimerTask {
    /**
     * The CSS class that must be added to dropdown text fields.
     */
    public final static String CLASS_DROPDOWN_TEXT_FIELD = "dropdownTextField";
    /**
     * An extra CSS class added to dropdown text fields when the menu is being
     * displayed.
     */
    public final static String CLASS_DROPDOWN_TEXT_FIELD_PRESSED = "dropdownTextFieldPressed";
    /**
     * The CSS class that must be added to the dropdown content of dropdown text
     * fields.
     */
    public final static String CLASS_DROPDOWN_TEXT_FIELD_DIALOG = "dropdownTextFieldDialog";

    /**
     * Index into values of the option highlighted by the arrow keys, or -1 when none is; it is
     * reset to -1 whenever the menu hides.
     */
    private int focusedOption;
    private boolean autocomplete;
    private ContextMenu contextMenu;
    /**
     * Option action ids in insertion order; keyboard navigation walks this array, while buttons
     * maps each id to its menu button.
     */
    private Array<String> values;
    private SortedHash<Button> buttons;

    public DropdownTextField() {
        addClass(CLASS_DROPDOWN_TEXT_FIELD);
        getStyle().setHorizontalAlignment(0);
        this.focusedOption = -1;
        this.autocomplete = false;
        this.values = new Array<String>();
        this.buttons = new SortedHash<Button>();

        // The menu starts hidden and reports clicks and visibility changes back to this field,
        // which picks options and toggles the pressed class.
        this.contextMenu = new ContextMenu();
        contextMenu.addClass(CLASS_DROPDOWN_TEXT_FIELD_DIALOG);
        contextMenu.setParent(this);
        contextMenu.setVisible(false);
        contextMenu.setOpenAnimationMode(2);
        contextMenu.setAnchor(3);
        contextMenu.setParentAnchor(6);
        contextMenu.addActionListener(this);
        contextMenu.addComponentListener(this);

        this.addFocusListener(this);
        this.addKeyListener(this);
    }

    /**
     * Returns the underlying {@link ContextMenu} that this component uses to
     * display options.
     */
    public ContextMenu getContextMenu() {
        return contextMenu;
    }

    /**
     * Returns true if this dropdown plays an autocomplete behavior
     */
    public boolean isAutocomplete() {
        return autocomplete;
    }

    /**
     * Establishes this dropdown as an autocomplete behavior
     * 
     * @param autocomplete
     *            flag to set or unset the autocomplete behavior
     */
    public DropdownTextField setAutocomplete(boolean autocomplete) {
        this.autocomplete = autocomplete;

        // With autocomplete off no filtering applies, so every option is shown again.
        if (!this.autocomplete) {
            Iterator<String> it = buttons.keys();
            while (it.hasNext()) {
                buttons.get(it.next()).setVisible(true);
            }
        }
        return this;
    }

    /**
     * Walks values rather than buttons so the result keeps the order in which options were added.
     */
    private Array<Button> getMatchingButtons(String value) {
        Array<Button> matchingButtons = new Array<Button>();
        Iterator<String> it = values.iterator();
        while (it.hasNext()) {
            String v = it.next();
            Button b = buttons.get(v);
            String text = b.getText();
            // A button is kept when its text starts with value, so typing a prefix matches.
            if (StringTools.startsWith(text, value)) {
                matchingButtons.push(b);
            }
        }
        return matchingButtons;
    }

    /**
     * True when at least one option's text starts with the current value.
     */
    private boolean isOptionVisible() {
        Array<Button> matchingButtons = getMatchingButtons(getValue());
        if (matchingButtons.length() > 0) {
            return true;
        }
        return false;
    }

    /**
     * The action id for these options is also used as a value for them.
     */
    public DropdownTextField addOption(String value, String text) {
        Button b = contextMenu.addOption(value, text, null, null, null, new Action(value, null));
        buttons.set(value, b);
        values.push(value);
        return this;
    }

    /**
     * Removes the option whose action id is given.
     */
    public void removeOption(String actionId) {
        contextMenu.removeOption(actionId);
        // A highlight on or after the removed option moves with it.
        int index = Arrays.indexOfElement(values, actionId);
        if (index < focusedOption) {
            focusedOption--;
        } else if (index == focusedOption) {
            focusedOption = -1;
        }
        values.remove(actionId);
        buttons.remove(actionId);
    }

    /**
     * Removes all options associated to this text field.
     */
    public void removeAllOptions() {
        contextMenu.removeAllOptions();
        // Replaced with fresh containers instead of cleared, so any array held from before keeps
        // its old contents.
        values = new Array<String>();
        buttons = new SortedHash<Button>();
        focusedOption = -1;
    }

    /**
     * Sets the option given as the value of this text field. If the option is
     * not found the method won't do anything.
     */
    public void pickOption(String value) {
        // Null or an option that is already the value does nothing, not even a focus request.
        if (value == null || value.equals(getValue())) {
            return;
        }

        // An id with no button is ignored, but focus is still requested below.
        if (buttons.exists(value)) {
            setValue(value);
            hideContextPanel();
        }
        
        // keep the text field focused
        requestFocus();
    }

    /**
     * Sets the option that is currently focused as the value of this text
     * field.
     *
     * @see #pickOption(String)
     */
    public void pickFocusedOption() {
        // With no highlighted option, Enter picks nothing.
        if (focusedOption < 0) {
            return;
        }
        pickOption(values.$(focusedOption));
    }

    /**
     * Shows the dropdown options.
     */
    public void showContextPanel() {
        // The menu is made at least as wide as the field.
        getContextMenu().getStyle().setMinWidth(getComputedStyle().getOffsetWidth());
        getContextMenu().setVisible(true);
    }

    /**
     * Hides the dropdown options.
     */
    public void hideContextPanel() {
        getContextMenu().setVisible(false);
    }

    /**
     * Sets the value of this text field and, if autocomplete is activated,
     * updates filtered options and shows the dropdown if any of the options is
     * being displayed. If none of the options match the text field's value the
     * dropdown hides automatically.
     * 
     * @see #setAutocomplete(boolean)
     */
    public void setValue(String value) {
        super.setValue(value);

        // The filtering only runs for non-empty text with autocomplete on; any other value shows
        // every option again.
        if (!value.equals("") && autocomplete) {
            Array<Button> matchingButtons = getMatchingButtons(value);

            Iterator<String> it = buttons.keys();
            while (it.hasNext()) {
                Button b = buttons.get(it.next());
                // Hidden buttons stay in values, so keyboard navigation skips them by checking
                // visibility.
                b.setVisible(matchingButtons.contains$(b));
            }

            // The menu opens on any match and closes when nothing matches.
            if (matchingButtons.length() > 0) {
                showContextPanel();
            } else {
                hideContextPanel();
            }
        } else {
            Iterator<String> it = buttons.keys();
            while (it.hasNext()) {
                buttons.get(it.next()).setVisible(true);
            }
        }
    }

    /**
     * Internal event that shows the context panel
     */
    public void focusGained(FocusEvent e) {
        if (this.isEnabled()) {
            this.showContextPanel();
        }
    }

    /**
     * Internal event that hides the context panel
     */
    public void focusLost(FocusEvent e) {
        // Hiding at once would take the menu away before a click on an option is delivered; the
        // 150 ms timer calls run, which hides it.
        if (this.isEnabled()) {
            // Timeout needed to enable button onClick events before the contextMenu panel is hidden
            new TimerProxy(150, true, this);
        }
    }

    /**
     * Indicates whether the context menu is open or not.
     */
    public void visibilityChanged(ComponentEvent e) {
        if (e.getSource().isVisible()) {
            addClass(CLASS_DROPDOWN_TEXT_FIELD_PRESSED);
        } else {
            // Closing the menu clears the highlight so the next open starts without a focused
            // option.
            if (focusedOption != -1) {
                buttons.get(values.$(focusedOption)).removeClass("focused");
                focusedOption = -1;
            }
            removeClass(CLASS_DROPDOWN_TEXT_FIELD_PRESSED);
        }
    }

    public void enabledChanged(ComponentEvent e) {
    }

    public void draggableChanged(ComponentEvent e) {
    }

    public void focusRequested(ComponentEvent e) {
    }

    public void blurRequested(ComponentEvent e) {
    }

    public void styleChanged(ComponentEvent e) {
    }

    /**
     * Sets the selected option the value of the text field.
     */
    public void actionPerformed(ActionEvent event) {
        // The action id doubles as the option value, as addOption sets it up.
        pickOption(event.getAction().getId());
        hideContextPanel();
    }

    /**
     * The keyboard is used by the dropdown to navigate between options (up and
     * down keys), pick them by hitting the enter key and hide the dropdown with
     * the escape key.
     */
    public void keyPress(KeyEvent event) {
        if (!this.isEnabled()) {
            return;
        }

        // While the menu is closed, any key reopens it if the current text matches an option.
        if (getContextMenu().isVisible()) {

            int keyCode = event.getKeyCode();
            // Up arrow: moves the highlight back, wrapping from the first option to the last and
            // skipping hidden buttons.
            if (38 == keyCode) {

                // The loop below needs at least one visible button to stop; isOptionVisible checks
                // for a button whose text starts with the value and, with autocomplete on, such
                // buttons are the ones left visible.
                if (isOptionVisible()) {
                    do {
                        if (focusedOption < 0) {
                            focusedOption = values.length() - 1;
                        } else {
                            buttons.get(values.$(focusedOption)).removeClass("focused");
                            if (focusedOption == 0) {
                                focusedOption = values.length() - 1;
                            } else {
                                --focusedOption;
                            }
                        }
                    } while (!buttons.get(values.$(focusedOption)).isVisible());
                    buttons.get(values.$(focusedOption)).addClass("focused");
                }

            } else if (40 == keyCode) {

                if (isOptionVisible()) {
                    do {
                        if (focusedOption < 0) {
                            focusedOption = 0;
                        } else {
                            buttons.get(values.$(focusedOption)).removeClass("focused");
                            if (focusedOption == values.length() - 1) {
                                focusedOption = 0;
                            } else {
                                ++focusedOption;
                            }
                        }
                    } while (!buttons.get(values.$(focusedOption)).isVisible());
                    buttons.get(values.$(focusedOption)).addClass("focused");
                }

            } else if (10 == keyCode) {

                pickFocusedOption();
                hideContextPanel();

            } else if (27 == keyCode) {
                hideContextPanel();
                event.stopPropagation();
            }

        } else {
            if (isOptionVisible()) {
                showContextPanel();
            }
        }
    }

    public void keyRelease(KeyEvent event) {
    }

    public void keyType(KeyEvent event) {
    }

    /**
     * Timer callback set up in focusLost.
     */
    public void run(TimerProxy timer) {
        hideContextPanel();
    }
}
