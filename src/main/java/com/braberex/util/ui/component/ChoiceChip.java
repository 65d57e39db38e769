/*
 * A chip that acts as a boolean form field whose selected state is kept in a SelectionController
 * rather than in the chip itself. Each chip starts with a private controller keyed by its
 * selectableId; swapping in a shared controller carries its current state across, and getValue and
 * setValue map that state to the strings true and false.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.Selectable;
import com.braberex.util.ui.controller.SelectionController;
import com.braberex.util.ui.interaction.ActionListener;

public class ChoiceChip extends Chip implements Field, Selectable {
  public static final String CLASS_CHOICE_CHIP = "choiceChip";

  private String selectableId;
  private Action changeAction;
  private SelectionController selectionController;

  public ChoiceChip(String selectableId) {
    addClass(CLASS_CHOICE_CHIP);
    this.selectableId = selectableId;
    this.changeAction = null;
    // Registers itself unselected in its own controller so that isSelected and setSelected work
    // before any shared controller is assigned.
    selectionController = new SelectionController(selectableId);
    selectionController.addSelectable(this, false);
  }

  public static ChoiceChip newChoiceChip(
    String label,
    String selectableId,
    Action activationAction,
    ActionListener actionListener
  ) {
    ChoiceChip chip = new ChoiceChip(selectableId);
    chip.setText(label);
    chip.setChangeAction(activationAction);
    chip.addActionListener(actionListener);
    return chip;
  }

  public String getValue() {
    if (isSelected()) {
      return "true";
    }
    return "false";
  }

  public void setValue(String value) {
    // Only the exact string false clears the selection; any other text, including False or an
    // empty string, selects the chip.
    setSelected(!value.equals("false"));
  }

  // Selectable methods

  public SelectionController getSelectionController() {
    return selectionController;
  }

  public void setSelectionController(SelectionController selectionController) {
    // Reads the state from the old controller before deregistering from it, then re-adds the chip
    // to the new controller with that same state.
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

  public void setChangeAction(Action changeAction) {
    this.changeAction = changeAction;
  }

  public boolean isSelected() {
    return selectionController.isSelected(selectableId);
  }

  public void setSelected(boolean selected) {
    selectionController.setSelected(selectableId, selected);
  }
}
