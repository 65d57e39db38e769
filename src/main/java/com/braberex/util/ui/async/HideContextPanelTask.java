/*
 * Timer task that hides a context panel button's panel when run; the constructor schedules it
 * itself through a TimerProxy built with 200 and true, so callers only need to construct it.
 */
package com.braberex.util.ui.async;

import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;
import com.braberex.util.ui.component.ContextPanelButton;

public class HideContextPanelTask implements TimerTask {
	
	private final ContextPanelButton contextPanelButton;

	public HideContextPanelTask(ContextPanelButton contextPanelButton) {
		this.contextPanelButton = contextPanelButton;
		new TimerProxy(200, true, this);
	}

    @Override
    public void run(TimerProxy proxy) {
        contextPanelButton.hideContextPanel();
    }

}
