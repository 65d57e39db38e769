/*
 * Builds an Icon from a name and a type string: "material" gives a MaterialIcon, "svg" an SVGIcon
 * and "image" an ImageIcon loaded from the file name. A null argument or any other type gives
 * null.
 */
package com.braberex.util.type;

import com.braberex.util.ui.Icon;
import com.braberex.util.ui.ImageIcon;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.SVGIcon;

public class IconUtils {
	public static final String TYPE_IMAGE = "image";
	public static final String TYPE_SVG = "svg";
	public static final String TYPE_MATERIAL = "material";
	
	public static Icon newFromNameAndType(String name, String type) {
		if (name == null || type == null) 
			return null;
		
		Icon icon = null;
		if (type.equals(TYPE_MATERIAL)) {
			icon = new MaterialIcon(name);
		} else if (type.equals(TYPE_SVG)) {
			icon = new SVGIcon(name);
		} else if (type.equals(TYPE_IMAGE)) {
			icon = ImageIcon.newFromFile(name);
		}
		return icon;
	}
}
