/*
 * Label that runs an optional action when activated. The constructor attaches an
 * ActivationController and turns activation on release off, and activate performs the stored
 * action through performAction; the factory fills in text, action and listener.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.ActivationController;
import com.braberex.util.ui.interaction.ActionListener;

public class ActionLabel extends Label {
	
	//CSS
	public static final String CLASS_ACTION_LABEL = "actionLabel";
	
	
	//ATTRIBUTES
	
	/**
	 * The label activation action
	 */
	private Action activationAction;
	/**
	 * The label activation controller
	 */
	private ActivationController activationController;

	
	//CONSTRUCTOR
	
	public ActionLabel() { 
		//style
		addClass(CLASS_ACTION_LABEL);
		//attributes
		activationAction = null;
		activationController = new ActivationController(this, true);
		// Switched off right after construction; Button, built the same way, leaves this setting
		// as the controller sets it.
		activationController.setActivateOnRelease(false);
	}
	
	//Utils
	
	public static ActionLabel newWithText(String text, Action activationAction, ActionListener listener) {
		ActionLabel actionLabel = new ActionLabel();
		actionLabel.setText(text);
		actionLabel.setActivationAction(activationAction);
		actionLabel.addActionListener(listener);
		return actionLabel;
	}

	//ATTRIBUTES
	
	public Action getActivationAction() {
		return activationAction;
	}
	
	/**
	 * 
	 * @param activationAction Action executed when the label is activated
	 */
	public void setActivationAction(Action activationAction) {
		this.activationAction = activationAction;
	}
	
	public ActivationController getActivationController() { return activationController; }
	
	
	@Override
	public void activate() {
		// With no action set, activation does nothing.
		if (getActivationAction() != null) { performAction(getActivationAction()); }
	}

}
