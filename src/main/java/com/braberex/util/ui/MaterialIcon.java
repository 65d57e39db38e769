package com.braberex.util.ui;

/**
 * Icon to obtain from the Material icons library.
 */
public class MaterialIcon implements Icon
{
	private String iconName;

	/**
	 * The name is stored unchanged and reported with type "material".
	 */
	public MaterialIcon(String iconName)
	{
		this.iconName = iconName;
	}

	public String getIconName()
	{
		return iconName;
	}

	public String getIconType()
	{
		return "material";
	}

	public String toString()
	{
		return "MaterialIcon " + this.iconName;
	}
}
