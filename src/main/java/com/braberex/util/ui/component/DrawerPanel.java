/*
 * A BorderPanel drawer that starts hidden at z-index 900, is shown and hidden by open and close,
 * and closes itself on Escape while visible. The factories differ only in the position and
 * persistent classes they add.
 */
package com.braberex.util.ui.component;

import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;

public class DrawerPanel extends BorderPanel implements KeyListener 
{
	public static final String CLASS_DRAWER_PANEL = "drawerPanel";
	public static final String CLASS_DRAWER_PANEL_RIGHT_DRAWER = "drawerPanelRightDrawer";
	public static final String CLASS_DRAWER_PANEL_BOTTOM_DRAWER = "drawerPanelBottomDrawer";
	public static final String CLASS_DRAWER_PANEL_PERSISTENT_DRAWER_PANEL = "drawerPanelPersistentDrawerPanel";
	protected static final int Z_INDEX = 900;

	public static DrawerPanel newAtRight(boolean persistent) {
		DrawerPanel result = new DrawerPanel();
		result.addClass(CLASS_DRAWER_PANEL_RIGHT_DRAWER);
		if (persistent) 
		{
			result.addClass(CLASS_DRAWER_PANEL_PERSISTENT_DRAWER_PANEL);
			
		}
		return result;
	}

	public static DrawerPanel newAtBottom(boolean persistent) 
	{
		DrawerPanel result = new DrawerPanel();
		result.addClass(CLASS_DRAWER_PANEL_BOTTOM_DRAWER);
		if (persistent) 
		{
			result.addClass(CLASS_DRAWER_PANEL_PERSISTENT_DRAWER_PANEL);
		}
		return result;
	}
	
	public DrawerPanel() 
	{
		super(true);
		addClass(CLASS_DRAWER_PANEL);
		getStyle().setZIndex(Z_INDEX);
		setVisible(false);
		// Listening to its own keys lets keyPress handle Escape.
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

	@Override
	public void keyType(KeyEvent e) {}

	@Override
	public void keyRelease(KeyEvent e) {}

	@Override
	public void keyPress(KeyEvent e) 
	{
		// A hidden drawer lets every key through untouched.
		if (!isVisible()) return;
		// Escape
		if (e.getKeyCode() == 27) 
		{
			close();
			// Stopping propagation keeps the same Escape from also reaching outer listeners.
			e.stopPropagation();
		}
	}
}
