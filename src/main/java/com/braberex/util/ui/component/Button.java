/*
 * Clickable component showing text, an icon or both, with an optional hover icon and tooltip.
 * Setting text or icons toggles the buttonText and buttonIcon CSS classes and calls changeState;
 * activation runs the stored action through performAction. getText enforces an accessibility rule
 * by throwing when neither text nor tooltip is set, and toString reads fields directly so it can
 * describe such a button in that error.
 */
package com.braberex.util.ui.component;

import com.braberex.std.StringBuf;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.controller.ActivationController;
import com.braberex.util.ui.interaction.ActionListener;

public class Button extends Component {

	//CSS
	public static final String CLASS_BUTTON = "button";
	public static final String CLASS_BUTTON_OUTLINED = "buttonOutlined";
	public static final String CLASS_BUTTON_CONTAINED = "buttonContained";

	public static final String CLASS_BUTTON_TEXT = "buttonText";
	public static final String CLASS_BUTTON_ICON = "buttonIcon";
	
	
	//ATTRIBUTES
	
	/**
	 * The button normal icon
	 */
	private Icon normalIcon;
	/**
	 * The button hovered icon
	 */
	private Icon hoverIcon;
	/**
	 * The button tooltip
	 */
	private String tooltip;
	/**
	 * The button text
	 */
	private String text;
	/**
	 * The button activation action
	 */
	private Action activationAction;
	/**
	 * The button activation controller
	 */
	private ActivationController activationController;

	
	//CONSTRUCTOR
	
	public Button() { 
		//style
		addClass(CLASS_BUTTON);
		getStyle().setHorizontalAlignment(1);
		//attributes
		normalIcon = null;
		hoverIcon = null;
		tooltip = null;
		text = null;
		activationAction = null;
		activationController = new ActivationController(this, true);
	}
	
	//Utils
	
	public static Button newWithText(String text, Action activationAction, ActionListener listener) {
		Button button = new Button();
		button.setText(text);
		button.setActivationAction(activationAction);
		button.addActionListener(listener);
		return button;
	}
	
	/**
	 * Leaves text null, so the tooltip is what lets getText succeed for icon-only buttons.
	 */
	public static Button newWithIcon(String tooltip, Icon icon, Action activationAction, ActionListener listener) {
		Button button = new Button();
		button.setTooltip(tooltip);
		button.setNormalIcon(icon);
		button.setActivationAction(activationAction);
		button.addActionListener(listener);
		return button;
	}
	
	public static Button newWithTextAndIcon(String text, Icon icon, Action activationAction, ActionListener listener) {
		Button button = new Button();
		button.setText(text);
		button.setNormalIcon(icon);
		button.setActivationAction(activationAction);
		button.addActionListener(listener);
		return button;
	}
	
	//ATTRIBUTES 
	
	public Icon getIcon() { 
		Icon hoverIcon = getHoverIcon();
		// The hover icon wins only when one is set and the button reports hover; otherwise the
		// normal icon, which may itself be null, is returned.
		return (hoverIcon != null && hasHover()) ? hoverIcon : getNormalIcon();
	}
	
	public Icon getNormalIcon() { return normalIcon; }
	
	public Icon getHoverIcon() { return hoverIcon; }
	
	public Action getActivationAction() {
		return activationAction;
	}
	
	public ActivationController getActivationController() { return activationController; }
	
	public String getTooltip() {
		return tooltip;
	}
	
	public String getText() {
		// Throws an Error, not an exception, when both text and tooltip are null; with only a
		// tooltip it returns null, so callers must allow a null text.
		if (this.text == null && getTooltip() == null) {
			throw new Error("Due to accessibility reasons, all buttons must have text or a tooltip. Failing button: " + this);
		}
		return text;
	}
	
	/**
	 * 
	 * @param icon The icon to set
	 */
	public void setNormalIcon(Icon icon) { this.normalIcon = icon; updateIconClass(); changeState(); }
	
	/**
	 * Both icon setters refresh the buttonIcon class before changeState, so the class matches the
	 * new pair of icons.
	 */
	public void setHoverIcon(Icon hoverIcon) { this.hoverIcon = hoverIcon; updateIconClass(); changeState(); }
	
	/**
	 * 
	 * @param activationAction Action executed when button is clicked
	 */
	public void setActivationAction(Action activationAction) {
		this.activationAction = activationAction;
	}
	
	/**
	 * 
	 * @param tooltip The description of the button action
	 */
	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
		changeState();
	}
	
	/**
	 * 
	 * @param text The visible part of the button
	 */
	public void setText(String text) {
		this.text = text;
		// The buttonText class is present exactly while text is non-null.
		if (text == null) { removeClass(CLASS_BUTTON_TEXT); }
		else { addClass(CLASS_BUTTON_TEXT); }
		changeState();
	}

	@Override
	public void activate() {
		if (getActivationAction() != null) { performAction(getActivationAction()); }
	}
	
	@Override
	public String toString() {
        StringBuf stringBuffer = new StringBuf();
		stringBuffer.add("Button with:");
		stringBuffer.add("\r\nText: ");
		// Fields are read directly because getText can throw, and its error message includes this,
		// which would call back into toString.
		stringBuffer.add(this.text);
		stringBuffer.add("\r\nNormal icon: ");
		stringBuffer.add(this.normalIcon);
		stringBuffer.add("\r\nHover icon: ");
		stringBuffer.add(this.hoverIcon);
		stringBuffer.add("\r\nTooltip: ");
		stringBuffer.add(this.tooltip);
		return stringBuffer.toString();
	}
	
	private void updateIconClass() {
		// The class stays while at least one of the two icons is set; for example, clearing the
		// normal icon keeps it if a hover icon remains.
		if (normalIcon == null && hoverIcon == null) { removeClass(CLASS_BUTTON_ICON); }
		else { addClass(CLASS_BUTTON_ICON); }
	}
	
}
