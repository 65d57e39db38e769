/*
 * Stands for a graph's own component in tests. Focus and blur requests are fired as focusRequested
 * and blurRequested events on the wrapped quiz component, which each request also returns.
 */
package com.braberex.quizzes.test;

import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.GenericEvent;

public class TestGraphComponent extends Component {

	private Component quizzesComponent;
		
	public TestGraphComponent(Component quizzesComponent) {
		this.quizzesComponent = quizzesComponent;
	}
	
	public Component requestFocus() {
    	quizzesComponent.fireEvent(GenericEvent.createComponentEvent(quizzesComponent, "focusRequested"));
    	return quizzesComponent;
	}
	
	public Component requestBlur() {
		quizzesComponent.fireEvent(GenericEvent.createComponentEvent(quizzesComponent, "blurRequested"));
		return quizzesComponent;
	}
}
