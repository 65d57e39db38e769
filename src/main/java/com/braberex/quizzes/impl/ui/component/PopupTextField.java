/*
 * Turns a MathTextField into a field whose content can be edited in a modal popup window, held
 * inside a zero-size wrapper panel that is parented to the field. The popup opens from the icon
 * button, from key code 10 released on the field itself, or from a click on the field while it
 * shows MathML or a graphic, which are the states that set the clickable class. Every opening
 * performs openPopupAction and opens the window, and the first one also marks the window loaded
 * and performs the window-loaded action once. Until then getChildren and getComponentById leave
 * the window out, and by listening to the window's visibility the field moves focus into the popup
 * when it appears and back to itself when it hides.
 */
package com.braberex.quizzes.impl.ui.component;

import com.braberex.std.Array;
import com.braberex.util.ui.Action;
import com.braberex.util.ui.Icon;
import com.braberex.util.ui.async.FocusTask;
import com.braberex.util.ui.component.Button;
import com.braberex.util.ui.component.Component;
import com.braberex.util.ui.component.FlowPanel;
import com.braberex.util.ui.component.Window;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;
import com.braberex.util.ui.interaction.ComponentEvent;
import com.braberex.util.ui.interaction.ComponentListener;
import com.braberex.util.ui.interaction.KeyEvent;
import com.braberex.util.ui.interaction.KeyListener;
import com.braberex.util.ui.interaction.MouseEvent;
import com.braberex.util.ui.interaction.MouseListener;

public class PopupTextField extends MathTextField implements ActionListener, ComponentListener, KeyListener,
		MouseListener {

	public static final String CLASS_POPUP_TEXT_FIELD = "popupTextField";
	public static final String CLASS_POPUP_TEXT_FIELD_WINDOW = "popupTextFieldWindow";
	public static final String CLASS_POPUP_TEXT_FIELD_CLICKABLE = "popupTextFieldClickable";
	public static final String OPENED_POPUP_ACTION_ID = "openedPopup";
	public static final String POPUP_TEXT_FIELD_BUTTON_ACTION_ID = "openPopup";
	public static final String POPUP_TEXT_FIELD_WINDOW_LOADED_ACTION_ID = "windowLoaded";

	private FlowPanel windowComponent;
	private Window modalWindow;
	private Button button;

	private boolean windowLoaded;

	private Action openPopupAction;
	private Action windowLoadedAction;

	public PopupTextField(String label, Icon icon) {

		super();

		addClass(CLASS_POPUP_TEXT_FIELD);

		openPopupAction = new Action(OPENED_POPUP_ACTION_ID, null);
		windowLoadedAction = new Action (POPUP_TEXT_FIELD_WINDOW_LOADED_ACTION_ID, null);
		
		// Button
		button = Button.newWithIcon(label, icon, new Action(POPUP_TEXT_FIELD_BUTTON_ACTION_ID, null), this);
		button.addClass("quizzesButton");
		// The button is only given this field as its parent; getChildren, getComponentById and
		// getComponentsByClassName are what expose it.
		button.getStyle().setWidth(34).setHeight(34);
		button.setParent(this);

		// windowComponent must exist before setModalWindow runs, because that method adds the
		// window into it.
		windowComponent = createWindowComponent();
		windowLoaded = false;

		setModalWindow(createModalWindow());

		// The field listens to its own keys and clicks so that it can open the popup.
		addKeyListener(this);
		addMouseListener(this);
	}

	// CREATES /////////////////////////////////////////////////////////////////

	protected Window createModalWindow() {
		return new PopupWindow (this);
	}
	
	protected FlowPanel createWindowComponent() {
		FlowPanel panel = new FlowPanel(2);
		// Zero width and height let the wrapper take no room in the field's layout while it still
		// holds the window.
		panel.getStyle().setWidth(0).setHeight(0);
		panel.setApplicationClass(CLASS_POPUP_TEXT_FIELD_WINDOW);
		panel.setParent(this);
		return panel;
	}

	// GETS ////////////////////////////////////////////////////////////////////
	
	public Array<Component> getChildren() {
		Array<Component> children = new Array<Component>();
		children.push(button);
		// The window is reported as a child only after its first opening; before that, only the
		// button is returned.
		if (isWindowLoaded()) {
			children.push(modalWindow);
		}
		return children;
	}

	/**
	 * Searches the button first, then the window once it is loaded, and falls back to the
	 * superclass lookup; each hit calls getComponentById twice.
	 */
	public Component getComponentById(String id) {
		if (button.getComponentById(id) != null) {
			return button.getComponentById(id);
		}
		if (isWindowLoaded() && modalWindow.getComponentById(id) != null) {
			return modalWindow.getComponentById(id);
		}
		return super.getComponentById(id);
	}

	/**
	 * Checks only this field and its button; the popup window's contents are not searched.
	 */
	public Array<Component> getComponentsByClassName(String name) {
		Array<Component> result = new Array<Component>();
		if (hasClass(name)) {
			result.push(this);
		}
		if (button.hasClass(name)) {
			result.push(button);
		}
		return result;
	}

	public static PopupTextField newWithComponent(String label, Icon icon, Component content) {
		PopupTextField c = new PopupTextField(label, icon);
		// The content goes into the default PopupWindow that the constructor created.
		c.getModalWindow().addComponent(content);
		return c;
	}

	// *** GETTERS AND SETTERS ************************************************ //

	public Button getButton() {
		return button;
	}

	public Window getModalWindow() {
		return modalWindow;
	}

	public void setModalWindow(Window modal) {
		// A null window is ignored. Replacing a window detaches this listener from the old one and
		// empties the wrapper before the new one goes in, so only the new window remains there.
		if (modal != null) {
			if (modalWindow != null) {
				modalWindow.removeComponentListener(this);
				windowComponent.removeAllComponents();
			}
			modalWindow = modal;
			modalWindow.addComponentListener(this);
			// Keeps the same window from being added to the wrapper twice.
			if (!windowComponent.isChild(modalWindow)) {
				windowComponent.addComponent(modalWindow);
			}
		}
	}

	public FlowPanel getWindowComponent() {
		return windowComponent;
	}

	/**
	 * To be overriden in subclasses that should use focus when loading.
	 */
	public Component getMainFocus() {
		return null;
	}

	public boolean isWindowLoaded() {
		return windowLoaded;
	}

	public Action getOpenPopupAction() {
		return openPopupAction;
	}

	public void setOpenPopupAction(Action action) {
		openPopupAction = action;
	}

	// *** OVERRIDDEN METHODS ************************************************* //

	/**
	 * Show the popup. The first time it is called, the window is marked as loaded.
	 */
	protected void open() {
		// The action is performed before the window opens. Only the first call leads to
		// onWindowLoaded; later opens skip it and rely on visibilityChanged for focus.
		performAction(openPopupAction);
		modalWindow.open();
		if (!isWindowLoaded()) {
			onWindowLoaded();
		}
	}

	@Override
	protected void setTextValue(String textValue) {
		super.setTextValue(textValue);
		// A plain-text value removes the clickable class, while MathML and graphic values add it,
		// matching the condition mouseClick uses to open the popup.
		removeClass(CLASS_POPUP_TEXT_FIELD_CLICKABLE);
	}

	@Override
	protected void setMathMLValue(String mathMLValue) {
		super.setMathMLValue(mathMLValue);
		addClass(CLASS_POPUP_TEXT_FIELD_CLICKABLE);
	}

	@Override
	protected void setGraphicValue(String graphicValue) {
		super.setGraphicValue(graphicValue);
		addClass(CLASS_POPUP_TEXT_FIELD_CLICKABLE);
	}

	// *** EVENTS ************************************************************* //

	/**
	 * Marks the window as loaded the first time, notifying the window loaded action,
	 * and gives focus to the main focus component.
	 */
	public void onWindowLoaded() {
		// windowLoaded guards the action so it is performed once even if this public method is
		// called again, while the focus request runs on every call.
		if (!windowLoaded) {
			windowLoaded = true;
			performAction(windowLoadedAction);
		}
		if (getMainFocus() != null) {
			getMainFocus().requestFocus();
		}
	}

	@Override
	public void keyPress(KeyEvent ev) {
		// Do nothing
	}

	@Override
	public void keyRelease(KeyEvent ev) {
		int kc = ev.getKeyCode();
		// Only a release of key code 10 whose target is the field itself opens the popup; releases
		// targeted at other components are ignored.
		if (10 == kc && ev.getTarget() == this) {
			open();
		}
	}

	@Override
	public void keyType(KeyEvent ev) {
		// Do nothing
	}

	@Override
	public void mouseClick(MouseEvent ev) {
		// Clicks open the popup only while the value is MathML or a graphic; clicks on a
		// plain-text value do nothing here.
		if (ev.getTarget() == this && (isMathML() || isGraphic())) {
			open();
		}
	}

	@Override
	public void mouseDoubleClick(MouseEvent ev) {
		// Do nothing
	}

	@Override
	public void mousePress(MouseEvent ev) {
		// Do nothing
	}

	@Override
	public void mouseRelease(MouseEvent ev) {
		// Do nothing
	}

	@Override
	public void mouseEnter(MouseEvent ev) {
		// Do nothing
	}

	@Override
	public void mouseExit(MouseEvent ev) {
		// Do nothing
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		Action action = actionEvent.getAction();
		String actionId = action.getId();
		// Only the icon button's action id opens the popup here.
		if (actionId.equals(POPUP_TEXT_FIELD_BUTTON_ACTION_ID)) {
			open();
		}
	}

	@Override
	public void visibilityChanged(ComponentEvent ev) {
		// Fires for the window this field listens to. When the window is shown, focus moves to
		// getMainFocus if a subclass supplies one; when it is hidden, a FocusTask sends focus back
		// to this field.
		if (ev.getSource().isVisible()) {
			if (getMainFocus() != null) {
				new FocusTask(getMainFocus());
			}
		} else {
			new FocusTask(this);
		}
	}

	@Override
	public void styleChanged(ComponentEvent ev) {
		// Do nothing
	}

	@Override
	public void enabledChanged(ComponentEvent ev) {
		// Do nothing
	}

	@Override
	public void draggableChanged(ComponentEvent ev) {
		// Do nothing
	}

	@Override
	public void focusRequested(ComponentEvent ev) {
		// Do nothing
	}

	@Override
	public void blurRequested(ComponentEvent ev) {
		// Do nothing
	}
}
