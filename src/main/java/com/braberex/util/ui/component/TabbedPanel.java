/*
 * Panel that holds several tab pages. Each tab pairs a ButtonPanel header, kept in tabs, with a
 * content panel added as a component, so tab i matches component i. Clicking a header reaches
 * actionPerformed, which finds the tab by its text and records it as selected.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.util.type.Arrays;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class TabbedPanel extends Panel implements ActionListener {

	public static final String CLASS_TABBED_PANEL = "tabbedPanel";
	
	public static final String CLASS_TABBED_PANEL_TAB = "tabbedPanelTab";
	public static final String CLASS_TABBED_PANEL_SELECTED = "tabbedPanelSelected";
	public static final String CLASS_TABBED_PANEL_BEFORE_SELECTED = "tabbedPanelBeforeSelected";
	public static final String CLASS_TABBED_PANEL_AFTER_SELECTED = "tabbedPanelAfterSelected";
	
	private Array<String> texts;
	private Array<ButtonPanel> tabs;
	private int selectedTab;
	
	/**
	 * selectedTab starts at 0 even before any tab exists.
	 */
	public TabbedPanel() {
		addClass(CLASS_TABBED_PANEL);
		texts = new Array<String>();
		tabs = new Array<ButtonPanel>();
		selectedTab = 0;
	}
	
	/**
	 * Index i matches the i-th tab only while every component was added through
	 * createTabWithPanel.
	 */
	public Panel getTabPanel(int index) {
		return (Panel) getComponents().$(index);
	}
	
	public BorderPanel createTab(String text, Icon icon, String description) {
		BorderPanel panel = new BorderPanel(true);
		createTabWithPanel(text, icon, description, panel);
		return panel; //panel is also added as component
	}
	
	public void createTabWithPanel(String text, Icon icon, String description, Panel panel) {
		// The action carries the tab text, which actionPerformed looks up in texts; tabs with
		// equal texts all select the first of them.
		ButtonPanel bp = ButtonPanel.newBasicButtonPanel(null, text, IconBox.newIconBox(icon), new Action(text, null));
		bp.addClass(CLASS_TABBED_PANEL_TAB);
		bp.addActionListener(this);
		tabs.push(bp);
		texts.push(text);
		addComponentImpl(panel);
	}
	
	public Array<ButtonPanel> getTabs() {
		return tabs;
	}

	public int getSelectedTab() {
		return selectedTab;
	}
	
	/**
	 * There is no bounds check: the index is stored as given, and changeState signals the change.
	 */
	public void selectTab(int index) {
		selectedTab = index;
		changeState();
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		selectTab(Arrays.indexOfElement(texts, event.getAction().getId()));
	}
	
}
