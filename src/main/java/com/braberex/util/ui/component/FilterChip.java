package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * A Chip which can be selected and is related to a SelectionController
 * for saving its state.
 * 
 * @see Selectable
 * @see SelectionController
 */
public class FilterChip extends Chip implements Field, Selectable {

    /**
     * CSS class for filter chips.
     */
    public final static String CLASS_FILTER_CHIP = "filterChip";

    /**
     * The ID used internally by the {@link SelectionController}
     * of this filter chip.
     */
    private String selectableId;

    private Action changeAction;

    private SelectionController selectionController;

    /**
     * Creates a new unselected filter chip representing the filter given as the
     * parameter.
     */
    public FilterChip(String selectableId) {
        addClass(CLASS_FILTER_CHIP);
        this.selectableId = selectableId;
        changeAction = null;
        // Each chip starts with its own controller holding only itself, unselected;
        // setSelectionController moves it into a shared one.
        selectionController = new SelectionController(selectableId);
        selectionController.addSelectable(this, false);
    }

    /**
     * Creates a new FilterChip with the given text, filter, change action and
     * action listener.
     */
    public static FilterChip newFilterChip(String text, String filter, Action changeAction, ActionListener actionListener) {
        FilterChip chip = new FilterChip(filter);
        chip.setText(text);
        chip.setChangeAction(changeAction);
        chip.addActionListener(actionListener);
        return chip;
    }

    /**
     * Returns “true” if this chip is selected and “false” otherwise. "true" and
     * "false" strings are used because {@link Field} implementations only handle
     * string values.
     */
    public String getValue() {
        if (isSelected()) {
            return "true";
        } else {
            return "false";
        }
    }

    /**
     * Sets whether this chip is selected or not. Any value other than "false"
     * selects the chip.
     */
    public void setValue(String value) {
        // Null value throws; any string but "false", including "", selects.
        setSelected(!value.equals("false"));
    }
    
    public SelectionController getSelectionController() {
        return selectionController;
    }

    public void setSelectionController(SelectionController selectionController) {
        // The selection is read before the switch so it carries into the new controller.
        boolean selected = this.selectionController.isSelected(selectableId);
        if (this.selectionController != null) {
            this.selectionController.removeSelectable(selectableId);
        }
        this.selectionController = selectionController;
        this.selectionController.addSelectable(this, selected);
    }

    public Component getComponent() {
        return this;
    }
    

    public String getSelectableId() {
        return selectableId;
    }
    
    public Action getChangeAction() {
        return changeAction;
    }

    /**
     * Sets the action that is performed whenever the value of this field changes.
     * By default the field does not preform any action.
     */
    public void setChangeAction(Action changeAction) {
        this.changeAction = changeAction;
    }

    /*
     * True if this filter is currently selected, false in other case.
     */
    public boolean isSelected() {
        // Selection lives in the controller, not in the chip.
        return selectionController.isSelected(selectableId);
    }

    /*
     * Allows updating the state of this filter.
     */
    public void setSelected(boolean selected) {
        selectionController.setSelected(selectableId, selected);
    }
}
