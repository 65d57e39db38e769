package com.braberex.util.ui.component;

/**
 * A navigation bar. They are just <code>TabbedPanels</code> with different
 * class names.
 */
public class NavigationBar extends TabbedPanel {

	/**
	 * The navigation bar class.
	 */
	public static final String CLASS_NAVIGATION_BAR = "tabbedPanelNavigation";

	/**
	 * Sets the panel to be displayed at the left.
	 */
	public static final String CLASS_NAVIGATION_BAR_AT_LEFT = "tabbedPanelAtLeft";
	/**
	 * Sets the panel to be displayed at the right.
	 */
	public static final String CLASS_NAVIGATION_BAR_AT_RIGHT = "tabbedPanelAtRight";

	/**
	 * A TabbedPanel with the navigation class added.
	 */
	public NavigationBar() {
		this.addClass(CLASS_NAVIGATION_BAR);
	}

	/**
	 * Creates a tabbed panel that is meant to be displayed at the left.
	 */
	public static TabbedPanel newAtLeft() {
		// Returns a plain TabbedPanel carrying only the at-left class, not the navigation class.
		TabbedPanel panel = new TabbedPanel();
		panel.addClass(CLASS_NAVIGATION_BAR_AT_LEFT);
		return panel;
	}

	/**
	 * Creates a tabbed panel that is meant to be displayed at the right.
	 */
	public static TabbedPanel newAtRight() {
		// Returns a plain TabbedPanel carrying only the at-right class.
		TabbedPanel panel = new TabbedPanel();
		panel.addClass(CLASS_NAVIGATION_BAR_AT_RIGHT);
		return panel;
	}
}
