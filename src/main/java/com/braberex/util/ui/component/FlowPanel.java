package com.braberex.util.ui.component;

/**
 * Panel that hosts other components, drawing them in a certain flow (left to
 * right, top to bottom...)
 * 
 */
public class FlowPanel extends Panel {
	public static final String CLASS_FLOW_PANEL = "flowPanel";
	/**
	 * Indicates that children are added from left to right in a single line.
	 */
	public static final String CLASS_FLOW_PANEL_LEFT_TO_RIGHT = "flowPanelLeftToRight";
	/**
	 * Indicates that children are added from left to right, wrapping lines as
	 * needed.
	 */
	public static final String CLASS_FLOW_PANEL_LEFT_TO_RIGHT_WITH_WRAP = "flowPanelLeftToRightWithWrap";
	/**
	 * Indicates that children are added from top to bottom in a single line.
	 */
	public static final String CLASS_FLOW_PANEL_TOP_TO_BOTTOM = "flowPanelTopToBottom";
	/**
	 * Indicates that children are added from right to left in a single line.
	 */
	public static final String CLASS_FLOW_PANEL_RIGHT_TO_LEFT = "flowPanelRightToLeft";
	/**
	 * Indicates that children are added from right to left, wrapping lines as
	 * needed.
	 */
	public static final String CLASS_FLOW_PANEL_RIGHT_TO_LEFT_WITH_WRAP = "flowPanelRightToLeftWithWrap";

	/**
	 * @see #CLASS_FLOW_PANEL_LEFT_TO_RIGHT CLASS_FLOW_PANEL_LEFT_TO_RIGHT
	 */
	public static final int DIRECTION_LEFT_TO_RIGHT = 0;
	/**
	 * @see #CLASS_FLOW_PANEL_LEFT_TO_RIGHT_WITH_WRAP
	 *      CLASS_FLOW_PANEL_LEFT_TO_RIGHT_WITH_WRAP
	 */
	public static final int DIRECTION_LEFT_TO_RIGHT_WITH_WRAP = 1;
	/**
	 * @see #CLASS_FLOW_PANEL_TOP_TO_BOTTOM CLASS_FLOW_PANEL_TOP_TO_BOTTOM
	 */
	public static final int DIRECTION_TOP_TO_BOTTOM = 2;
	/**
	 * @see #CLASS_FLOW_PANEL_RIGHT_TO_LEFT CLASS_FLOW_PANEL_RIGHT_TO_LEFT
	 */
	public static final int DIRECTION_RIGHT_TO_LEFT = 3;
	/**
	 * @see #CLASS_FLOW_PANEL_RIGHT_TO_LEFT_WITH_WRAP
	 *      CLASS_FLOW_PANEL_RIGHT_TO_LEFT_WITH_WRAP
	 */
	public static final int DIRECTION_RIGHT_TO_LEFT_WITH_WRAP = 4;

	/**
	 * Indexed by the DIRECTION_ constants, so the order here must match their values 0 to 4.
	 */
	private static final String[] DIRECTION_CLASSES = {
			CLASS_FLOW_PANEL_LEFT_TO_RIGHT,
			CLASS_FLOW_PANEL_LEFT_TO_RIGHT_WITH_WRAP,
			CLASS_FLOW_PANEL_TOP_TO_BOTTOM, CLASS_FLOW_PANEL_RIGHT_TO_LEFT,
			CLASS_FLOW_PANEL_RIGHT_TO_LEFT_WITH_WRAP };

	/**
	 * Kept so that setDirection knows which direction class to remove.
	 */
	private int direction;

	/**
	 * Creates a flow panel.
	 * 
	 * @param direction
	 *            The direction in which the components will be laid out. Use
	 *            the <code>DIRECTION_</code> constants.
	 */
	public FlowPanel(int direction) {
		// The direction must be in the range 0 to 4, or the array lookup throws before any field
		// is set.
		this.addClass(CLASS_FLOW_PANEL).addClass(DIRECTION_CLASSES[direction]);
		this.direction = direction;
	}

	/**
	 * Creates a flow panel and then adds a child component.
	 * 
	 * @param direction
	 *            The direction in which the components will be laid out. Use
	 *            the <code>DIRECTION_</code> constants.
	 * @param child
	 *            The child to add to the panel.
	 */
	public static FlowPanel newWithChild(int direction, Component child) {
		FlowPanel panel = new FlowPanel(direction);
		panel.addComponent(child);
		return panel;
	}

	/**
	 * Surrounds the specified component with a flow panel with a border.
	 * 
	 * @param child
	 *            The component to surround with a border.
	 * @param top
	 *            The border size for the top, in pixels.
	 * @param right
	 *            The border size for the right, in pixels.
	 * @param bottom
	 *            The border size for the bottom, in pixels.
	 * @param left
	 *            The border size for the left, in pixels.
	 */
	public static FlowPanel surroundWithBorder(Component child, int top,
			int right, int bottom, int left) {
		// Top to bottom with a single child, so the panel only adds the border around that child.
		FlowPanel toRet = new FlowPanel(DIRECTION_TOP_TO_BOTTOM);
		toRet.addComponent(child);
		toRet.getStyle().setBorderSize(top, right, bottom, left);
		return toRet;
	}

	/**
	 * Adds a child component at the appropiate side.
	 */
	public void addComponent(Component c) {
		// Overridable entry point; subclasses such as Interval call this from their constructors
		// to place their parts.
		addComponentImpl(c);
	}

	/**
	 * Adds a child component at the specified index in a panel.
	 */
	public void insertComponentAt(Component c, int pos) {
		insertComponentAtImpl(c, pos);
	}

	/**
	 * Returns the direction set in the constructor or via
	 * <code>setDirection</code>
	 */
	public int getDirection() {
		return direction;
	}

	/**
	 * Swaps the old direction class for the new one so that exactly one direction class stays on
	 * the panel. An out-of-range value throws before the stored direction changes.
	 */
	public void setDirection(int direction) {
		this.removeClass(DIRECTION_CLASSES[this.direction]).addClass(
				DIRECTION_CLASSES[direction]);
		// Updated last, so the next call removes the class that was actually added.
		this.direction = direction;
	}

}
