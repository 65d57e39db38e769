/*
 * Shows a toolbar definition as a tree of checkboxes, so the user can choose which items to keep.
 * It then turns that choice back into a smaller definition. setDefinition has to run first: it
 * stores the definition and rebuilds the tree from a clone, and every checkbox starts selected and
 * reports to this selector. computeGraphToolbarDefinition clones the stored definition and deletes
 * the id of each unselected item. updateComponent works the other way, setting each leaf checkbox
 * from whether a given definition contains its id.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.quizzes.impl.ui.controller.QuizzesStudioController;
import com.braberex.std.Array;
import com.braberex.util.type.IconUtils;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.ExpansionCheckbox;
import com.braberex.util.ui.component.TreeSelector;
import com.braberex.util.ui.controller.ExpansionCheckboxController;
import com.braberex.util.ui.controller.ToolbarDefinition;

import java.util.Iterator;

public class ToolbarTreeSelector extends TreeSelector {

	private static final String ICON_PARENT_NAME = "chevron_right";
	private static final String ICON_PARENT_TYPE = "material";
	private QuizzesStudioController controller;
	private static final String ACTION_GRAPH_TOOLBAR_CHANGED = "graphToolbarChanged";
	private ToolbarDefinition definition;

	public ToolbarTreeSelector(QuizzesStudioController controller) {
		this.controller = controller;
		// Every checkbox change raises this one action, with "graphToolbarChanged" as both its
		// name and its value.
		this.setChangeAction(new Action(ACTION_GRAPH_TOOLBAR_CHANGED, ACTION_GRAPH_TOOLBAR_CHANGED));
	}

	public ToolbarDefinition computeGraphToolbarDefinition() {
		Array unselectedItems = getUnselectedItems(null);
		// Throws NullPointerException if setDefinition has never been called, because definition
		// is still null.
		ToolbarDefinition result = definition.clone();
		Iterator iterator = unselectedItems.iterator();
		while (iterator.hasNext()) {
			// Each unselected entry is cast to String and used as an item id to delete.
			result.deleteItem((String) iterator.next());
		}
		return result;
	}

	public void setDefinition(ToolbarDefinition definition) {
		// Clears the previous tree first, so calling setDefinition again replaces the items
		// instead of adding to them.
		removeAllComponents();
		this.definition = definition;
		ToolbarDefinition d = definition.clone();
		Iterator iterator = d.getItems().iterator();
		while (iterator.hasNext()) {
			ToolbarDefinition def = (ToolbarDefinition) iterator.next();
			def.flatLevel();
			addElementFromToolbarDefinition(def);
		}
	}

	public void updateComponent(ToolbarDefinition def) {
		Iterator iterator = getChildren().iterator();
		while (iterator.hasNext()) {
			updateExpansionCheckbox((ExpansionCheckbox) (Component) iterator.next(), def);
		}
	}

	private void updateExpansionCheckbox(ExpansionCheckbox cb, ToolbarDefinition def) {
		// Parent checkboxes only recurse into their children. Only leaves get a state, selected
		// exactly when def has an item with the same id.
		if (cb.getController().isParent()) {
			Iterator iterator = cb.getController().getItems().iterator();
			while (iterator.hasNext()) {
				updateExpansionCheckbox((ExpansionCheckbox) iterator.next(), def);
			}
		} else {
			if (def.getItemById(cb.getId()) != null)
				cb.getController().setState(ExpansionCheckboxController.STATE_SELECTED, true, false);
			else
				cb.getController().setState(ExpansionCheckboxController.STATE_UNSELECTED, true, false);
		}
	}

	private void addElementFromToolbarDefinition(ToolbarDefinition def) {
		ExpansionCheckbox item = generateItemFromDefinition(def, 0);
		addElement(item);
	}

	/**
	 * Builds the checkbox depth first. level is the nesting depth: 0 for a top-level item and 1
	 * for each of its children. For an icon, the item's own icon is used if it resolves to one,
	 * otherwise a chevron if the item is a parent, otherwise none.
	 */
	private ExpansionCheckbox generateItemFromDefinition(ToolbarDefinition def, int level) {
		ExpansionCheckbox res = new ExpansionCheckbox();
		res.addActionListener(this);
		res.setState(ExpansionCheckboxController.STATE_SELECTED);
		Array children = def.getItems();
		for (int i=0;i<children.length();i++) {
			ExpansionCheckbox cb = generateItemFromDefinition((ToolbarDefinition) children.$(i), level + 1);
			res.getController().addItem(cb);
		}
		Icon baseIcon = IconUtils.newFromNameAndType(def.getIconName(), def.getIconFormat());
		if (baseIcon != null)
			res.setIcon(baseIcon);
		else if (def.isParent())
			res.setIcon(IconUtils.newFromNameAndType(ICON_PARENT_NAME, ICON_PARENT_TYPE));
		if (def.getValue() != null)
			res.setValue(def.getValue());
		res.setId(def.getId());
		// The title is a key that controller.graphT translates.
		res.setTitle(controller.graphT(def.getTitle()));
		res.setLevel(level);
		res.refreshView();
		// The inner checkbox gets the item id plus "_cb", so an item with id "zoom" gets a
		// checkbox with id "zoom_cb".
		res.getCheckbox().setId(def.getId() + "_cb");
		return res;
	}
}
