/*
 * Gives the test graph a TestDisplay and a TestGraphComponent that forwards focus and blur to the
 * quiz component. Both are created once in the constructor and returned unchanged. Toolbar,
 * insertion, awake and view-only calls do nothing.
 */
package com.braberex.quizzes.test;

import com.braberex.graph.GraphModel;
import com.braberex.util.graphics.Display;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.controller.ToolbarDefinition;

public class TestGraphModel implements GraphModel {
	
	private Display display;
	private Component graphComponent;
	
	public TestGraphModel(Component graphComponent) {
		this.display = new TestDisplay();
		this.graphComponent = new TestGraphComponent(graphComponent);
	}

	@Override
	public void updateGraphToolbar(ToolbarDefinition graphToolbar) {

	}

	@Override
	public Display getDisplay() {
		return display;
	}

	@Override
	public Component getGraphComponent() {
		return graphComponent;
	}

	@Override
	public void insertInto(Object element) {
		
	}

	@Override
	public void setAwakeMode(boolean awakeMode) {
		
	}

	@Override
	public void enterViewOnly(boolean enter) {
		
	}

	@Override
	public void exitViewOnly() {
		
	}

}
