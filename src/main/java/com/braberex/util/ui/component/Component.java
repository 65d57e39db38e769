/*
 * Keeps one UI node's state (parent link and child index, CSS class list, style, visibility,
 * enabled and draggable flags) and sends typed events to per-kind listener lists. Setters that
 * change state report it by building an event and passing it to fireEvent, which picks a branch
 * from the event-type string. Each branch first runs the regular listeners while the event is
 * still propagating, then runs the default listeners unless the default has been prevented. Action
 * listeners that are added or removed during an action dispatch are queued and applied once the
 * regular pass ends. The constructor registers a ComponentStateManager as a focus, key, mouse and
 * touch listener, and hasHover and hasFocus read their answers from that same manager.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Style;
import com.braberex.util.ui.StyleInterface;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ChangeEvent;
import com.braberex.util.ui.interaction.ChangeListener;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;
import com.braberex.util.ui.interaction.DragAndDropEvent;
import com.braberex.util.ui.interaction.DragAndDropListener;
import com.braberex.util.ui.interaction.Event;
import com.braberex.util.ui.interaction.FocusEvent;
import com.braberex.util.ui.interaction.FocusListener;
import com.braberex.util.ui.interaction.GenericEvent;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;
import com.braberex.util.ui.interaction.MouseMotionEvent;
import com.braberex.util.ui.interaction.MouseMotionListener;
import com.braberex.util.ui.interaction.TouchEvent;
import com.braberex.util.ui.interaction.TouchListener;

/**
 * Base class to UI elements
 */
public class Component {
	
	
	/**
	 * The constructor puts this name in every new component's class list, so
	 * hasClass(CLASS_COMPONENT) is true until someone removes it.
	 */
	public final static String CLASS_COMPONENT = "component";
	/**
	 * setApplicationClass adds this name alongside the application's own class name.
	 */
	public final static String CLASS_APP = "app";
	public final static String CLASS_MAIN_CONTENT = "mainContent";
	public final static String CLASS_INTERESTING = "interesting";
	public final static String CLASS_FOCUSED = "focused";
	/**
	 * setVisible adds this name when the component is hidden and removes it when the component is
	 * shown again.
	 */
	public final static String CLASS_HIDDEN = "hidden";

	/**
	 * Implementation-dependent element related to this component
	 */
	private Object element = null;
	
	/**
	 * Unique identifier for this component
	 */
	private String id = "";
	
	/**
	 * Unique identifier of the application this component belongs to
	 */
	private String applicationClass = null;

	/**
	 * Component builder
	 */
	private ComponentBuilder componentBuilder = null;
	
	/**
	 * Component visibility status
	 */
	private boolean visible = true;
	
	/**
	 * Component enabled status
	 */
	private boolean enabled = true;

	/**
	 * Draggable status
	 */
	private boolean draggable = false;
	
	/**
	 * Tab index
	 */
	private String tabindex;
	
	/**
	 * The component's parent
	 */
	private Component parent = null;
	
	/**
	 * The component's child index
	 */
	private int childIndex = -1;
	
	/**
	 * CSS classes associated to the component
	 */
	private Array<String> classes;
	
	/**
	 * Styles associated to the component
	 */
	private Style style;
	
	/**
	 * Computed styles associated to the component
	 */
	private StyleInterface computedStyle;

	/**
	 * Is component enabled to be scrolled with keys?
	 */
	private boolean keyScrollingEnabled;
	
	
	/**
	 * Keeps track of hover and focused component.
	 */
	private ComponentStateManager componentStateManager;
	
	/**
	 * Listeners
	 */
	private Array<ComponentListener> componentListeners;
	/**
	 * Only this kind of listener is protected against changes made during its own dispatch,
	 * through actionListenersLocked and the two queues below.
	 */
	private Array<ActionListener> actionListeners;
	private Array<ChangeListener> changeListeners;
	private Array<MouseListener> mouseListeners;
	private Array<MouseMotionListener> mouseMotionListeners;
	private Array<TouchListener> touchListeners;
	private Array<FocusListener> focusListeners;
	private Array<KeyListener> keyListeners;
	private Array<DragAndDropListener> dragAndDropListeners;
	
	/**
	 * Default listeners, always executed after others
	 */
	private Array<ComponentListener> defaultComponentListeners;
	/**
	 * Default listeners are skipped only when an event's default is prevented. Stopping
	 * propagation does not stop them, so a regular listener that stops propagation still lets the
	 * default behaviour run.
	 */
	private Array<ActionListener> defaultActionListeners;
	private Array<ChangeListener> defaultChangeListeners;
	private Array<MouseListener> defaultMouseListeners;
	private Array<MouseMotionListener> defaultMouseMotionListeners;
	private Array<TouchListener> defaultTouchListeners;
	private Array<FocusListener> defaultFocusListeners;
	private Array<KeyListener> defaultKeyListeners;
	private Array<DragAndDropListener> defaultDragAndDropListeners;

	/**
	 * Set to true only while fireEvent is iterating the regular action listeners. During that time
	 * add, remove and isActionListener work on the two queues instead of on actionListeners
	 * itself.
	 */
	private boolean actionListenersLocked;
	private Array<ActionListener> actionListenersToRemove;
	private Array<ActionListener> actionListenersToAdd;

	/**
	 * Sets up the class list, style and state manager, then every listener list, and registers the
	 * state manager last.
	 */
	public Component()
	{
		// Default category
		this.classes = new Array<String>();
		// The name is pushed directly instead of going through addClass. addClass would fire
		// styleChanged, and fireEvent would then read componentListeners before the constructor
		// has created it.
		this.classes.push(CLASS_COMPONENT);
		
		// Default style
		this.style = new Style(this);
		
		// Focus/hover manager
		this.componentStateManager = new ComponentStateManager(this);

		// Default listeners
		this.componentListeners = new Array<ComponentListener>();
		this.actionListeners = new Array<ActionListener>();
		this.changeListeners = new Array<ChangeListener>();
		this.mouseListeners = new Array<MouseListener>();
		this.mouseMotionListeners = new Array<MouseMotionListener>();
		this.touchListeners = new Array<TouchListener>();
		this.focusListeners = new Array<FocusListener>();
		this.keyListeners = new Array<KeyListener>();
		this.dragAndDropListeners = new Array<DragAndDropListener>();

		// Default default listeners
		this.defaultComponentListeners = new Array<ComponentListener>();
		this.defaultActionListeners = new Array<ActionListener>();
		this.defaultChangeListeners = new Array<ChangeListener>();
		this.defaultMouseListeners = new Array<MouseListener>();
		this.defaultMouseMotionListeners = new Array<MouseMotionListener>();
		this.defaultTouchListeners = new Array<TouchListener>();
		this.defaultFocusListeners = new Array<FocusListener>();
		this.defaultKeyListeners = new Array<KeyListener>();
		this.defaultDragAndDropListeners = new Array<DragAndDropListener>();

		this.actionListenersLocked = false;
		this.actionListenersToRemove = new Array<ActionListener>();
		this.actionListenersToAdd = new Array<ActionListener>();
		
		// Focus/hover manager registration
		this.addFocusListener(this.componentStateManager);
		this.addKeyListener(this.componentStateManager);
		this.addMouseListener(this.componentStateManager);
		this.addTouchListener(this.componentStateManager);
	}
	
	public String getId()
	{
		return this.id;
	}
	
	/**
	 * Returns this so calls can be chained. The id should stay non-null, because getComponentById
	 * calls equals on it.
	 */
	public Component setId(String id)
	{
		this.id = id;
		return this;
	}
	
	/**
	 * A plain component has no child list and returns null, so callers walking a tree must check
	 * for null.
	 */
	public Array<Component> getChildren()
	{
		return null;
	}
	
	public boolean isChild(Component component)
	{
		return false;
	}
	
	/**
	 * Answers for this node only: it returns this when the state manager reports a hover, and null
	 * otherwise.
	 */
	public Component getHoveredComponent()
	{
		if (this.hasHover())
		{
			return this;
		}
		return null;
	}
	
	/**
	 * Only this component's own id is compared. An id that does not match gives null, not an
	 * error.
	 */
	public Component getComponentById(String id)
	{
		if (this.id.equals(id))
		{
			return this;
		}
		return null;
	}
	
	/**
	 * Always returns a new array: empty, or holding just this component when it has the class.
	 */
	public Array<Component> getComponentsByClassName(String className)
	{
		Array<Component> components = new Array<Component>();
		if (this.hasClass(className))
		{
			components.push(this);
		}
		return components;
	}
	
	public Component getParent()
	{
		return this.parent;
	}
	
	public void setParent(Component parent)
	{
		this.parent = parent;
	}
	
	/**
	 * Only has an effect when the parent is a Panel. The call passes this component's stored
	 * childIndex, so that index has to match the component's position in the parent. This method
	 * does not itself reset parent or childIndex.
	 */
	public Component removeFromParent()
	{
		if (this.getParent() != null && this.getParent() instanceof Panel)
		{
			((Panel) this.getParent()).removeComponent(this.getChildIndex());
		}
		return this;
	}
	
	public int getChildIndex()
	{
		return this.childIndex;
	}
	
	/**
	 * A value of -1, the initial one, means no index has been assigned.
	 */
	public void setChildIndex(int childIndex)
	{
		this.childIndex = childIndex;
	}
	
	public Object getElement()
	{
		return this.element;
	}
	
	public void setElement(Object element)
	{
		this.element = element;
	}
	
	public ComponentBuilder getComponentBuilder()
	{
		return this.componentBuilder;
	}
	
	public void setComponentBuilder(ComponentBuilder componentBuilder)
	{
		this.componentBuilder = componentBuilder;
	}
	
	public boolean isVisible()
	{
		return this.visible;
	}
	
	public boolean isEnabled()
	{
		return this.enabled;
	}

	public boolean isDraggable()
	{
		return this.draggable;
	}
	
	public boolean hasHover()
	{
		return this.componentStateManager.hasHover();
	}
	
	public boolean hasFocus()
	{
		return this.componentStateManager.hasFocus();
	}

	/**
	 * Does nothing when the value is unchanged. On a real change, addClass or removeClass fires
	 * styleChanged first, and visibilityChanged follows. For example, hiding a visible component
	 * sets visible to false, adds the hidden class (firing styleChanged), then fires
	 * visibilityChanged.
	 */
	public Component setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;
			if (visible)
			{
				this.removeClass(CLASS_HIDDEN);
			}
			else
			{
				this.addClass(CLASS_HIDDEN);
			}

			this.fireEvent(GenericEvent.createComponentEvent(this, "visibilityChanged"));
		}
		
		return this;
	}
	
	/**
	 * Fires enabledChanged only on a real change and leaves the class list untouched.
	 */
	public Component setEnabled(boolean enabled)
	{
		if (this.enabled != enabled)
		{
			this.enabled = enabled;
			this.fireEvent(GenericEvent.createComponentEvent(this, "enabledChanged"));
		}
		
		return this;
	}
	
	public Component setDraggable(boolean draggable)
	{
		if (this.draggable != draggable)
		{
			this.draggable = draggable;
			this.fireEvent(GenericEvent.createComponentEvent(this, "draggableChanged"));
		}
		
		return this;
	}
	
	/**
	 * Only fires focusRequested to the component listeners. Whether focus actually moves is up to
	 * whichever listener handles that call.
	 */
	public Component requestFocus()
	{
		this.fireEvent(GenericEvent.createComponentEvent(this, "focusRequested"));
		return this;
	}

	public Component requestBlur()
	{
		this.fireEvent(GenericEvent.createComponentEvent(this, "blurRequested"));
		return this;
	}
	
	/**
	 * Does nothing here, and nothing in this class calls it.
	 */
	public void activate()
	{
		// Override to detect this event
	}

	/**
	 * @return Classes associated
	 */
	public Array<String> getClasses()
	{
		// Returns the live list itself. Changing it directly skips the duplicate check and the
		// styleChanged event that addClass and removeClass provide.
		return this.classes;
	}
	
	/**
	 * @return The application this component belongs to
	 */
	public Component getApplication()
	{
		// Walks up through the parents until it finds a component with its own applicationClass,
		// or a component with no parent. For example, with root A set to "x", child B and
		// grandchild C, C.getApplication() goes C, then B, then A and returns A. If nothing in the
		// chain is set, it returns the topmost ancestor.
		if (this.applicationClass == null && this.getParent() != null)
		{
			return this.getParent().getApplication();
		}
		return this;
	}
	
	/**
	 * @return The application class associated
	 */
	public String getApplicationClass()
	{
		// Uses the same upward walk as getApplication, but returns the class name. The result is
		// null when no component in the chain has one.
		if (this.applicationClass == null && this.getParent() != null)
		{
			return this.getParent().getApplicationClass();
		}
		return this.applicationClass;
	}
	
	/**
	 * @param className Class name to check
	 * @return Class is associated to the component?
	 */
	public boolean hasClass(String className)
	{
		// Membership is tested with the library Array's contains$.
		return this.classes.contains$(className);
	}

	/**
	 * @param className Class name to associate
	 * @return The component
	 */	
	public Component addClass(String className)
	{
		// Duplicate names are ignored, so styleChanged fires only when the list actually grows.
		if (!this.hasClass(className))
		{
			this.classes.push(className);
			this.changeStyle();
		}
		return this;
	}

	/**
	 * @param className Class name to disassociate
	 * @return The component
	 */
	public Component removeClass(String className)
	{
		// Fires styleChanged only when the name was present before the call.
		if (this.hasClass(className))
		{
			this.classes.remove(className);
			this.changeStyle();
		}
		return this;
	}
	

	/**
	 * @param applicationClass Sets the application this component belongs to
	 * @return The component
	 */
	public Component setApplicationClass(String applicationClass)
	{
		// Removes the previous application name from the class list before setting the new one.
		// Each add or remove that actually changes the list fires styleChanged. For example,
		// switching from "a" to "b" removes "a" (one event), finds CLASS_APP already present (no
		// event) and adds "b" (one event). Passing the same name again removes it and adds it
		// back, which fires two events.
		if (this.applicationClass != null)
		{
			this.removeClass(this.applicationClass);
		}
		this.applicationClass= applicationClass;
		this.addClass(CLASS_APP);
		return this.addClass(applicationClass);		
	}
	
	/**
	 * @return The component
	 */
	public Component setStyle(Style style)
	{
		// Fires styleChanged every time, even when the same Style object is passed in again.
		this.style = style;
		this.changeStyle();
		return this;
	}
	
	/**
	 * @return The style
	 */
	public Style getStyle()
	{
		return this.style;
	}
	
	/**
	 * @return The component
	 */
	public Component setComputedStyle(StyleInterface computedStyle)
	{
		// Stores the value without firing any event.
		this.computedStyle = computedStyle;
		return this;
	}
	
	/**
	 * @return The computed style
	 */
	public StyleInterface getComputedStyle()
	{
		return this.computedStyle;
	}

	/**
	 * @param tabindex Tab index for this component.
	 */
	public void setTabIndex(String tabindex)
	{
		this.tabindex = tabindex;
	}

	/**
	 * @return Tab index for this component.
	 */
	public String getTabIndex()
	{
		return this.tabindex;
	}

	/**
	 * @return If this element can be scrolled with keys
	 */
	public boolean isKeyScrollingEnabled()
	{
		return this.keyScrollingEnabled;
	}

	/**
	 * @param keyScrollingEnabled Is this element enabled to be scrolled with keys?
	 */
	public void setKeyScrollingEnabled(boolean keyScrollingEnabled)
	{
		this.keyScrollingEnabled = keyScrollingEnabled;
	}

	public Component addComponentListener(ComponentListener componentListener)
	{
		// Duplicates are not filtered, so adding the same listener twice makes it run twice for
		// each event.
		this.componentListeners.push(componentListener);
		return this;
	}

	public boolean isComponentListener(ComponentListener componentListener)
	{
		return this.componentListeners.contains$(componentListener);
	}

	public Component removeComponentListener(ComponentListener componentListener)
	{
		this.componentListeners.remove(componentListener);
		return this;
	}

	public Component addActionListener(ActionListener actionListener)
	{
		// While an action dispatch is running, the new listener is queued. It only joins
		// actionListeners after the regular pass, so the event being dispatched does not reach it.
		if (this.actionListenersLocked)
		{
			this.actionListenersToAdd.push(actionListener);
		}
		else
		{
			this.actionListeners.push(actionListener);
		}

		return this;
	}

	public boolean isActionListener(ActionListener actionListener)
	{
		// While locked, the answer includes changes that are still queued. A listener that is
		// present but queued for removal counts as absent, and a listener queued for addition
		// counts as present.
		if (this.actionListenersLocked)
		{
			return (this.actionListeners.contains$(actionListener) && !this.actionListenersToRemove.contains$(actionListener)) || this.actionListenersToAdd.contains$(actionListener);
		}
		else
		{
			return this.actionListeners.contains$(actionListener);
		}
	}

	public Component removeActionListener(ActionListener actionListener)
	{
		// While locked, the removal is deferred, so a listener that removes itself still finishes
		// its call and is dropped after the loop.
		if (this.actionListenersLocked)
		{
			this.actionListenersToRemove.push(actionListener);
		}
		else
		{
			this.actionListeners.remove(actionListener);
		}

		return this;
	}

	public Component addChangeListener(ChangeListener changeListener)
	{
		this.changeListeners.push(changeListener);
		return this;
	}

	public Component removeChangeListener(ChangeListener changeListener)
	{
		this.changeListeners.remove(changeListener);
		return this;
	}

	public Component addMouseListener(MouseListener mouseListener)
	{
		this.mouseListeners.push(mouseListener);
		return this;
	}

	public Component removeMouseListener(MouseListener mouseListener)
	{
		this.mouseListeners.remove(mouseListener);
		return this;
	}

	public Component addMouseMotionListener(MouseMotionListener mouseMotionListener)
	{
		this.mouseMotionListeners.push(mouseMotionListener);
		return this;
	}

	public Component removeMouseMotionListener(MouseMotionListener mouseMotionListener)
	{
		this.mouseMotionListeners.remove(mouseMotionListener);
		return this;
	}

	public Component addTouchListener(TouchListener touchListener)
	{
		this.touchListeners.push(touchListener);
		return this;
	}

	public Component removeTouchListener(TouchListener touchListener)
	{
		this.touchListeners.remove(touchListener);
		return this;
	}

	public Component addFocusListener(FocusListener focusListener)
	{
		this.focusListeners.push(focusListener);
		return this;
	}

	public Component removeFocusListener(FocusListener focusListener)
	{
		this.focusListeners.remove(focusListener);
		return this;
	}

	public Component addKeyListener(KeyListener keyListener)
	{
		this.keyListeners.push(keyListener);
		return this;
	}

	public Component removeKeyListener(KeyListener keyListener)
	{
		this.keyListeners.remove(keyListener);
		return this;
	}

	public Component addDragAndDropListener(DragAndDropListener dragAndDropListener)
	{
		this.dragAndDropListeners.push(dragAndDropListener);
		return this;
	}

	public Component removeDragAndDropListener(DragAndDropListener dragAndDropListener)
	{
		this.dragAndDropListeners.remove(dragAndDropListener);
		return this;
	}

	public Component addDefaultComponentListener(ComponentListener componentListener)
	{
		this.defaultComponentListeners.push(componentListener);
		return this;
	}

	public boolean isDefaultComponentListener(ComponentListener componentListener)
	{
		return this.defaultComponentListeners.contains$(componentListener);
	}

	public Component removeDefaultComponentListener(ComponentListener componentListener)
	{
		this.defaultComponentListeners.remove(componentListener);
		return this;
	}

	public Component addDefaultActionListener(ActionListener actionListener)
	{
		this.defaultActionListeners.push(actionListener);
		return this;
	}

	public Component addDefaultChangeListener(ChangeListener changeListener)
	{
		this.defaultChangeListeners.push(changeListener);
		return this;
	}

	public Component addDefaultMouseListener(MouseListener mouseListener)
	{
		this.defaultMouseListeners.push(mouseListener);
		return this;
	}

	public Component removeDefaultMouseListener(MouseListener mouseListener)
	{
		this.defaultMouseListeners.remove(mouseListener);
		return this;
	}

	public Component addDefaultMouseMotionListener(MouseMotionListener mouseMotionListener)
	{
		this.defaultMouseMotionListeners.push(mouseMotionListener);
		return this;
	}

	public Component addDefaultTouchListener(TouchListener touchListener)
	{
		this.defaultTouchListeners.push(touchListener);
		return this;
	}

	public Component addDefaultFocusListener(FocusListener focusListener)
	{
		this.defaultFocusListeners.push(focusListener);
		return this;
	}

	public Component addDefaultKeyListener(KeyListener keyListener)
	{
		this.defaultKeyListeners.push(keyListener);
		return this;
	}

	public Component removeDefaultKeyListener(KeyListener keyListener)
	{
		this.defaultKeyListeners.remove(keyListener);
		return this;
	}

	public Component addDefaultDragAndDropListener(DragAndDropListener dragAndDropListener)
	{
		this.defaultDragAndDropListeners.push(dragAndDropListener);
		return this;
	}

	/**
	 * Wraps the Action in an action event and dispatches it at once, on the caller's thread.
	 */
	public void performAction(Action action)
	{
		fireEvent(GenericEvent.createActionEvent(this, action));
	}

	/**
	 * Sends a change event with no extra data to the change listeners.
	 */
	public void changeState()
	{
		fireEvent(GenericEvent.createChangeEvent(this));
	}

	/**
	 * Called by addClass, removeClass and setStyle to tell component listeners that the styling
	 * inputs changed.
	 */
	public void changeStyle()
	{
		fireEvent(GenericEvent.createComponentEvent(this, "styleChanged"));
	}

	/**
	 * An event type that matches no branch is silently ignored. Propagation is checked before each
	 * regular listener, so a listener that stops propagation skips the remaining regular
	 * listeners. defaultIsPrevented is checked before each default listener, so a default listener
	 * can also cancel the defaults that follow it.
	 */
	public void fireEvent(Event e)
	{
		String eventType = e.getEventType();

		if ("action".equals(eventType))
		{
			ActionEvent actionEvent = (ActionEvent) e;
			Iterator<ActionListener> actionListenersIt = this.actionListeners.iterator();

			// The lock makes addActionListener and removeActionListener queue their changes
			// instead of changing the list that is being iterated.
			this.actionListenersLocked = true;
			while (actionListenersIt.hasNext() && e.isPropagating())
			{
				ActionListener actionListener = actionListenersIt.next();
				this.fireActionEvent(actionListener, actionEvent);
			}

			// Removals are applied before additions. A listener that is removed and then added
			// again during the same dispatch therefore stays registered, now at the end of the
			// list.
			for (ActionListener actionListener : this.actionListenersToRemove)
			{
				this.actionListeners.remove(actionListener);
			}

			for (ActionListener actionListener : this.actionListenersToAdd)
			{
				this.actionListeners.push(actionListener);
			}

			// New queues are created for the next dispatch, and the lock is released before the
			// default listeners run. Changes made by default action listeners therefore take
			// effect immediately.
			this.actionListenersToRemove = new Array<ActionListener>();
			this.actionListenersToAdd = new Array<ActionListener>();
			this.actionListenersLocked = false;

			Iterator<ActionListener> defaultActionListenersIt = this.defaultActionListeners.iterator();
			while (defaultActionListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				ActionListener actionListener = defaultActionListenersIt.next();
				this.fireActionEvent(actionListener, actionEvent);
			}
		}
		else if ("change".equals(eventType))
		{
			ChangeEvent changeEvent = (ChangeEvent) e;
			Iterator<ChangeListener> changeListenersIt = this.changeListeners.iterator();
			while (changeListenersIt.hasNext() && e.isPropagating())
			{
				ChangeListener changeListener = changeListenersIt.next();
				this.fireChangeEvent(changeListener, changeEvent);
			}

			Iterator<ChangeListener> defaultChangeListenersIt = this.defaultChangeListeners.iterator();
			while (defaultChangeListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				ChangeListener changeListener = defaultChangeListenersIt.next();
				this.fireChangeEvent(changeListener, changeEvent);
			}
		}
		else if ("component".equals(eventType))
		{
			ComponentEvent componentEvent = (ComponentEvent) e;
			// The subtype is read once and passed to every listener, and fireComponentEvent picks
			// the listener method from it.
			String componentEventType = componentEvent.getComponentEventType();
			Iterator<ComponentListener> componentListenersIt = this.componentListeners.iterator();

			while (componentListenersIt.hasNext() && e.isPropagating())
			{
				ComponentListener componentListener = componentListenersIt.next();
				this.fireComponentEvent(componentListener, componentEvent, componentEventType);
			}

			Iterator<ComponentListener> defaultComponentListenersIt = this.defaultComponentListeners.iterator();
			while (defaultComponentListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				ComponentListener componentListener = defaultComponentListenersIt.next();
				this.fireComponentEvent(componentListener, componentEvent, componentEventType);
			}
		}
		else if ("dragAndDrop".equals(eventType))
		{
			DragAndDropEvent dragAndDropEvent = (DragAndDropEvent) e;
			String dragAndDropEventType = dragAndDropEvent.getDragAndDropEventType();
			Iterator<DragAndDropListener> dragAndDropListenersIt = this.dragAndDropListeners.iterator();
			while (dragAndDropListenersIt.hasNext() && e.isPropagating())
			{
				DragAndDropListener dragAndDropListener = dragAndDropListenersIt.next();
				this.fireDragAndDropEvent(dragAndDropListener, dragAndDropEvent, dragAndDropEventType);
			}

			Iterator<DragAndDropListener> defaultDragAndDropListenersIt = this.defaultDragAndDropListeners.iterator();
			while (defaultDragAndDropListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				DragAndDropListener dragAndDropListener = defaultDragAndDropListenersIt.next();
				this.fireDragAndDropEvent(dragAndDropListener, dragAndDropEvent, dragAndDropEventType);
			}
		}
		else if ("focus".equals(eventType))
		{
			FocusEvent focusEvent = (FocusEvent) e;
			String focusEventType = focusEvent.getFocusEventType();
			Iterator<FocusListener> focusListenersIt = this.focusListeners.iterator();
			while (focusListenersIt.hasNext() && e.isPropagating())
			{
				FocusListener focusListener = focusListenersIt.next();
				this.fireFocusEvent(focusListener, focusEvent, focusEventType);
			}

			Iterator<FocusListener> defaultFocusListenersIt = this.defaultFocusListeners.iterator();
			while (defaultFocusListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				FocusListener focusListener = defaultFocusListenersIt.next();
				this.fireFocusEvent(focusListener, focusEvent, focusEventType);
			}
		}
		else if ("key".equals(eventType))
		{
			KeyEvent keyEvent = (KeyEvent) e;
			String keyEventType = keyEvent.getKeyEventType();
			Iterator<KeyListener> keyListenersIt = this.keyListeners.iterator();

			while (keyListenersIt.hasNext()  && e.isPropagating())
			{
				KeyListener keyListener = keyListenersIt.next();
				this.fireKeyEvent(keyListener, keyEvent, keyEventType);
			}

			Iterator<KeyListener> defaultKeyListenersIt = this.defaultKeyListeners.iterator();

			while (defaultKeyListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				KeyListener keyListener = defaultKeyListenersIt.next();
				this.fireKeyEvent(keyListener, keyEvent, keyEventType);
			}
		}
		else if ("mouse".equals(eventType))
		{
			MouseEvent mouseEvent = (MouseEvent) e;
			String mouseEventType = mouseEvent.getMouseEventType();
			Iterator<MouseListener> mouseListenersIt = this.mouseListeners.iterator();
			while (mouseListenersIt.hasNext() && e.isPropagating())
			{
				MouseListener mouseListener = mouseListenersIt.next();
				this.fireMouseEvent(mouseListener, mouseEvent, mouseEventType);
			}

			Iterator<MouseListener> defaultMouseListenersIt = this.defaultMouseListeners.iterator();
			while (defaultMouseListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				MouseListener mouseListener = defaultMouseListenersIt.next();
				this.fireMouseEvent(mouseListener, mouseEvent, mouseEventType);
			}
		}
		else if ("mouseMotion".equals(eventType))
		{
			MouseMotionEvent mouseMotionEvent = (MouseMotionEvent) e;
			Iterator<MouseMotionListener> mouseMotionListenersIt = this.mouseMotionListeners.iterator();
			while (mouseMotionListenersIt.hasNext() && e.isPropagating())
			{
				MouseMotionListener mouseMotionListener = mouseMotionListenersIt.next();
				this.fireMouseMotionEvent(mouseMotionListener, mouseMotionEvent);
			}

			Iterator<MouseMotionListener> defaultMouseMotionListenersIt = this.defaultMouseMotionListeners.iterator();
			while (defaultMouseMotionListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				MouseMotionListener mouseMotionListener = defaultMouseMotionListenersIt.next();
				this.fireMouseMotionEvent(mouseMotionListener, mouseMotionEvent);
			}
		}
		else if ("touch".equals(eventType))
		{
			TouchEvent touchEvent = (TouchEvent) e;
			String touchEventType = touchEvent.getTouchEventType();
			Iterator<TouchListener> touchListenersIt = this.touchListeners.iterator();

			while (touchListenersIt.hasNext() && e.isPropagating())
			{
				TouchListener touchListener = touchListenersIt.next();
				this.fireTouchEvent(touchListener, touchEvent, touchEventType);
			}

			Iterator<TouchListener> defaultTouchListenersIt = this.defaultTouchListeners.iterator();

			while (defaultTouchListenersIt.hasNext() && !e.defaultIsPrevented())
			{
				TouchListener touchListener = defaultTouchListenersIt.next();
				this.fireTouchEvent(touchListener, touchEvent, touchEventType);
			}
		}
	}

	/**
	 * Null entries in a listener list are skipped, not dereferenced. The same check appears in
	 * each of the fire helpers below.
	 */
	private void fireActionEvent(ActionListener actionListener, ActionEvent actionEvent)
	{
		if (actionListener == null)
		{
			return;
		}

		actionListener.actionPerformed(actionEvent);
	}

	private void fireChangeEvent(ChangeListener changeListener, ChangeEvent changeEvent)
	{
		if (changeListener == null)
		{
			return;
		}

		changeListener.stateChanged(changeEvent);
	}

	/**
	 * Maps each subtype string to one ComponentListener method. A subtype with no match calls
	 * nothing.
	 */
	private void fireComponentEvent(ComponentListener componentListener, ComponentEvent componentEvent, String componentEventType)
	{
		if (componentListener == null)
		{
			return;
		}

		if ("draggableChanged".equals(componentEventType))
		{
			componentListener.draggableChanged(componentEvent);
		}
		else if ("enabledChanged".equals(componentEventType))
		{
			componentListener.enabledChanged(componentEvent);
		}
		else if ("blurRequested".equals(componentEventType))
		{
			componentListener.blurRequested(componentEvent);
		}
		else if ("focusRequested".equals(componentEventType))
		{
			componentListener.focusRequested(componentEvent);
		}
		else if ("styleChanged".equals(componentEventType))
		{
			componentListener.styleChanged(componentEvent);
		}
		else if ("visibilityChanged".equals(componentEventType))
		{
			componentListener.visibilityChanged(componentEvent);
		}
	}

	private void fireDragAndDropEvent(DragAndDropListener dragAndDropListener, DragAndDropEvent dragAndDropEvent, String dragAndDropEventType)
	{
		if (dragAndDropListener == null)
		{
			return;
		}

		// The strings "dragDrag" and "dragDrop" are routed to drag and drop. The other subtypes
		// keep their names.
		if ("dragDrag".equals(dragAndDropEventType))
		{
			dragAndDropListener.drag(dragAndDropEvent);
		}
		else if ("dragEnter".equals(dragAndDropEventType))
		{
			dragAndDropListener.dragEnter(dragAndDropEvent);
		}
		else if ("dragStart".equals(dragAndDropEventType))
		{
			dragAndDropListener.dragStart(dragAndDropEvent);
		}
		else if ("dragDrop".equals(dragAndDropEventType))
		{
			dragAndDropListener.drop(dragAndDropEvent);
		}
		else if ("dragOver".equals(dragAndDropEventType))
		{
			dragAndDropListener.dragOver(dragAndDropEvent);
		}
		else if ("dragEnd".equals(dragAndDropEventType))
		{
			dragAndDropListener.dragEnd(dragAndDropEvent);
		}
	}

	private void fireFocusEvent(FocusListener focusListener, FocusEvent focusEvent, String focusEventType)
	{
		if (focusListener == null)
		{
			return;
		}

		// The string "focusLosed" is what selects focusLost, so an event carrying "focusLost"
		// would call nothing.
		if ("focusGained".equals(focusEventType))
		{
			focusListener.focusGained(focusEvent);
		}
		else if ("focusLosed".equals(focusEventType))
		{
			focusListener.focusLost(focusEvent);
		}
	}

	private void fireKeyEvent(KeyListener keyListener, KeyEvent keyEvent, String keyEventType)
	{
		if (keyListener == null)
		{
			return;
		}

		// Any key subtype other than these three reaches no method.
		if ("keyPress".equals(keyEventType))
		{
			keyListener.keyPress(keyEvent);
		}
		else if ("keyRelease".equals(keyEventType))
		{
			keyListener.keyRelease(keyEvent);
		}
		else if ("keyType".equals(keyEventType))
		{
			keyListener.keyType(keyEvent);
		}
	}

	private void fireMouseEvent(MouseListener mouseListener, MouseEvent mouseEvent, String mouseEventType)
	{
		if (mouseListener == null)
		{
			return;
		}

		// Mouse and touch events both use "press" and "release", but they never mix, because
		// fireEvent has already split them by event type.
		if ("click".equals(mouseEventType))
		{
			mouseListener.mouseClick(mouseEvent);
		}
		else if ("doubleClick".equals(mouseEventType))
		{
			mouseListener.mouseDoubleClick(mouseEvent);
		}
		else if ("enter".equals(mouseEventType))
		{
			mouseListener.mouseEnter(mouseEvent);
		}
		else if ("exit".equals(mouseEventType))
		{
			mouseListener.mouseExit(mouseEvent);
		}
		else if ("press".equals(mouseEventType))
		{
			mouseListener.mousePress(mouseEvent);
		}
		else if ("release".equals(mouseEventType))
		{
			mouseListener.mouseRelease(mouseEvent);
		}
	}

	/**
	 * There is no subtype here: every mouse-motion event goes to mouseMove.
	 */
	private void fireMouseMotionEvent(MouseMotionListener mouseMotionListener, MouseMotionEvent mouseMotionEvent)
	{
		if (mouseMotionListener == null)
		{
			return;
		}

		mouseMotionListener.mouseMove(mouseMotionEvent);
	}

	private void fireTouchEvent(TouchListener touchListener, TouchEvent touchEvent, String touchEventType)
	{
		if (touchListener == null)
		{
			return;
		}

		// Touch subtypes other than move, press and release are dropped without calling anything.
		if ("move".equals(touchEventType))
		{
			touchListener.touchMove(touchEvent);
		}
		else if ("press".equals(touchEventType))
		{
			touchListener.touchPress(touchEvent);
		}
		else if ("release".equals(touchEventType))
		{
			touchListener.touchRelease(touchEvent);
		}
	}
}
