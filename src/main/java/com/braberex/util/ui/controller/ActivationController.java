package com.braberex.util.ui.controller;

import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.interaction.Event;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

/**
 * Binds mouse and keyboard activation, plus an optional hover state, to one component. By default
 * activation fires on click or key release; it fires on press only when activateOnRelease is
 * false.
 */
public class ActivationController implements KeyListener, MouseListener
{
	private Component target;

	private boolean hasHover;
	private boolean hovering;

	private boolean activateOnRelease;

	public ActivationController(Component target, boolean hasHover)
	{
		this.target = target;
		this.hasHover = hasHover;
		this.hovering = false;
		this.activateOnRelease = true; // do it on click release (key release)

		// The listeners are registered on the constructor's target only, so setTarget later does
		// not move them to the new component.
		this.target.addDefaultKeyListener(this);
		this.target.addDefaultMouseListener(this);
	}

	public void setTarget(Component target) { this.target = target; }
	public Component getTarget() { return this.target; }


	public void setActivateOnRelease(boolean activateOnRelease) { this.activateOnRelease = activateOnRelease; }
	public boolean isActivateOnRelease() { return activateOnRelease; }



	//
	// Mouse listener methods
	//

	public void mouseClick(MouseEvent ev)
	{
		// do it when activate on release
		if (isActivateOnRelease())
		{
			activateTarget(ev);
		}
	}

	public void mouseDoubleClick(MouseEvent ev)
	{
		// do nothing
	}

	public void mousePress(MouseEvent ev)
	{
		// do it when activate on pressed
		if (!isActivateOnRelease())
		{
			activateTarget(ev);
			// In press mode, propagation is stopped so that enclosing components do not also react
			// to the same press.
			ev.stopPropagation();
		}
	}

	public void mouseRelease(MouseEvent ev)
	{
		// do nothing
	}



	//
	// Hover
	//

	public void mouseEnter(MouseEvent ev)
	{
		// check that the target is not disabled
		if (!getTarget().isEnabled())
		{
			return;
		}

		// The hovering flag keeps changeState calls paired, one on enter and one on exit, even if
		// enter arrives twice.
		if (hasHover && !hovering)
		{
			getTarget().changeState();
			hovering = true;
		}
	}

	public void mouseExit(MouseEvent ev)
	{
		// check that the target is not disabled
		if (!getTarget().isEnabled())
		{
			return;
		}

		if (hasHover && hovering)
		{
			getTarget().changeState();
			hovering = false;
		}
	}



	//
	// Keyboard listener methods
	//

	public void keyPress(KeyEvent ev)
	{
		// Press and release both route here, but only one of them acts for a given mode, so a
		// keystroke activates at most once.
		if (!isActivateOnRelease())
		{
			// activate when the key is pressed
			performKeyAction(ev);
		}
	}

	public void keyRelease(KeyEvent ev)
	{
		if (isActivateOnRelease())
		{
			// activate when the key is released
			performKeyAction(ev);
		}
	}

	private void performKeyAction(KeyEvent ev)
	{
		// check for valid activation keys (enter, space)
		int keyCode = ev.getKeyCode();
		if (10 == keyCode || 32 == keyCode)
		{
			activateTarget(ev);
		}
	}

	public void keyType(KeyEvent ev)
	{
		// keypress and keyrelease will be used
	}



	/**
	 * A disabled target is never activated, whichever input triggered it.
	 */
	private void activateTarget(Event ev)
	{
		Component target = getTarget();
		if (target.isEnabled())
		{
			target.activate();
		}
	}
}
