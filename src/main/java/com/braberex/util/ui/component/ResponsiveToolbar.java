/*
 * Lays out a toolbar in which one of ToolBar's two section containers can overflow. Sections
 * created in that container are tracked. updateGUI moves the ones that no longer fit into the
 * popup panel of a ContextPanelButton, and moves them back as widths change. Callers must invoke
 * updateGUI after size or content changes, because nothing here schedules it. While a section sits
 * in the popup, the toolbar listens to its components and closes the popup on any action, and
 * registered ResponsiveToolbarListeners hear of each move.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.controller.ResponsiveToolbarListener;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

import java.util.Iterator;

public class ResponsiveToolbar extends ToolBar implements ActionListener {

	public static final int RESPONSIVE_SECTION_FIRST = 0;
	public static final int RESPONSIVE_SECTION_LAST = 1;
	
	public static final String TOOLTIP_RESPONSIVE_TOOLBAR_CONTEXT_PANEL = "More options";
	
	public static final String CLASS_RESPONSIVE_TOOLBAR = "responsiveToolbar";
	public static final String CLASS_RESPONSIVE_TOOLBAR_BLOCK = "responsiveToolbarBlock";
	public static final String CLASS_RESPONSIVE_TOOLBAR_SECTION = "responsiveToolbarSection";
	public static final String CLASS_RESPONSIVE_TOOLBAR_CONTEXT_PANEL = "responsiveToolbarContextPanel";
	public static final String CLASS_RESPONSIVE_TOOLBAR_HORIZONTAL_CONTEXT_PANEL = "responsiveToolbarHorizontalContextPanel";
	public static final String CLASS_RESPONSIVE_TOOLBAR_VERTICAL_CONTEXT_PANEL = "responsiveToolbarVerticalContextPanel";
	public static final String CLASS_RESPONSIVE_TOOLBAR_CONTEXT_PANEL_WIDE = "responsiveToolbarContextPanelWide";

	/**
	 * RESPONSIVE_SECTION_FIRST makes sections the overflowing container and
	 * RESPONSIVE_SECTION_LAST makes it sectionsAtEnd.
	 */
	private int responsiveLocation;
	/**
	 * Direction given to sections while they sit in the popup; DIRECTION_TOP_TO_BOTTOM also makes
	 * the popup vertical.
	 */
	private int responsiveDirection;
	private Array<FlowPanel> responsiveSections; //only the responsive sections; all sections are also stored in sections and sectionsAtEnd of ToolBar
	private final ContextPanelButton contextPanelButton;
	/**
	 * Available width and responsive width from the last recalculation. updateGUI skips all work
	 * while both are unchanged, and since both start at 0, a first call that measures 0 for both
	 * does nothing.
	 */
	private int lastMaxWidth;
	private int lastResponsiveWidth;
	private Array<ResponsiveToolbarListener> listeners;
	
	public ResponsiveToolbar(int responsiveSection, int direction) {
		super(0);
		addClass(CLASS_RESPONSIVE_TOOLBAR);
		responsiveLocation = responsiveSection;
		responsiveDirection = direction;
		responsiveSections = new Array<FlowPanel>();
		contextPanelButton = new ContextPanelButton();
		contextPanelButton.setTooltip(TOOLTIP_RESPONSIVE_TOOLBAR_CONTEXT_PANEL);
		contextPanelButton.getContextPanel().addClass("toolBar").addClass("toolBarCompact").addClass(CLASS_RESPONSIVE_TOOLBAR_CONTEXT_PANEL).addClass("panelSolid");
		contextPanelButton.setParent(this);
		// Top to bottom is treated as vertical; any other value gets the horizontal panel class and
		// icon.
		boolean vertical = responsiveDirection == DIRECTION_TOP_TO_BOTTOM;
		contextPanelButton.getContextPanel().setPanelDirection(responsiveDirection);
		contextPanelButton.getContextPanel().addClass(vertical?CLASS_RESPONSIVE_TOOLBAR_VERTICAL_CONTEXT_PANEL:CLASS_RESPONSIVE_TOOLBAR_HORIZONTAL_CONTEXT_PANEL);
		contextPanelButton.setNormalIcon(new MaterialIcon(vertical ? "more_vert" : "more_horiz"));
		contextPanelButton.getContextPanel().setAnchor(9);
		contextPanelButton.getContextPanel().setParentAnchor(12);
		if(responsiveSection == RESPONSIVE_SECTION_LAST) {
			sectionsAtEnd.addClass(CLASS_RESPONSIVE_TOOLBAR_BLOCK);
		} else {
			sections.addClass(CLASS_RESPONSIVE_TOOLBAR_BLOCK);
		}
		lastMaxWidth = 0;
		lastResponsiveWidth = 0;
		listeners = new Array<ResponsiveToolbarListener>();
	}
	
	public FlowPanel getResponsiveSection() {
		return responsiveLocation == RESPONSIVE_SECTION_FIRST ? sections : sectionsAtEnd;
	}
	
	public FlowPanel getNonResponsiveSection() {
		return responsiveLocation == RESPONSIVE_SECTION_FIRST ? sectionsAtEnd : sections;
	}
	
	public ContextPanelButton getContextPanelButton() {
		return contextPanelButton;
	}
	
	@Override
	protected FlowPanel createSectionImpl(FlowPanel section) {
		FlowPanel sectionAdded = super.createSectionImpl(section);
		sectionAdded.addClass(CLASS_RESPONSIVE_TOOLBAR_SECTION);
		if(section == sections && responsiveLocation == RESPONSIVE_SECTION_FIRST || section == sectionsAtEnd && responsiveLocation == RESPONSIVE_SECTION_LAST) {
			responsiveSections.push(sectionAdded);
		}
		return sectionAdded;
	}
	
	/**
	 * Restores every collapsed section, sums the widths in creation order, and collapses the first
	 * section that reaches the limit plus all sections after it. Does nothing while the toolbar is
	 * hidden.
	 */
	public void updateGUI() {
		if(isVisible()) {
			int widthTotal = getComputedStyle().getOffsetWidth();
			int widthContextButton = contextPanelButton.getComputedStyle().getOffsetWidth();
			int widthNonResponsiveSection = getNonResponsiveSection().getComputedStyle().getOffsetWidth();
			int widthResponsiveSection = getResponsiveSection().getComputedStyle().getWidth();
			// Room left for responsive sections; for example, 800 total minus 40 for the button
			// and 460 for the other container gives 340.
			int maxWidth = widthTotal - widthContextButton - widthNonResponsiveSection;
			if(maxWidth != lastMaxWidth || widthResponsiveSection != lastResponsiveWidth) {
				lastMaxWidth = maxWidth;
				lastResponsiveWidth = widthResponsiveSection;
				//first expand all into panel
				while(contextPanelButton.getContextPanel().getComponents().length() > 0) {
					FlowPanel fpRemoved = (FlowPanel) contextPanelButton.getContextPanel().getComponents().$(0);
					contextPanelButton.getContextPanel().removeComponent(0); //shifts elements
					fpRemoved.setDirection(getDirection());
					getResponsiveSection().addComponent(fpRemoved);
					firePanelVisibilityChangedEvent(fpRemoved, true);
					setListening(fpRemoved, false);
				}
				//recalculate position to collapse
				int accum = 0;
				int i = 0;
				Iterator<FlowPanel> it = responsiveSections.iterator();
				while(it.hasNext()) {
					FlowPanel fp = it.next();
					accum += fp.getComputedStyle().getOffsetWidth();
					// The comparison is strict. With maxWidth 340 and widths 120, 100 and 130, the
					// sums 120 and 220 fit but 350 does not, so i ends at 2 and only the third
					// section collapses; a sum exactly equal to maxWidth also collapses.
					if(accum < maxWidth) {
						i++;
					} else {
						break;
					}
				}
				//collapse rest
				for(int j = i ; j < responsiveSections.length() ; j++) {
					FlowPanel fpAdded = responsiveSections.$(j);
					int k;
					// Linear search for the section among the container's children, where the
					// restore loop above has placed every collapsed one.
					for(k = 0 ; getResponsiveSection().getComponents().$(k) != fpAdded ; k++) {
					}
					getResponsiveSection().removeComponent(k); //shifts elements
					contextPanelButton.getContextPanel().addComponent(fpAdded);
					firePanelVisibilityChangedEvent(fpAdded, false);
					fpAdded.setDirection(responsiveDirection);
					// Listening lets actionPerformed close the popup when any control inside the
					// collapsed section fires.
					setListening(fpAdded, true);
				}
				// The button shows only when at least one section was collapsed.
				contextPanelButton.setVisible(i < responsiveSections.length());
			}
		}
	}

	/**
	 * Adds or removes this toolbar as action listener on each direct component of the panel,
	 * descending into a nested ContextPanelButton's popup instead of listening on that button.
	 */
	private void setListening(Panel panel, boolean listening) {
		Iterator<Component> it = panel.getComponents().iterator();
		while(it.hasNext()) {
			Component c = it.next();
			if(c instanceof ContextPanelButton) {
				setListening(((ContextPanelButton) c).getContextPanel(), listening);
			} else if(listening) {
				c.addActionListener(this);
			} else {
				c.removeActionListener(this);
			}
		}
	}
	
	@Override
	public void removeAllComponents() {
		// The popup is cleared too, so collapsed sections are removed along with the rest.
		super.removeAllComponents();
		contextPanelButton.getContextPanel().removeAllComponents();
	}

	@Override
	public Component getComponentById(String id) {
		// The popup is searched first, so a match among collapsed components wins over one in the
		// toolbar.
		Component cpb = contextPanelButton.getComponentById(id);
		if(cpb != null) {
			return cpb;
		}
		return super.getComponentById(id);
	}

	public void addResponsiveToolbarListener(ResponsiveToolbarListener listener) {
		// A listener already registered is ignored, so each one is notified once per move.
		if(!listeners.contains$(listener)) {
			listeners.push(listener);
		}
	}
	
	public void removeResponsiveToolbarListener(ResponsiveToolbarListener listener) {
		listeners.remove(listener);
	}
	
	private void firePanelVisibilityChangedEvent(Panel panel, boolean visible) {
		Iterator<ResponsiveToolbarListener> it = listeners.iterator();
		while(it.hasNext()) {
			ResponsiveToolbarListener listener = it.next();
			listener.panelInResponsiveSectionVisibilityChanged(panel, visible);
		}
	}

	@Override
	public void hideAllElements() {
		super.hideAllElements();
		//also hide the elements of the responsive sections
		Iterator<FlowPanel> it1 = responsiveSections.iterator();
		while(it1.hasNext()) {
			Iterator it2 = it1.next().getChildren().iterator();
			while(it2.hasNext()) {
				((Component) it2.next()).setVisible(false);
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent event) {
		// Only components of collapsed sections have this listener, so choosing one of them closes
		// the popup.
		getContextPanelButton().hideContextPanel();
	}
	
}
