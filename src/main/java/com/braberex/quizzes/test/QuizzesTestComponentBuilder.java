package com.braberex.quizzes.test;

import com.braberex.quizzes.impl.ui.component.CalcMeInputComponent;
import com.braberex.quizzes.impl.ui.component.GraphInputComponent;
import com.braberex.quizzes.impl.ui.component.MathTypeInputComponent;
import com.braberex.quizzes.impl.ui.component.PopupTextField;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.TestComponent;
import com.braberex.util.test.TestComponentBuilder;
import com.braberex.util.test.TestComputedStyle;
import com.braberex.util.ui.component.Component;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Component builder that swaps selected Quizzes input components for test doubles, so they can run
 * without real editors or graphs.
 */
public class QuizzesTestComponentBuilder extends TestComponentBuilder {

	public QuizzesTestComponentBuilder(ComponentTestSuite testSuite) {
		super(testSuite);
	}
	
	/**
	 * The components this builder has seen. The quiz widgets build themselves in getElement()
	 * while their element is null, and the default builder reads getElement() first; so a
	 * component seen for the first time gets a placeholder element (no TestComponent) until a
	 * builder sets its own.
	 */
	private final Set<Component> seen = Collections.newSetFromMap(new IdentityHashMap<Component, Boolean>());
	private static final Object PLACEHOLDER = new Object();

	public Object buildComponent(Component component, Object nativeElement) {
		if (seen.add(component)) {
			component.setElement(PLACEHOLDER);
		}
		// The component is pointed at mainBuilder, so any children it builds go through the full
		// builder chain.
		component.setComponentBuilder(mainBuilder);
		TestComponent testComponent = null;
		if(component instanceof PopupTextField) {
			testComponent = new TestPopupTextField((PopupTextField) component);
		} else if (component instanceof MathTypeInputComponent) {
			testComponent = new TestMathTypeInputComponent((MathTypeInputComponent)component);
		} else if (component instanceof CalcMeInputComponent) {
			testComponent = new TestCalcMeInputComponent((CalcMeInputComponent)component);
		} else if (component instanceof GraphInputComponent) {
			testComponent = new TestGraphInputComponent((GraphInputComponent)component);
		}
		
		// Only components replaced here get the test computed style and the default listener. For
		// any other component, null is returned so the next builder in the chain can handle it.
		if(testComponent != null) {
			component.setElement(testComponent);
			component.setComputedStyle(new TestComputedStyle(component));
			component.addDefaultComponentListener(listener);			
		}
		return testComponent;
	}

}
