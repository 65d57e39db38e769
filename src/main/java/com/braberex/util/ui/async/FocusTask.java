/*
 * Timer task whose constructor schedules itself through a TimerProxy built with 100 and true, and
 * whose run asks the held component for focus.
 */
package com.braberex.util.ui.async;

import com.braberex.util.sys.TimerProxy;
import com.braberex.util.sys.TimerTask;
import com.braberex.util.ui.component.Component;

public class FocusTask implements TimerTask {

	private final Component focus;

	public FocusTask(Component focus) {
		this.focus = focus;
		new TimerProxy(100, true, this);
	}

	@Override
	public void run(TimerProxy proxy) {
		focus.requestFocus();
	}

}
