/*
 * Button that opens a ContextMenu of options and drives it from the keyboard and, when enabled,
 * from hovering. Options are created through the menu and also recorded here. ids keeps their
 * order for keyboard navigation, options maps each id to its button, and focusedOption holds the
 * index in ids of the highlighted option or NONE. The up and down arrows open the menu or move the
 * highlight, right and left enter and leave nested submenus, and escape closes the menu. Hiding
 * the menu clears the highlight, so each opening starts without one.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.async.CloseOnHoverTask;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

public class ContextMenuButton extends ContextPanelButton implements 
ActionListener,
KeyListener,
MouseListener {

    public static final String CLASS_CONTEXT_MENU_BUTTON = "contextMenuButton";
    public static final String CLASS_CONTEXT_MENU_BUTTON_DIALOG = "contextMenuButtonDialog";
    public static final String CLASS_CONTEXT_MENU_BUTTON_DIALOG_ITEM = "contextMenuButtonDialogItem";

    /**
     * Sentinel for no highlighted option; it is negative, so the checks below that test for a
     * value under 0 treat it as none.
     */
    private static final int NONE = -99;

    private ContextMenu contextMenu;
    protected Array<String> ids;
    protected Hash<Button> options;
    /**
     * Index into ids, not into the menu's children, so dividers never shift it.
     */
    private int focusedOption;
    private boolean openOnHover;

    public ContextMenuButton() {
        super();
        addClass(CLASS_CONTEXT_MENU_BUTTON);
        // getContextPanel reads contextMenu, which createContextPanel sets. The field has no
        // initializer, so a value assigned while the superclass constructor runs is kept.
        getContextPanel().getStyle().setPadding(8,-1,8,-1);
        this.focusedOption = NONE;
        this.openOnHover = false;

        // Create the option id array and the option hash
        this.ids = new Array();
        this.options = new Hash();

        // The same object listens to its own keys and mouse, and createContextPanel also registers
        // it for the menu's mouse events, which is why mouseEnter checks the event target.
        addKeyListener(this);
        addMouseListener(this);
    }

    @Override
    protected ContextPanel createContextPanel(){
        contextMenu = new ContextMenu();
        contextMenu.addClass(CLASS_CONTEXT_MENU_BUTTON_DIALOG);
        // This button receives the menu's actions, so a chosen option is performed and then the
        // menu closes.
        contextMenu.addActionListener(this);
        contextMenu.addMouseListener(this);
        return contextMenu;
    }

    // ----------------------------------------------------------
    // Getters and Setters for properties
    // ----------------------------------------------------------

    @Override
    public ContextPanel getContextPanel(){
        return this.contextMenu;
    }

    /**
     * Returns the option that has focus, or null if none has.
     */
    public Component getFocusedOption() {
        // Maps the index to its id and then to the button, so focusedOption must lie within ids
        // whenever it is not NONE.
        return (focusedOption == NONE) ? null : options.get(ids.$(focusedOption));
    }

    public boolean isOpenOnHover() {
        return openOnHover;
    }

    public void setOpenOnHover(boolean openOnHover) {
        this.openOnHover = openOnHover;
    }

    // -------------------------------------------------
    // Factories
    // -------------------------------------------------

    public static ContextMenuButton newWithText(String text){
        ContextMenuButton button = new ContextMenuButton();
        button.setText(text);
        return button;
    }

    public static ContextMenuButton newWithIcon(Icon icon, String iconTag){
        ContextMenuButton button = new ContextMenuButton();
        button.setNormalIcon(icon);
        button.setTooltip(iconTag);
        return button;
    }

    public static ContextMenuButton newWithTextAndIcon(String text, Icon icon){
        ContextMenuButton button = new ContextMenuButton();
        button.setText(text);
        button.setNormalIcon(icon);
        return button;
    }

    // ----------------------------------------------------------
    // Options management
    // ----------------------------------------------------------

    /**
     * Adds a new option to the menu.
     * @param id       identifies the option in order to find it in the menu.
     * @param text     title of the option.
     * @param action   action to perform when the user clicks the option.
     */
    public Button addOption(String id, String text, Action action) {
        return addOptionImpl(id, text, null, null, null, action);
    }

    public Button addOptionWithIcon(String id, String iconTag, Icon icon, Action action) {
        return addOptionImpl(id, null, iconTag, icon, null, action);
    }

    public Button addOptionWithTextAndIcon(String id, String text, Icon icon, Action action) {
        return addOptionImpl(id, text, null, icon, null, action);
    }

    public Button addHyperlinkOption(String id, String text, String href, Action action) {
        return addOptionImpl(id, text, null, null, href, action);
    }

    public Button addHyperlinkOptionWithIcon(String id, String iconTag, Icon icon, String href, Action action) {
        return addOptionImpl(id, null, iconTag, icon, href, action);
    }

    public Button addHyperlinkOptionWithTextAndIcon(String id, String text, Icon icon, String href, Action action) {
        return addOptionImpl(id, text, null, icon, href, action);
    }

    /**
     * Every add variant calls this method, and which arguments are null selects the button kind
     * inside ContextMenu.addOption. Each id is appended to ids, so options are navigated in the
     * order they were added.
     */
    public Button addOptionImpl(String id, String text, String iconTag,
                                Icon icon, String href, Action action) {
        Button button = contextMenu.addOption(id, text, iconTag, icon, href, action);
        button.addClass(CLASS_CONTEXT_MENU_BUTTON_DIALOG_ITEM);

        // Add the id to the array
        ids.push(id);

        // Add the option to the hash
        options.set(id, button);

        return button;
    }
    
    public void addOptionFromButton(String id, Button button){
        // The menu registers itself as the button's action listener there, and the id is then
        // recorded here exactly as in addOptionImpl.
        contextMenu.addOptionFromButton(id, button);
        button.addClass(CLASS_CONTEXT_MENU_BUTTON_DIALOG_ITEM);

        ids.push(id);
        options.set(id, button);
    }

    protected Button getOption(String id) {
        return options.get(id);
    }

    public void removeOption(String id) {
        // In the options array we need to find the position
        for (int i = 0; i < ids.length(); i++) {
            if (ids.$(i).equals(id)) {
                // Keeps the highlight on the same button. With ids [a,b,c] and c at 2, removing a
                // leaves focusedOption at 1, which is c once the id is dropped. Removing the
                // highlighted option clears the highlight.
                if (i < focusedOption) {
                    focusedOption--;
                } else if (i == focusedOption) {
                    focusedOption = NONE;
                }
                // The menu removes the option's own button, so dividers before it do not matter.
                contextMenu.removeOption(id);
            }
        }
        ids.remove(id);
        options.remove(id);
    }

    public void removeAllOptions(){
        contextMenu.removeAllOptions();
        // Fresh collections replace the old ones and no option stays focused.
        focusedOption = NONE;
        ids = new Array<String>();
        options = new Hash<Button>();
    }

    public void addDivider(){
        contextMenu.addDivider();
    }

    
    public void hideContextPanel(){
        // Before hiding, the highlighted option loses its focused class and the index is reset, so
        // the next arrow press starts again from the first or last option.
        if(isContextPanelVisible() && focusedOption != NONE){
            Button focused = (Button)getFocusedOption();
            focused.removeClass("focused");
            focusedOption = NONE;
        }
        super.hideContextPanel();
    }
    // --------------------------------------------------------------
    // Toggle / Focus
    // --------------------------------------------------------------

    protected void activateFocusedOption() {
        // Does nothing when no option is highlighted.
        Component focused = getFocusedOption();
        if (focused != null) {
            focused.activate();
            // A nested submenu takes the focus; otherwise this menu closes
            if (focused instanceof ContextMenuButton) {
                ContextMenuButton focusedMenuButton = (ContextMenuButton) focused;
                if (focusedMenuButton.getContextPanel().isNested()) {
                    focusedMenuButton.requestFocus();
                } else {
                    hideContextPanel();
                }
            }
        }
    }

    private void focusNextOption() {
        // With nothing focused, the first option gets focus; past the last it wraps to 0. With no
        // options nothing is focused.
        if(ids.length() == 0) return;
        // NONE is negative, so the first press after opening highlights option 0. Otherwise the
        // old option loses its class first, so only one option carries focused.
        if(focusedOption < 0){
            focusedOption = 0;
        }else{
            getFocusedOption().removeClass("focused");
            focusedOption = (focusedOption == ids.length() - 1) ? 0 : focusedOption + 1;
        }
        getFocusedOption().addClass("focused");
    }

    private void focusPreviousOption() {
        if(ids.length() == 0) return;
        if(focusedOption < 0){
            // Mirrors focusNextOption. With nothing highlighted the last option is chosen, and
            // from 0 it wraps to the last, which is 2 with three options.
            focusedOption = ids.length() - 1;
        }else{
            getFocusedOption().removeClass("focused");
            focusedOption = (focusedOption == 0) ? ids.length() - 1 : focusedOption - 1;
        }
        getFocusedOption().addClass("focused");
    }

    @Override
    public void activate(){
        // While the menu is open, activation runs the highlighted option instead of toggling the
        // panel; a closed menu is opened.
        if(getContextPanel().isVisible()){
            activateFocusedOption();
        }else{
            showContextPanel();
        }
    }
    // ------------------------------------------------------------
    // Event listeners
    // ------------------------------------------------------------

    // Key codes: 37 left, 38 up, 39 right, 40 down, 27 escape
    public void keyPress(KeyEvent e) {
        // A disabled button ignores every key.
        if(isEnabled()){
            int k = e.getKeyCode();

            if(isContextPanelVisible()){
                // Only up, down and escape have their default prevented; left and right keep
                // theirs.
                if(38 == k || 40 == k || 27 == k){
                    e.preventDefault();
                }

                if (38 == k) {
                    focusPreviousOption();
                } else if (40 == k) {
                    focusNextOption();
                } else if (39 == k) {
                    // Show hierarchical sub menu if has focus
                    if (getFocusedOption() instanceof ContextMenuButton) {
                        ContextMenuButton focusedMenuButton = (ContextMenuButton) getFocusedOption();
                        if (focusedMenuButton.getContextPanel().isNested()) {
                            focusedMenuButton.showContextPanel();
                            focusedMenuButton.requestFocus();
                        }
                    }
                } else if (37 == k) {
                    // Leave the nested sub menu and give the focus back to its parent menu button
                    if (getContextPanel().isNested()) {
                        // A nested submenu's button sits three parents below the button that owns
                        // the outer menu; the cast depends on that layout.
                        ContextMenuButton parentMenuButton = (ContextMenuButton) getParent().getParent().getParent();
                        // This submenu is hidden before focus returns, and the outer button keeps
                        // its own highlighted index.
                        hideContextPanel();
                        parentMenuButton.requestFocus();
                    }
                } else if (27 == k) {
                    hideContextPanel();
                    // Keeps the escape from reaching further handlers once this menu has closed.
                    e.stopPropagation();
                }
            }else{
                // Show the context menu on arrow ups and downs
                if (38 == k || 40 == k) {
                    // Opening highlights nothing; the next arrow press picks the first or last
                    // option.
                    showContextPanel();
                    e.preventDefault();
                }
            }
        }
    }

    public void keyRelease(KeyEvent e) {
    }

    public void keyType(KeyEvent e) {
    }

    public void mouseClick(MouseEvent e) {
    }

    public void mouseDoubleClick(MouseEvent e) {
    }

    public void mousePress(MouseEvent e) {
    }

    public void mouseRelease(MouseEvent e) {
    }

    public void mouseEnter(MouseEvent e) {
        // The target check ignores enter events that come from the menu, which this button also
        // listens to.
        if(isOpenOnHover() && e.getTarget() == this){
            showContextPanel();
        }
    }

    public void mouseExit(MouseEvent e) {
        // Runs for exits from either the button or the menu.
        if(isOpenOnHover()){
            // Schedules closing the menu after the pointer leaves
            new CloseOnHoverTask(this);
        }
    }

    public void focusGained(FocusEvent e) {
        // Restores the highlight of the remembered option when focus returns, such as after
        // leaving a submenu with the left arrow.
        if(isContextPanelVisible() && focusedOption != NONE){
            Button focused = (Button)getFocusedOption();
            focused.addClass("focused");
        }
    }

    /**
     * Performs the action of the pressed option and closes the menu
     */
    public void actionPerformed(ActionEvent e) {
        performAction(e.getAction());
        hideContextPanel();
    }
}
