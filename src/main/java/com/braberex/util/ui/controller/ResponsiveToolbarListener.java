/*
 * Callback that receives a panel from a responsive section and its new visibility.
 */
package com.braberex.util.ui.controller;

import com.braberex.util.ui.component.Panel;

public interface ResponsiveToolbarListener
{
	public void panelInResponsiveSectionVisibilityChanged(Panel panel, boolean visible);
}
