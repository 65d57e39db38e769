/*
 * Names an icon by string and reports the type "svg"; all instances share one static file path, so
 * getFilePath returns the same value for every icon.
 */
package com.braberex.util.ui;

/**
 * Icon to use inside the SVG list.
 */
public class SVGIcon implements Icon
{
	private String iconName;

	public SVGIcon(String iconName)
	{
		this.iconName = iconName;
	}

	public String getIconName()
	{
		return iconName;
	}

	public String getIconType()
	{
		return "svg";
	}

	public String getFilePath()
	{
		return filePath;
	}

	private static String filePath = "svg-defs.svg";

	public String toString()
	{
		return "SVGIcon " + this.iconName;
	}
}
