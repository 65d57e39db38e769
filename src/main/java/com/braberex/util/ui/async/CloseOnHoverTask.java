/*
 * Timer task that closes a hover-opened context menu: on each run, if the button opens on hover
 * and the application's hovered component is not inside it, the button's context panel is hidden.
 */
package com.braberex.util.ui.async;

import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;
import com.braberex.util.ui.component.ContextMenuButton;

public class CloseOnHoverTask implements TimerTask {

	private final ContextMenuButton contextMenuButton;

	public CloseOnHoverTask(ContextMenuButton contextMenuButton) {
		this.contextMenuButton = contextMenuButton;
		new TimerProxy(100, true, this);
	}

	@Override
	public void run(TimerProxy proxy) {
		if (contextMenuButton.isOpenOnHover() && !contextMenuButton
				.isChild(contextMenuButton.getApplication().getHoveredComponent())) {
			contextMenuButton.hideContextPanel();
		}
	}

}
