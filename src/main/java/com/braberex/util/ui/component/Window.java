/*
 * A panel shown as a window: open and close only toggle visibility, and it starts hidden. The
 * modal and relative flags each add or remove a matching style class. The window listens to its
 * own key events so that Escape, while it is visible, closes it when easy modal close is enabled.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;

public class Window extends FlowPanel implements KeyListener
{
	final public static String CLASS_WINDOW = "window";
	final public static String CLASS_WINDOW_MODAL = "windowModal";
	final public static String CLASS_WINDOW_RELATIVE = "windowRelative";

	private Array<Button> titleBarButtons;
	private String title;
	private boolean modal;
	private boolean easyModalCloseEnabled;
	private boolean relative;

	public Window()
	{
		super(2);
		setVisible(false);
		getStyle().setHorizontalAlignment(1);
		this.title = null;
		this.titleBarButtons = new Array<Button>();
		// The setters run in the constructor so the style classes match the flags from the start:
		// no modal class, but the relative class.
		setEasyModalCloseEnabled(false);
		setModal(false);
		setRelative(true);
		addClass(CLASS_WINDOW);
		
		addKeyListener(this);
	}

	public void open()
	{
		setVisible(true);
	}
	
	public void close()
	{
		setVisible(false);
	}
	
	protected void easyModalClose()
	{
		// Closing depends on the flag; with it off, this call does nothing.
		if(isEasyModalCloseEnabled())
			close();
	}
	
	public String getTitle()
	{
		return this.title;
	}

	public void setTitle(String title)
	{
		this.title = title;
		changeState();
	}
	
	public void addTitleBarButton(Button button)
	{
		this.titleBarButtons.push(button);
	}
	
	public Array<Button> getTitleBarButtons()
	{
		return this.titleBarButtons;
	}
	
	public void setModal(boolean modal)
	{
		this.modal = modal;
		// The class is added or removed on every call, so the style follows the flag whichever way
		// it changes.
		if(this.modal)
			addClass(CLASS_WINDOW_MODAL);
		else
			removeClass(CLASS_WINDOW_MODAL);
	}
	
	public boolean isModal()
	{
		return this.modal;
	}
	
	public void setEasyModalCloseEnabled(boolean enabled)
	{
		this.easyModalCloseEnabled = enabled;
	}
	
	public boolean isEasyModalCloseEnabled()
	{
		return this.easyModalCloseEnabled;
	}

	public void setRelative(boolean relative)
	{
		this.relative = relative;
		if(this.relative)
			addClass(CLASS_WINDOW_RELATIVE);
		else
			removeClass(CLASS_WINDOW_RELATIVE);
	}

	public boolean isRelative()
	{
		return this.relative;
	}

	public void keyType(KeyEvent keyEvent)
	{
	}
	
	public void keyPress(KeyEvent keyEvent)
	{
		// A hidden window ignores keys, so it does not swallow Escape meant for others.
		if(!isVisible())
			return;
		
		// 27 is the Escape key code
		if(keyEvent.getKeyCode()==27)
		{
			easyModalClose();
			// Propagation stops on Escape even when easy close is disabled, so enclosing
			// components never see it while the window is visible.
			keyEvent.stopPropagation();
		}
	}
	
	public void keyRelease(KeyEvent keyEvent)
	{
	}
}
