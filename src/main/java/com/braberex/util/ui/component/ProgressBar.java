package com.braberex.util.ui.component;

import com.braberex.util.ui.Style;

public class ProgressBar  extends Component  {
	public static final String CLASS_PROGRESS_BAR = "progressBar";
	public static final String CLASS_PROGRESS_BAR_INDETERMINATE = "progressBarIndeterminate";
	
	public ProgressBar() {
		super();
		addClass(CLASS_PROGRESS_BAR);
		Style style = getStyle();
		// Sets the width through the style to SIZE_FULL and adds a CSS class; there is no other state.
		style.setWidth(Style.SIZE_FULL);
	}

}
