package com.braberex.util.ui.component;

import com.braberex.util.ui.Icon;
import com.braberex.util.ui.MaterialIcon;

public class IconBox extends Component {
	public static final String CLASS_ICON_BOX = "iconBox";

	private Icon icon;

	public IconBox() {
		addClass(CLASS_ICON_BOX);
		// No icon until setIcon is called.
		icon = null;
	}

	/**
	 * Quick-access method to create a new icon box showing the given icon.
	 */
	public static IconBox newIconBox(Icon icon) {
		IconBox box = new IconBox();
		box.setIcon(icon);
		return box;
	}

	/**
	 * Quick-access method to create a new icon box with a material icon.
	 * 
	 * @param name
	 *            The name of the material icon to use.
	 */
	public static IconBox newWithMaterialIcon(String name) {
		IconBox box = new IconBox();
		box.setIcon(new MaterialIcon(name));
		return box;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		// No equality check, so setting the same icon still triggers changeState.
		this.icon = icon;
		changeState();
	}

}
