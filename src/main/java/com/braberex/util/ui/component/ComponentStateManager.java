package com.braberex.util.ui.component;

import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.FocusListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;
import com.braberex.util.ui.interaction.TouchEvent;
import com.braberex.util.ui.interaction.TouchListener;

/**
 * Tracks the hover and focus state of a component and manages its focused CSS class
 */
public class ComponentStateManager implements MouseListener, FocusListener, KeyListener, TouchListener {

    private Component component;
    private boolean hovered;
    private boolean focused;
    /**
     * The flag is static, so the latest key, mouse or touch press on any component decides how the
     * next focus on every component is shown.
     */
    private static boolean hadKeyboardInteraction;

    public ComponentStateManager(Component component) {
        this.component = component;
        this.hovered = false;
        this.focused = false;
        // Each new manager resets the shared flag to keyboard mode, so focus shows its border
        // until a mouse or touch press clears it.
        hadKeyboardInteraction = true;
    }

    public boolean hasHover(){
        return hovered;
    }

    public boolean hasFocus(){
        return focused;
    }

    public void mouseClick(MouseEvent e) {}

    public void mouseDoubleClick(MouseEvent e) {}

    public void mousePress(MouseEvent e) {
        // Mouse interaction has priority over Keyboard
        hadKeyboardInteraction = false;
    }

    public void mouseRelease(MouseEvent e) {}

    public void mouseEnter(MouseEvent e) {
        hovered = true;
    }

    public void mouseExit(MouseEvent e) {
        hovered = false;
    }

    public void touchPress(TouchEvent e) {
        // Touch interaction has priority over Keyboard
        hadKeyboardInteraction = false;
    } 
    public void touchMove(TouchEvent e) {} 
    public void touchRelease(TouchEvent e) {}

    
    /**
     * Focus gained alone never adds the class for non-text components after a mouse or touch
     * press; a later key press can still add it.
     */
    public void focusGained(FocusEvent e) {
        focused = true;
        // Gray outgoing border is shown with keyboard interaction but not
        // with other methods of interaction. Focus on TextComponent is exceptional
        // and always shows border on focus.
        if(hadKeyboardInteraction || component instanceof TextComponent){
            component.addClass("focused");
        }
    }

    public void focusLost(FocusEvent e) {
        focused = false;
        // Removed whatever added it, so a keyboard-shown border never outlives the focus.
        component.removeClass("focused");
    }

    public void keyPress(KeyEvent e) {
        // Same shortcuts with Ctrl and Alt won't show focus
        if (e.isCtrlLikeModifierPressed() || e.isAltPressed()){
            return;
        }

        // We assume a complex scenario with keyboard interaction is
        // more likely than quick shortcuts scenario. Keyboard has priority
        // over other methods of interaction again.
        hadKeyboardInteraction = true;

        // Only the component the key event targets gets the class; other managers just record
        // keyboard mode.
        if(component == e.getTarget()){
            component.addClass("focused");
        }
    }

    public void keyRelease(KeyEvent e) {}

    public void keyType(KeyEvent e) {}
}
