/*
 * Test wrapper that listens to an OpenFileDialog and hides it as soon as it becomes visible, so
 * tests can open the dialog without it staying on screen. All other component events are ignored.
 */
package com.braberex.util.test;

import com.braberex.util.ui.component.OpenFileDialog;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;

public class TestOpenFileDialog extends TestComponent implements ComponentListener {
	private OpenFileDialog openFileDialog;
	
	/**
	 * Registers itself as a listener at construction, so the dialog is watched from the moment the
	 * wrapper exists.
	 */
	public TestOpenFileDialog(OpenFileDialog openFileDialogComponent) {
		super();
		
		openFileDialog = openFileDialogComponent;
		openFileDialog.addComponentListener(this);
	}

	/**
	 * Any visibility change calls this method, so only the shown case acts; if hiding calls it
	 * again, isVisible is then false and nothing more happens.
	 */
	public void visibilityChanged(ComponentEvent event) {
		if (openFileDialog.isVisible()) {
			// Hide automatically OpenFileDialog if becomes visible for test purposes
			openFileDialog.setVisible(false);
		}
	}

	public void enabledChanged(ComponentEvent event) {
	}

	public void draggableChanged(ComponentEvent event) {
	}

	public void focusRequested(ComponentEvent event) {
	}

	public void blurRequested(ComponentEvent event) {
	}
	
	public void styleChanged(ComponentEvent event) {
	}
}
