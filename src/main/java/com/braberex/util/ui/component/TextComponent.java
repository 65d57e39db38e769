/*
 * Base for text inputs. It stores the text along with a label, prefix, suffix, placeholder and
 * read-only flag, and keeps CSS classes matched to them: empty, with label, with prefix, with
 * suffix and disabled. setValue is the one path that changes the text; it turns null into "",
 * ignores updates that change nothing, and fires changeAction once the new state is in place.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.Style;

public class TextComponent extends InputComponent implements Field {
	
	public static final String CLASS_TEXT_COMPONENT = "textComponent";
	public static final String CLASS_TEXT_COMPONENT_EMPTY = "textComponentEmpty";
	public static final String CLASS_TEXT_COMPONENT_WITH_LABEL = "textComponentWithLabel";
	public static final String CLASS_TEXT_COMPONENT_WITH_PREFIX = "textComponentWithPrefix";
	public static final String CLASS_TEXT_COMPONENT_WITH_SUFFIX = "textComponentWithSuffix";
	public static final String CLASS_TEXT_COMPONENT_DISABLED = "textComponentDisabled";
	public static final String CLASS_TEXT_COMPONENT_OUTLINED = "textComponentOutlined";
	
	private String text;
	private String label;
	/**
	 * prefix and suffix start as null, so their getters return null until they are set.
	 */
	private String prefix;
	private String suffix;
	private String placeholder;
	private boolean readOnly;
	private Action changeAction;
	
	protected TextComponent() {
		// Starts with the empty class because the text starts as "".
		this.addClass(CLASS_TEXT_COMPONENT).addClass(CLASS_TEXT_COMPONENT_EMPTY);	
		getStyle().setWidth(Style.SIZE_FULL);
		text = "";
		placeholder = "";
		label = "";
		readOnly = false;
		changeAction = null;
	}
	
	@Override
	public Component setEnabled(boolean enabled) {
		if (enabled) removeClass(CLASS_TEXT_COMPONENT_DISABLED);
		else addClass(CLASS_TEXT_COMPONENT_DISABLED);
		return super.setEnabled(enabled);
	}
	
	public Action getChangeAction() {
		return changeAction;
	}
	
	public boolean isEmpty() {
		return text.length() == 0;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
		changeState();
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public String getPlaceholder() {
		return placeholder;
	}
	
	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
	}
	
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
		// A null label throws NullPointerException here, and an empty one removes the class.
		if (this.label.length() > 0) addClass(CLASS_TEXT_COMPONENT_WITH_LABEL);
		else removeClass(CLASS_TEXT_COMPONENT_WITH_LABEL);
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
		// Same rule as setLabel: null throws, and empty removes the class.
		if (this.prefix.length() > 0) addClass(CLASS_TEXT_COMPONENT_WITH_PREFIX);
		else removeClass(CLASS_TEXT_COMPONENT_WITH_PREFIX);
	}
	
	public String getPrefix() {
		return prefix;
	}

	public void setSuffix(String suffix) {
		this.suffix = suffix;
		if (this.suffix.length() > 0) addClass(CLASS_TEXT_COMPONENT_WITH_SUFFIX);
		else removeClass(CLASS_TEXT_COMPONENT_WITH_SUFFIX);
	}
	
	public String getSuffix() {
		return suffix;
	}

	
	public void setChangeAction(Action changeAction) {
		this.changeAction = changeAction;
	}
	
	@Override
	public String getValue() {
		return text;
	}

	@Override
	public void setValue(String text) {
		if (text == null) text = "";
		// Equal text returns before changeState, the class update and changeAction, so repeating a
		// value fires nothing.
		if (text.equals(this.text)) return;
		this.text = text;
		changeState();
		if (this.text.length() == 0) addClass(CLASS_TEXT_COMPONENT_EMPTY);
		else removeClass(CLASS_TEXT_COMPONENT_EMPTY);
		// Runs last, so the action sees the new text and classes.
		if (changeAction != null) performAction(changeAction);
	}

	@Override
	public Component getComponent() {
		return this;
	}
	
}
