/*
 * A panel of ExpansionCheckbox elements. It gathers the ids of unselected checkboxes by walking
 * each checkbox's content recursively. It also listens for checkbox actions and answers each one
 * by performing its own changeAction.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.controller.ExpansionCheckboxController;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

/*
 * Represents an expandable tree with selected items.
 */
public class TreeSelector extends FlowPanel implements ActionListener
{
	private final static String ACTION_CHECKBOX = "treeSelectorActionCheckbox";

	final private static String CLASS_COMPONENT_TREE_SELECTOR = "treeSelector";

	
	private Action changeAction;
	
	public TreeSelector()
	{
		super(2);
		addClass("panelCard").addClass(CLASS_COMPONENT_TREE_SELECTOR);
		getStyle().setVerticalAlignment(0);
		// The default change action carries the ACTION_CHECKBOX command until setChangeAction
		// replaces it.
		this.changeAction = new Action(null, ACTION_CHECKBOX);
	}
	
	public void addElement( ExpansionCheckbox element)
	{
		addComponent( element);
	}
	
	public void addElementFromData( int level, String iconId, Icon icon)
	{
		addComponent( ExpansionCheckbox.createExpansionCheckbox(level, icon, iconId));
	}
	
	/*
	 * Explores the entire tree returning all the non-selected elements.
	 */
	public Array<String> getUnselectedItems( Array<Component> list)
	{
		Array<String> result = new Array<String>();
		Array<Component> elements = list;
		// A null list starts the walk at this panel's children; recursive calls pass a checkbox's
		// content components instead.
		if( elements == null)
		{
			elements = this.getChildren();
		}
		
		for( Component comp : elements)
		{
			// Every element walked must be an ExpansionCheckbox; any other component throws a
			// ClassCastException here.
			ExpansionCheckbox currentCheckbox = (ExpansionCheckbox)comp;
			// An unselected checkbox contributes only its own id, without its descendants. Any
			// other state descends into its content. For example, a selected parent with
			// unselected child A yields A plus whatever unselected items lie below its other
			// children.
			if( currentCheckbox.getController().getState() == ExpansionCheckboxController.STATE_UNSELECTED)
			{
				result.push( currentCheckbox.getId());
			}
			else
			{
				Arrays.addAll( result, this.getUnselectedItems( currentCheckbox.getContent().getComponents()));
			} 
		}
		return result;
	}

	public void setChangeAction( Action action)
	{
		this.changeAction = action;
	}
	
	public void actionPerformed( ActionEvent actionEvent)
	{
		// Only events with the ACTION_CHECKBOX command are forwarded; all other actions are
		// ignored.
		if( actionEvent.getAction().getCommand().equals( ACTION_CHECKBOX))
		{
			this.performAction( this.changeAction);
		}
	}
}
