package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

/**
 * Expandable {@link Panel} with a summary panel that is always visible and a content panel
 * displayed only when the panel is expanded.
 * 
 * ExpansionPanel panel = new ExpansionPanel();
 * panel.setPrimaryTextLabel("Primary Text Label");
 * panel.addSecondaryTextLabel("This is the secondary Text Label");
 * panel.addComponent(Label.newWithText("Some content")); // Added to content
 */
public class ExpansionPanel extends FlowPanel implements MouseListener, KeyListener {
    public final static String CLASS_EXPANSION_PANEL = "expansionPanel"; // root
    public final static String CLASS_EXPANSION_PANEL_SUMMARY = "expansionPanelSummary";
    public final static String CLASS_EXPANSION_PANEL_PRIMARY_LABEL = "expansionPanelPrimaryLabel";
    public final static String CLASS_EXPANSION_PANEL_SECONDARY_LABEL = "expansionPanelSecondaryLabel";
    public final static String CLASS_EXPANSION_PANEL_CONTENT = "expansionPanelContent";
    public final static String CLASS_EXPANSION_PANEL_COLLAPSED = "expansionPanelCollapsed"; // root when collapsed
    public final static String CLASS_EXPANSION_PANEL_EXPANDED = "expansionPanelExpanded"; // root when expanded
    public final static String CLASS_EXPANSION_PANEL_HOVER_ICON = "expansionPanelHoverIcon";
    protected boolean expanded;
    protected FlowPanel summary;
    private FlowPanel content;
    private Button helpActionButton;
    private Component primaryLabel;
    private Array<Component> secondaryLabels;
    protected Action expandCollapseAction;

    public ExpansionPanel() {
        // Vertical layout: summary on top, content below.
        super(2);
        getStyle().setHorizontalAlignment(3);
        addClass(CLASS_EXPANSION_PANEL);
        addClass(CLASS_EXPANSION_PANEL_COLLAPSED);
        expanded = false;
        // Clicks and Enter, Return or Space on the summary toggle the panel.
        summary = new FlowPanel(0);
        summary.addClass(CLASS_EXPANSION_PANEL_SUMMARY);
        content = new FlowPanel(2);
        content.addClass(CLASS_EXPANSION_PANEL_CONTENT);
        super.addComponent(summary);
        super.addComponent(content);
        primaryLabel = null;
        secondaryLabels = new Array<Component>();

        summary.addDefaultMouseListener(this);
        summary.addKeyListener(this);
    }

    public static ExpansionPanel newExpansionPanel(String primaryText, Array<String> secondaryText, Action changeAction, ActionListener actionListener) {
        ExpansionPanel panel = new ExpansionPanel();
        if (primaryText != null) {
            panel.setPrimaryTextLabel(primaryText);
        }
        if (secondaryText != null) {
            Iterator<String> ite = secondaryText.iterator();
            while(ite.hasNext()) {
                panel.addSecondaryTextLabel(ite.next());
            }
        }
        panel.setExpandCollapseAction(changeAction);
        panel.addActionListener(actionListener);
        return panel;
    }

    /**
     * Content and summary use the hierarchy of the root component.
     */
    public Component getComponentById(String id) {
        // Searches content first, then summary, then the root, so on a duplicate id the content
        // wins.
        if (content.getComponentById(id) != null) {
            return content.getComponentById(id);
        }
        if (summary.getComponentById(id) != null) {
            return summary.getComponentById(id);
        }
        return super.getComponentById(id);
    }

    /**
     * Expanding or collapsing to the state it already has does nothing, with no changeState call.
     */
    public void expand() {
        if (isExpanded()) {
            return;
        }
        expanded = true;
        removeClass(CLASS_EXPANSION_PANEL_COLLAPSED);
        addClass(CLASS_EXPANSION_PANEL_EXPANDED);
        changeState();
    }

    public void collapse() {
        if (!isExpanded()) {
            return;
        }
        expanded = false;
        removeClass(CLASS_EXPANSION_PANEL_EXPANDED);
        addClass(CLASS_EXPANSION_PANEL_COLLAPSED);
        changeState();
    }

    public boolean isExpanded() {
        return expanded;
    }

    public Action getExpandCollapseAction() {
        return expandCollapseAction;
    }

    public void setExpandCollapseAction(Action expandCollapseAction) {
        this.expandCollapseAction = expandCollapseAction;
    }

    /**
     * Returns the summary panel. The returned object should be used to modify its contents, building 
     * the summary panel. 
     */
    public Panel getSummary() {
        return summary;
    }

    /**
     * Returns The content panel. This is the panel that should be modified to add or remove
     * components.
     */
    public FlowPanel getContent() {
        return content;
    }

    /**
     * Primary label, placed at the first position of the summary.
     */
    public Component getPrimaryLabel() {
        return primaryLabel;
    }

    public Array<Component> getSecondaryLabels() {
        return secondaryLabels;
    }

    /**
     * Components are added to the content panel.
     */
    public void addComponent(Component component) {
        content.addComponent(component);
    }

    /**
     * The primary label always sits at index 0 of the summary, so a replacement removes that slot
     * first.
     */
    public void setPrimaryLabel(Component component) {
        if (primaryLabel != null) {
            summary.removeComponent(0);
        }
        component.addClass(CLASS_EXPANSION_PANEL_PRIMARY_LABEL);
        summary.insertComponentAt(component, 0);
        primaryLabel = component;
        changeState();
    }

    public void setPrimaryTextLabel(String text) {
        Label label = Label.newWithText(text);
        label.addClass("labelImportant");
        setPrimaryLabel(label);
    }

    /**
     * Secondary labels are appended to the summary. The secondaryLabels array stores them in the 
     * same order they are added.
     */
    public Component addSecondaryLabel(Component component) {
        // Secondary labels go after whatever the summary already holds, including a hover icon
        // added earlier.
        component.addClass(CLASS_EXPANSION_PANEL_SECONDARY_LABEL);
        summary.addComponent(component);
        secondaryLabels.push(component);
        changeState();
        return component;
    }

    /**
     * Clicks on this button do not toggle the panel, as mouseClick checks for it.
     */
    public void setHoverIcon(Icon icon, Action changeAction, String tooltip, ActionListener listener) {
        helpActionButton = Button.newWithIcon(tooltip, icon, changeAction, listener);
        helpActionButton.addClass(CLASS_EXPANSION_PANEL_HOVER_ICON);
        summary.addComponent(helpActionButton);
    }

    public Component addSecondaryTextLabel(String text) {
        return addSecondaryLabel(Label.newWithText(text));
    }

    public void mouseClick(MouseEvent event) {
        // Only clicks on the summary itself toggle; the help button is ignored so it can run its
        // own action.
        if (event.getSource() != summary) {
            return;
        } else {
            if (event.getTarget() == helpActionButton) {
                return;
            }
        }

        if (!isEnabled())
            return;

        event.preventDefault();
        if (!isExpanded()) {
            expand();
        } else {
            collapse();
        }

        // The change action runs after the new state is set, so listeners see the updated
        // isExpanded.
        if (expandCollapseAction != null) {
            performAction(expandCollapseAction);
        }

    }

    // Not used. click event is used instead
    public void mousePress(MouseEvent event) {
    }

    // Not used. click event is used instead
    public void mouseRelease(MouseEvent event) {
    }

    public void mouseEnter(MouseEvent event) {}

    public void mouseExit(MouseEvent event) {}

    // Not used. click event is used instead
    public void mouseDoubleClick(MouseEvent event) {}

    // Not used. keyUp event is used instead
    public void keyPress(KeyEvent event) {}

    /**
     * Toggling is done on key release; the press handler is empty.
     */
    public void keyRelease(KeyEvent event) {
        if (event.getSource() != summary) {
            return;
        }
        int key = event.getKeyCode();
        // enter, return and space toggle the panel
        if (key == 10 || key == 13 || key == 32) {
            if (!isEnabled())
                return;
    
            event.preventDefault();
            if (!isExpanded()) {
                expand();
            } else {
                collapse();
            }
    
            if (expandCollapseAction != null) {
                performAction(expandCollapseAction);
            }
        }
    }

    // Not used. keyUp event is used instead
    public void keyType(KeyEvent event) {}

}
