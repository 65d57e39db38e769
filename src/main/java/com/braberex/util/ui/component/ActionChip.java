/*
 * Chip that differs only by carrying the actionChip CSS class, plus a factory that creates one and
 * sets its text, activation action and action listener in one call.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.ActionListener;

public class ActionChip extends Chip {

	//CSS
	public static final String CLASS_ACTION_CHIP = "actionChip";
	
	
	//CONSTRUCTOR
	
	public ActionChip() {
		//style
		addClass(CLASS_ACTION_CHIP);
	}
	
	//UTILS
	
	public static ActionChip newActionChip(String text, Action activationAction, ActionListener listener) {
		ActionChip actionChip = new ActionChip();
		actionChip.setText(text);
		actionChip.setActivationAction(activationAction);
		actionChip.addActionListener(listener);
		return actionChip;
	}
	
}
