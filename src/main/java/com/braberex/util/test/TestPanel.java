/*
 * Test wrapper for a Panel: whenever a child is added, it asks the panel's component builder to
 * build that child, passing this wrapper as the second argument. Removals and moves are ignored.
 */
package com.braberex.util.test;

import com.braberex.util.ui.component.Panel;
import com.braberex.util.ui.interaction.ComponentTreeEvent;
import com.braberex.util.ui.interaction.ComponentTreeListener;

public class TestPanel extends TestComponent implements ComponentTreeListener {
	private Panel panel;
	
	public TestPanel(Panel panelComponent) {
		super();
		panel = panelComponent;
		// Registering in the constructor means children added from then on are built.
		panel.addComponentTreeListener(this);
	}

	public void childAdded(ComponentTreeEvent event) {
		panel.getComponentBuilder().buildComponent(event.getChild(), this);
	}

	public void childRemoved(ComponentTreeEvent event) {
	}

	public void childMoved(ComponentTreeEvent event) {
	}
}
