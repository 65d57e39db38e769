/*
 * Container component that keeps an ordered list of child components and searches the subtree
 * below it. Lookups for the hovered component, an id, a class name or a descendant recurse
 * depth-first through the children. Adding, inserting, moving and removing keep each child's
 * parent link and child index equal to its list position, then fire a componentTree event.
 * fireEvent sends those events to the regular tree listeners while the event propagates, then to
 * the default listeners unless default handling is prevented. Other event types go to the base
 * class.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.util.ui.Style;
import com.braberex.util.ui.interaction.ComponentTreeEvent;
import com.braberex.util.ui.interaction.ComponentTreeListener;
import com.braberex.util.ui.interaction.Event;
import com.braberex.util.ui.interaction.GenericEvent;

public class Panel  extends Component  {
	public static final String CLASS_PANEL = "panel";
	public static final String CLASS_PANEL_SOLID = "panelSolid";
	public static final String CLASS_PANEL_DARK_BACKGROUND = "panelDarkBackground";
	public static final String CLASS_PANEL_LIGHT_BACKGROUND = "panelLightBackground";
	public static final String CLASS_PANEL_CARD = "panelCard";

	/**
	 * Children in display order; each child's stored child index is kept equal to its position in
	 * this array.
	 */
	private Array<Component> components;
	private Array<ComponentTreeListener> componentTreeListeners;
	private Array<ComponentTreeListener> defaultComponentTreeListeners;

	public Panel() {
		Style style = this.getStyle();
		style.setCSSVariable("--indentation-level", "0");
		components = new Array<Component>();
		componentTreeListeners = new Array<ComponentTreeListener>();
		defaultComponentTreeListeners = new Array<ComponentTreeListener>();
		addClass(CLASS_PANEL);
	}
	
	public Array<Component> getComponents() {
		return components;
	}

	@Override
	public Array<Component> getChildren() {
		return getComponents();
	}

	@Override
	public Component getHoveredComponent() {
		// The first child, in list order, that reports a hovered component wins, so a hovered
		// descendant is preferred over this panel itself.
		Iterator it = components.iterator();
		while (it.hasNext()) {
			Component hoveredChild = ((Component) it.next()).getHoveredComponent();
			if (hoveredChild != null) {
				return hoveredChild;
			}
		}
		return super.getHoveredComponent();
	}

	@Override
	public Component getComponentById(String id) {
		Iterator<Component> it = components.iterator();
		while (it.hasNext()) {
			Component component = it.next().getComponentById(id);
			if (component != null) {
				return component;
			}
		}
		return super.getComponentById(id);
	}
    
	@Override
	public boolean isChild(Component component) {
		// Direct children are checked first; the loop below then asks every child to search its
		// own subtree.
		if (components.contains$(component)) {
			return true;
		}
		Iterator i = components.iterator();
		while (i.hasNext()) {
			Component child = (Component) i.next();
			if (child.isChild(component)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Array<Component> getComponentsByClassName(String className) {
		// Matches on this panel itself come first in the result, followed by the matches from each
		// child's subtree in child order.
		Array<Component> result = super.getComponentsByClassName(className);
		Iterator it = components.iterator();
		while (it.hasNext()) {
			Component component = (Component) it.next();
			Iterator it2 = component.getComponentsByClassName(className).iterator();
			while (it2.hasNext()) {
				result.push((Component) it2.next());
			}
		}
		return result;
	}

	public Panel addComponentTreeListener(ComponentTreeListener listener) {
		componentTreeListeners.push(listener);
		return this;
	}

	public Panel removeComponentTreeListener(ComponentTreeListener listener) {
		componentTreeListeners.remove(listener);
		return this;
	}

	public Panel addDefaultComponentTreeListener(ComponentTreeListener listener) {
		defaultComponentTreeListeners.push(listener);
		return this;
	}
	
	@Override
	public void fireEvent(Event e) {
		if ("componentTree".equals(e.getEventType())) {
			ComponentTreeEvent cte = (ComponentTreeEvent) e;
			String type = cte.getComponentTreeEventType();
			Iterator<ComponentTreeListener> it = componentTreeListeners.iterator();
			// A listener that stops propagation ends the remaining regular listeners, but the
			// default listeners still run unless default handling was also prevented.
			while (it.hasNext() && e.isPropagating()) {
				fireComponentTreeEvent(it.next(), cte, type);
			}
			it = defaultComponentTreeListeners.iterator();
			while (it.hasNext() && ! e.defaultIsPrevented()) {
				fireComponentTreeEvent(it.next(), cte, type);
			}
		}
		else {
			super.fireEvent(e);
		}
	}

	private void fireComponentTreeEvent(ComponentTreeListener listener, ComponentTreeEvent event, String type) {
		// Null entries in the listener arrays are skipped, and a tree event type other than the
		// three handled here calls nothing.
		if (listener == null) {
			return;
		}
		if ("childAdded".equals(type)) {
			listener.childAdded(event);
		}
		else if ("childMoved".equals(type)) {
			listener.childMoved(event);
		}
		else if ("childRemoved".equals(type)) {
			listener.childRemoved(event);
		}
	}

	protected void addComponentImpl(Component component) {
		components.push(component);
		component.setParent(this);
		// The index is set after the push, so it is the last position: a child joining three
		// existing children gets index 3.
		component.setChildIndex(components.length() - 1);
		fireEvent(GenericEvent.createComponentTreeEvent(
			this,
			"childAdded",
			component,
			components.length() - 1,
			-1
		));
	}

	protected void insertComponentAtImpl(Component component, int pos) {
		// Walks from the end down to pos, shifting each existing index up by one before the
		// insert. Inserting at 1 into [a,b,c] renumbers c to 3 and b to 2.
		for (int i = components.length() - 1; i >= pos; i--) {
			components.$(i).setChildIndex(i + 1);
		}
		components.insert(pos, component);
		component.setParent(this);
		component.setChildIndex(pos);
		fireEvent(GenericEvent.createComponentTreeEvent(
			this,
			"childAdded",
			component,
			pos,
			-1
		));
	}

	public void moveComponent(int oldIndex, int newIndex) {
		if (oldIndex == newIndex) {
			return;
		}
		// Removing the component shifts the later indices down by one, so when
		// moving forward it is inserted before the element originally at newIndex.
		Component component = components.splice(oldIndex, 1).$(0);
		int indexToAdd = oldIndex < newIndex ? newIndex - 1 : newIndex;
		components.insert(indexToAdd, component);
		// Only the range between the two positions changes order, so only those indices are
		// rewritten. For example, moving index 1 to 4 among six items inserts at 3 and renumbers
		// positions 1 through 4.
		int i = Math.min(oldIndex, newIndex);
		int end = Math.max(oldIndex, newIndex);
		// The length check stops the loop reading past the end when newIndex equals the list
		// length.
		while (i <= end && i < components.length()) {
			components.$(i).setChildIndex(i);
			i++;
		}
		fireEvent(GenericEvent.createComponentTreeEvent(
			this,
			"childMoved",
			component,
			oldIndex,
			newIndex
		));
	}

	public void removeComponent(int i) {
		Component component = components.splice(i, 1).$(0);
		component.setParent(null);
		component.setChildIndex(-1);
		// Every child after the removed one moves down one place.
		for (int j = i; j < components.length(); j++) {
			components.$(j).setChildIndex(j);
		}
		fireEvent(GenericEvent.createComponentTreeEvent(
			this,
			"childRemoved",
			component,
			i,
			-1
		));
	}
        
        public void removeAllComponents(){
            // The first child is removed once for each original child, so each removal fires its
            // own childRemoved event with index 0.
            for (int i = components.length(); i>0; i--){
                removeComponent(0);
            }
        }

	public void setIndentationLevel(int level) {
		Style style = this.getStyle();
		style.setCSSVariable("--indentation-level", String.valueOf(level));
	}

	public int getIndentationLevel() {
		Style style = this.getStyle();
		// The level is stored as a CSS variable string and parsed back; the constructor sets it to
		// 0.
		return Std.parseInt(style.getCSSVariable("--indentation-level"));
	}

	public void setChildrenEnabled(boolean z) {
		Iterator i = getComponents().iterator();
		while (i.hasNext()) {
			Component c = (Component) i.next();
			c.setEnabled(z);
			// Recursion into nested panels enables or disables the whole subtree, not just the
			// direct children.
			if (c instanceof Panel) {
				((Panel)c).setChildrenEnabled(z);
			}
		}
	}

}
