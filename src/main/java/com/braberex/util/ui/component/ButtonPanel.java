/*
 * Flow panel acting as a single clickable row: an optional icon, title and arrow laid out as
 * children, with an activation controller attached in the constructor and activate running the
 * stored action. The static factories all end in newCustomButtonPanel; the basic form uses
 * indentation 0, and a null text gives no title.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.controller.ActivationController;

public class ButtonPanel extends FlowPanel {

	//CSS
	private static final String CLASS_BUTTON_PANEL = "buttonPanel";
	
	//ATTRIBUTES
	
	/**
	 * The button panel's tooltip
	 */
	private String tooltip;
	/**
	 * The button panel's main action
	 */
	private Action activationAction;
	
	
	//CONSTRUCTOR
	
	public ButtonPanel() {
		super(0);
		//style
		addClass(CLASS_BUTTON_PANEL);
		//controllers
		new ActivationController(this, true);
	}
	
	//ATTRIBUTES
	
	public Action getActivationAction() {
		return activationAction;
	}
	
	public void setActivationAction(Action activationAction) {
		this.activationAction = activationAction;
	}
	
	public String getTooltip() {
		return tooltip;
	}

	/**
	 * 
	 * @param tooltip The tooltip for the button
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		changeState();
	}
	
	//UTILS
	
	public static ButtonPanel newBasicButtonPanel(Component icon, String text, Component arrow, Action activationAction) {
		return newIndentedButtonPanel(icon, text, arrow, 0, activationAction);
	}
	
	public static ButtonPanel newIndentedButtonPanel(Component icon, String text, Component arrow, int indentationLevel, Action activationAction) {
		Label textLabel = (text == null) ? null : Label.newWithText(text);
		return newCustomButtonPanel(icon, textLabel, arrow, indentationLevel, activationAction);
	}
	
	/**
	 * Children are added in the order icon, title, arrow, skipping nulls; the indentation reaches
	 * CSS as a string, so level 3 becomes --indentation-level: 3.
	 */
	public static ButtonPanel newCustomButtonPanel(Component icon, Component title, Component arrow, int indentationLevel, Action activationAction) {
		
		ButtonPanel buttonPanel = new ButtonPanel();

		if (icon != null) { buttonPanel.addComponent(icon); }
		if (title != null) { buttonPanel.addComponent(title); }
		
		if (arrow != null) {
			buttonPanel.addComponent(arrow);
			// Only the arrow's alignment is changed here; icon and title keep their own.
			arrow.getStyle().setHorizontalAlignment(2);
		}
		
		//The indentation level is passed to the CSS through the --indentation-level variable
		buttonPanel.getStyle().setCSSVariable("--indentation-level", indentationLevel + "");
		buttonPanel.setActivationAction(activationAction);
		
		return buttonPanel;
	}
	
	
	//Control
	
	@Override
	public void activate() {
		// With no action set, activation does nothing.
		if (activationAction != null) { performAction(activationAction); }
	}

}
