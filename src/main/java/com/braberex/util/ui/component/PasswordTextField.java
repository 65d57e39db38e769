/*
 * Text field for password input, marked with its own CSS class. Its factory methods build one and
 * set its label, its placeholder, or both.
 */
package com.braberex.util.ui.component;

public class PasswordTextField  extends TextField  {
	public static final String CLASS_PASSWORD_TEXT_FIELD = "passwordTextField";

	public PasswordTextField() {
		super();
		// The class is added after the TextField constructor has run, so it joins whatever classes
		// TextField already set.
		addClass(CLASS_PASSWORD_TEXT_FIELD);
	}

	public static PasswordTextField newWithLabel(String label) {
		PasswordTextField pf = new PasswordTextField();
		pf.setLabel(label);
		return pf;
	}

        public static PasswordTextField newWithPlaceholder(String placeholder) {
            PasswordTextField pf = new PasswordTextField();
            pf.setPlaceholder(placeholder);
            return pf;
	}
        
        public static PasswordTextField newWithLabelAndPlaceholder(String label, String placeholder) {
            PasswordTextField pf = new PasswordTextField();
            pf.setPlaceholder(placeholder);
            pf.setLabel(label);
            return pf;
        }
}
