package com.braberex.quizzes.impl.ui.component;

import com.braberex.util.ui.component.Component;

public interface AuthoringFieldComponent
{	
	/**
	 * Returns the UI component that renders this field.
	 */
	public Component getComponent();
	
	/**
	 * Save author answer values.
	 */
	public void saveQuestion();
	
	/**
	 * Respond to other components contents change internally.
	 */
	public void innerContentChanged();
}
