/*
 * Builds an expansion panel whose summary row holds a checkbox, a divider and a wrapper carrying
 * an optional icon and a title, indented by level. Callers set the level, icon and title, then
 * call refreshView to lay the summary out; createExpansionCheckbox does these steps in that order.
 * Clicks on the wrapper expand or collapse the panel, but only when the controller reports it is a
 * parent. Ticking the checkbox first updates the controller and then performs an action that
 * carries this panel's id. setState changes the checkbox without letting its own events through.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.controller.ExpansionCheckboxController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.MouseEvent;

/**
 * {@link ExpansionPanel} whose summary contains a checkbox, an optional icon and a title.
 */
public class ExpansionCheckbox extends ExpansionPanel implements ActionListener {

    public static final String ACTION_CHECKBOX = "treeSelectorActionCheckbox";

    private static final String CHECKBOX_ID = "checkboxId";
    private static final String CLASS_UNDETERMINED = "undetermined";
    private static final String CLASS_CHECKBOX_EXPANSION_PANEL = "checkboxExpansionPanel";
    private static final String CLASS_CHECKBOX_EXPANSION_PANEL_SUMMARY = "checkboxExpansionPanelSummary";
    private static final String CLASS_EXPANSION_CHECKBOX_WRAPPER = "checkboxExpansionPanelWrapper";
    private static final String CLASS_EXPANSION_PANEL_COLLAPSED = "expansionPanelCollapsed";
    private static final String CLASS_EXPANSION_PANEL_EXPANDED = "expansionPanelExpanded";
    private static final String ICON_EXPAND_MORE = "expand_more";
    private static final String ICON_EXPAND_LESS = "chevron_right";
    private ExpansionCheckboxController controller;
    private int level;
    private Label text;
    private String title;
    private String value;
    private CheckBox checkBox;
    private Divider divider;
    private IconBox iconBox;
    private FlowPanel wrapper;

    /**
     * False only while setState runs, so actionPerformed ignores any checkbox action raised by a
     * state change made in code.
     */
    private boolean listening = true;

    public ExpansionCheckbox() {
        super();
        addClass(CLASS_CHECKBOX_EXPANSION_PANEL);
        controller = new ExpansionCheckboxController(this);
                
        iconBox = new IconBox();
        checkBox = CheckBox.newCheckBox("", CHECKBOX_ID, new Action("", ""), this);
        divider = new Divider(true);
        text = new Label();
        wrapper = new FlowPanel(0);
        wrapper.addClass(CLASS_EXPANSION_CHECKBOX_WRAPPER);

        // The wrapper gets this panel's mouse and key listeners, and mouseClick below toggles only
        // for events from the wrapper. A click on the checkbox therefore ticks it without
        // expanding or collapsing the panel.
        wrapper.addDefaultMouseListener(this);
        wrapper.addKeyListener(this);
        
        summary.addClass(CLASS_CHECKBOX_EXPANSION_PANEL_SUMMARY);
    }

    /**
     * The setters only store values, so refreshView must run last for the title, level and icon to
     * appear.
     */
    public static ExpansionCheckbox createExpansionCheckbox(int level, Icon icon, String title) {
        ExpansionCheckbox expansionChkbx = new ExpansionCheckbox();
        expansionChkbx.setLevel(level);
        expansionChkbx.setIcon(icon);
        expansionChkbx.setTitle(title);
        expansionChkbx.refreshView();
        return expansionChkbx;
    }

    public CheckBox getCheckbox() {
        return checkBox;
    }

    /**
     * Clears both panels and rebuilds them in a fixed order: the checkbox, the divider, then the
     * wrapper. The icon box is added only if it holds an icon at this moment, so an icon set after
     * this call stays hidden until refreshView runs again.
     */
    public void refreshView() {
        wrapper.removeAllComponents();
        summary.removeAllComponents();

        text.setText(title);
        wrapper.setIndentationLevel(level);
        if (iconBox.getIcon() != null) {
            wrapper.addComponent(iconBox);
        } else {
            // With no icon, the 20-unit left margin keeps the title where the icon would have
            // been.
            text.getStyle().setMargin(0, 0, 0, 20);
        }

        wrapper.addComponent(text);
        summary.addComponent(checkBox);
        summary.addComponent(divider);
        summary.addComponent(wrapper);

    }

    public void addExpansionCheckbox(ExpansionCheckbox expansionCheckbox) {
        getContent().addComponent(expansionCheckbox);
    }

    public ExpansionCheckboxController getController() {
        return controller;
    }

    public Icon getIcon() {
        return iconBox.getIcon();
    }

    public void setIcon(Icon icon) {
        this.iconBox.setIcon(icon);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(int indentationLevel) {
        this.level = indentationLevel;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * State can be 0 (unselected), 1 (undetermined) or 2 (selected).
     */
    public void setState(int state) {
        // For state 1, the checkbox gets the "selected" and "undetermined" classes, but
        // setSelected is never called, so its selection stays as it was. Any value other than 0, 1
        // or 2 changes nothing.
        listening = false;
        if (state == ExpansionCheckboxController.STATE_UNSELECTED) {
            checkBox.setSelected(false);
            checkBox.removeClass(CLASS_UNDETERMINED);
        } else if (state == ExpansionCheckboxController.STATE_UNDETERMINED) {
            checkBox.addClass("selected");
            checkBox.addClass(CLASS_UNDETERMINED);
        } else if (state == ExpansionCheckboxController.STATE_SELECTED) {
            checkBox.removeClass(CLASS_UNDETERMINED);
            checkBox.setSelected(true);
        }
        listening = true;
    }

    @Override
    public void expand() {
        // A leaf panel never expands or collapses. Expanding or collapsing also replaces the icon
        // box's icon with an expand or chevron icon, which overwrites any icon given when the
        // panel was created.
        if(!controller.isParent()) {
            return;
        }
        if (isExpanded()) {
            return;
        }
        expanded = true;
        iconBox.setIcon(new MaterialIcon(ICON_EXPAND_MORE));
        removeClass(CLASS_EXPANSION_PANEL_COLLAPSED);
        addClass(CLASS_EXPANSION_PANEL_EXPANDED);
        changeState();

    }

    @Override
    public void collapse() {
        if(!controller.isParent()) {
            return;
        }
        if (!isExpanded()) {
            return;
        }
        expanded = false;
        iconBox.setIcon(new MaterialIcon(ICON_EXPAND_LESS));
        removeClass(CLASS_EXPANSION_PANEL_EXPANDED);
        addClass(CLASS_EXPANSION_PANEL_COLLAPSED);
        changeState();

    }

    public void mouseClick(MouseEvent event) {
        // Clicks from the summary reach this listener as well, since the parent registered it
        // there, but only wrapper clicks toggle the panel.
        if (event.getSource() == wrapper) {        
            if (!isEnabled())
                return;

            event.preventDefault();
            if (!isExpanded()) {
                expand();
            } else {
                collapse();
            }
    
            if (expandCollapseAction != null) {
                performAction(expandCollapseAction);
            }
        }
    }

    public void actionPerformed(ActionEvent event) {
        if (listening) {
            if (event.getTarget() == checkBox) {
                // Updates the controller state before the checkbox action is performed.
                controller.directUpdateState();
                
                performAction(new Action(getId(), ACTION_CHECKBOX));
            }
        }
    }
}
