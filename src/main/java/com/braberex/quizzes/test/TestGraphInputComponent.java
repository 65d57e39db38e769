/*
 * Prepares a graph input widget for tests. It first sets the widget's value to the empty geometry
 * file, then attaches a TestGraph built around the same widget.
 */
package com.braberex.quizzes.test;

import com.braberex.graph.GraphInterface;
import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.util.test.TestComponent;

public class TestGraphInputComponent extends TestComponent {

	private GraphInterface graph;
	private GraphInputComponent graphInputComponent;

	public TestGraphInputComponent(GraphInputComponent graphInputComponent) {
		this.graphInputComponent = graphInputComponent;
		this.graphInputComponent.setValue(GraphInputComponent.EMPTY_GEOMETRY_FILE);
		graph = new TestGraph(graphInputComponent);
		this.graphInputComponent.setGraph(graph);
	}
	
}
