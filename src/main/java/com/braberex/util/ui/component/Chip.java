package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.controller.ActivationController;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * Small clickable component with text and/or an icon. Unlike Button, it has no hover icon.
 */
public class Chip extends Component {

	//CSS
	public static final String CLASS_CHIP = "chip";
	public static final String CLASS_CHIP_OUTLINED = "chipOutlined";
	
	
	//ATTRIBUTES
	
	/**
	 * The chip icon
	 */
	private Icon icon;
	/**
	 * The chip tooltip
	 */
	private String tooltip;
	/**
	 * The chip text
	 */
	private String text;
	/**
	 * The chip activation action
	 */
	private Action activationAction;
	/**
	 * The chip activation controller
	 */
	private ActivationController activationController;

	
	//CONSTRUCTOR
	
	public Chip() { 
		//style
		addClass(CLASS_CHIP);
		getStyle().setHorizontalAlignment(1);
		//attributes
		icon = null;
		text = null;
		tooltip = null;
		activationAction = null;
		// The activation controller is created with false here, while Button and ActionLabel pass
		// true.
		activationController = new ActivationController(this, false);
	}
	
	//Utils
	
	public static Chip newWithText(String text, Action activationAction, ActionListener listener) {
		Chip chip = new Chip();
		chip.setText(text);
		chip.setActivationAction(activationAction);
		chip.addActionListener(listener);
		return chip;
	}
	
	public static Chip newWithIcon(String tooltip, Icon icon, Action activationAction, ActionListener listener) {
		Chip chip = new Chip();
		chip.setTooltip(tooltip);
		chip.setIcon(icon);
		chip.setActivationAction(activationAction);
		chip.addActionListener(listener);
		return chip;
	}
	
	public static Chip newWithTextAndIcon(String text, Icon icon, Action activationAction, ActionListener listener) {
		Chip chip = new Chip();
		chip.setText(text);
		chip.setIcon(icon);
		chip.setActivationAction(activationAction);
		chip.addActionListener(listener);
		return chip;
	}
	
	//ATTRIBUTES 
	
	public Icon getIcon() { return icon; }
	
	public String getTooltip() {
		return tooltip;
	}
	
	/**
	 * Throws when both text and tooltip are null.
	 */
	public String getText() {
		if (this.text == null && getTooltip() == null) {
			throw new Error("Due to accessibility reasons, all buttons must have text or a tooltip. Failing button: " + this);
		}
		return text;
	}
	
	public Action getActivationAction() {
		return activationAction;
	}
	
	/**
	 * 
	 * @param icon The icon to set
	 */
	public void setIcon(Icon icon) { 
		this.icon = icon;
		changeState();
	}
	
	/**
	 * 
	 * @param tooltip The description of the chip action
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		changeState();
	}
	
	/**
	 * 
	 * @param text The visible part of the chip
	 */
	public void setText(String text) {
		this.text = text;
		changeState();
	}
	
	/**
	 * 
	 * @param activationAction Action executed when the chip is activated
	 */
	public void setActivationAction(Action activationAction) {
		this.activationAction = activationAction;
	}

	@Override
	public void activate() {
		if (getActivationAction() != null) { performAction(getActivationAction()); }
	}
	
}
