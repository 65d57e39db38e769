/*
 * Panel that places each child in a compass region by tagging it with a CSS class. A parallel
 * positions array holds each child's position value in component order, and every add, insert,
 * move and remove updates it alongside the component list so index i in both refers to the same
 * child. The overlap flag is fixed at construction and only adds a CSS class.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;

public class BorderPanel extends Panel {

	//CSS
	public static final String CLASS_BORDER_PANEL = "borderPanel";
	public static final String CLASS_BORDER_PANEL_OVERLAP = "borderPanelOverlap";

	public static final String CLASS_BORDER_PANEL_AT_UNDEFINED = "borderPanelAtUndefined";
	public static final String CLASS_BORDER_PANEL_AT_NORTH = "borderPanelAtNorth";
	public static final String CLASS_BORDER_PANEL_AT_SOUTH = "borderPanelAtSouth";
	public static final String CLASS_BORDER_PANEL_AT_EAST = "borderPanelAtEast";
	public static final String CLASS_BORDER_PANEL_AT_WEST = "borderPanelAtWest";
	public static final String CLASS_BORDER_PANEL_AT_NORTH_EAST = "borderPanelAtNorthEast";
	public static final String CLASS_BORDER_PANEL_AT_NORTH_WEST = "borderPanelAtNorthWest";
	public static final String CLASS_BORDER_PANEL_AT_SOUTH_EAST = "borderPanelAtSouthEast";
	public static final String CLASS_BORDER_PANEL_AT_SOUTH_WEST = "borderPanelAtSouthWest";
	public static final String CLASS_BORDER_PANEL_AT_CENTER = "borderPanelAtCenter";

	private static final String CLASS_BORDER_PANEL_STATIC = "borderPanelStatic";
					

	//CONSTANT VALUES

	public static final int POSITION_UNDEFINED = 0;
	public static final int POSITION_NORTH = 1;
	public static final int POSITION_SOUTH = 2;
	public static final int POSITION_EAST = 3;
	public static final int POSITION_WEST = 4;
	public static final int POSITION_NORTH_EAST = 5;
	public static final int POSITION_NORTH_WEST = 6;
	public static final int POSITION_SOUTH_EAST = 7;
	public static final int POSITION_SOUTH_WEST = 8;
	public static final int POSITION_CENTER = 9;

	// indexed by position value
	private static String[] positionClasses = {
		CLASS_BORDER_PANEL_AT_UNDEFINED,
		CLASS_BORDER_PANEL_AT_NORTH,
		CLASS_BORDER_PANEL_AT_SOUTH,
		CLASS_BORDER_PANEL_AT_EAST,
		CLASS_BORDER_PANEL_AT_WEST,
		CLASS_BORDER_PANEL_AT_NORTH_EAST,
		CLASS_BORDER_PANEL_AT_NORTH_WEST,
		CLASS_BORDER_PANEL_AT_SOUTH_EAST,
		CLASS_BORDER_PANEL_AT_SOUTH_WEST,
		CLASS_BORDER_PANEL_AT_CENTER,
	};

	//ATTRIBUTES

	/**
	 * Whether the border panel is overlapping or not
	 */
	private boolean overlap;
	/**
	 * The positions of the components, in component order
	 */
	private Array<Integer> positions;

	
	//CONSTRUCTOR
	
	public BorderPanel(boolean overlap) {

		//style
		addClass(CLASS_BORDER_PANEL);
		this.overlap = overlap;
		if (overlap) { 	addClass(CLASS_BORDER_PANEL_OVERLAP); }
		//attributes
		positions = new Array<Integer>();
	}

	//ATTRIBUTES

	public void addComponent(Component component, int position) {
		component.addClass(positionClasses[position]);
		// Pushed before the component is added, keeping positions aligned with the component
		// order.
		positions.push(position);								
		addComponentImpl(component);
	}

	public void addStaticComponent(Component component, int position) {
		// Adds the static class on top of the position class, then adds the component as usual.
		component.addClass(CLASS_BORDER_PANEL_STATIC);
		addComponent(component, position);
	}

	public void insertComponentAt(Component component, int index, int position) {
		component.addClass(positionClasses[position]);
		positions.insert(index, position);
		insertComponentAtImpl(component, index);
	}

	public boolean isOverlapping() { return overlap; }
	
	public Array<Integer> getPositions() { return positions; }
		
	//Components
	@Override
	public void moveComponent(int fromIndex, int toIndex) {
		if (fromIndex != toIndex) {
			int fromPosition = positions.splice(fromIndex, 1).$(0);
			// Shifts the target down by one when moving forward, since the removal has closed the
			// gap: for positions [N, S, E, W], moving 1 to 3 removes S and reinserts it at 2,
			// giving [N, E, S, W].
			int insertIndex = (fromIndex < toIndex) ? (toIndex - 1) : toIndex;
			positions.insert(insertIndex, fromPosition);
		}
		// Called even for equal indexes; the positions array needs no change then.
		super.moveComponent(fromIndex, toIndex);
	}

	@Override
	public void removeComponent(int index) {
		positions.splice(index, 1);
		super.removeComponent(index);
	}
}
