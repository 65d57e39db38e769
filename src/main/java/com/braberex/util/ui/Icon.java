package com.braberex.util.ui;

/**
 * Icon used in a component.
 */
public interface Icon
{
	/**
	 * @return Name of the icon. Meaning will depend on type of icon.
	 */
	public String getIconName();

	/**
	 * @return Type of icon.
	 */
	public String getIconType();
}
