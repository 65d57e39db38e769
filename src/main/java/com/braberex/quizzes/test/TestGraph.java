/*
 * Supplies a graph whose only part is a TestGraphModel, created once for the given component and
 * returned by every getGraphModel call.
 */
package com.braberex.quizzes.test;

import com.braberex.graph.GraphInterface;
import com.braberex.graph.GraphModel;
import com.braberex.util.ui.component.Component;

public class TestGraph implements GraphInterface {

	private final GraphModel model;
	
	public TestGraph(Component graphComponent) {
		this.model = new TestGraphModel(graphComponent);
	}

	@Override
	public GraphModel getGraphModel() {
		return model;
	}

}
