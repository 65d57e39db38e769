/*
 * Wraps a popup text field for tests. It builds the field's button with the field's own component
 * builder right away, and builds the modal window only when the field reports an action with id
 * windowLoaded.
 */
package com.braberex.quizzes.test;

import com.braberex.quizzes.impl.ui.component.PopupTextField;
import com.braberex.util.test.TestComponent;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class TestPopupTextField extends TestComponent implements ActionListener {

	private PopupTextField textField; 
	
	public TestPopupTextField(PopupTextField textField) {
		this.textField = textField;
		// Registering as a listener before anything is built lets actionPerformed receive the
		// windowLoaded action.
		this.textField.addActionListener(this);
		this.textField.getComponentBuilder().buildComponent(this.textField.getButton(), this);
	}

	public void actionPerformed(ActionEvent action) {
		if (action.getAction().getId().equals("windowLoaded")) {
			textField.getComponentBuilder().buildComponent(textField.getModalWindow(), this);
		}
	}
	
}
