package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

public class List extends FlowPanel implements ActionListener {

	public static final String CLASS_LIST = "list";

	/**
	 * Every list lays out its items top to bottom.
	 */
	public List() {
		super(DIRECTION_TOP_TO_BOTTOM);
		this.addClass(CLASS_LIST);
	}

	/**
	 * Adds a header to the list.
	 */
	public void addHeader(String text) {
		this.addComponent(Label.newHeaderWithText(text));
	}

	/**
	 * Visually splits the list into parts.
	 */
	public void addDivider() {
		// A divider created with false is appended as a normal child.
		this.addComponent(new Divider(false));
	}

	/**
	 * Adds an item to the list.
	 * 
	 * @param leading
	 *            A component, which is usually a simple icon, that goes on the
	 *            left of the item. In case of not needing any component, just
	 *            send <code>null</code>.
	 * @param text
	 *            The text of the item to add. In case of need to send any
	 *            particular component as content, use
	 *            <code>addCustomItem</code>.
	 * @param trailing
	 *            A component, which is usually an <code>IconButton</code>,
	 *            shown on the right of the list item. In case of not needing
	 *            any component, just send <code>null</code>.
	 * @return The <code>FlowPanel</code> serving as list item.
	 */
	public FlowPanel addItem(Component leading, String text, Component trailing) {
		// Same as an indented item at level 0.
		return addIndentedItem(leading, text, trailing, 0);
	}

	/**
	 * Adds an indented item to the list.
	 * 
	 * @param leading
	 *            A component, which is usually a simple icon, that goes on the
	 *            left of the item. In case of not needing any component, just
	 *            send <code>null</code>.
	 * @param text
	 *            The text of the item to add. In case of need to send any
	 *            particular component as content, use
	 *            <code>addCustomItem</code>.
	 * @param trailing
	 *            A component, which is usually an <code>IconButton</code>,
	 *            shown on the right of the list item. In case of not needing
	 *            any component, just send <code>null</code>.
	 * @param level
	 *            The level of indentation for the item, starting at 0 (which is
	 *            null indentation).
	 * @return The <code>FlowPanel</code> serving as list item.
	 */
	public FlowPanel addIndentedItem(Component leading, String text,
			Component trailing, int level) {
		// A null text gives an item with no content component, leaving only the leading and
		// trailing parts.
		return addCustomItem(leading, text == null ? null : Label
				.newWithText(text), trailing, level);
	}

	/**
	 * Adds an item formatted on a custom way to the list.
	 * 
	 * @param leading
	 *            A component, which is usually a simple icon, that goes on the
	 *            left of the item. In case of not needing any component, just
	 *            send <code>null</code>.
	 * @param content
	 *            The content of the list item.
	 * @param trailing
	 *            A component, which is usually an <code>IconButton</code>,
	 *            shown on the right of the list item. In case of not needing
	 *            any component, just send <code>null</code>.
	 * @param level
	 *            The level of indentation for the item, starting at 0 (which is
	 *            null indentation).
	 * @return The <code>FlowPanel</code> serving as list item.
	 */
	public FlowPanel addCustomItem(Component leading, Component content,
			Component trailing, int level) {
		// Each item is its own left-to-right row, added to this vertical list.
		FlowPanel li = new FlowPanel(DIRECTION_LEFT_TO_RIGHT);
		// Indentation is set on the row, not on its children.
		li.setIndentationLevel(level);
		// Null parts are skipped, so the order is always leading, content, trailing among those
		// present.
		if (leading != null) {
			li.addComponent(leading);
		}
		if (content != null) {
			li.addComponent(content);
		}
		if (trailing != null) {
			li.addComponent(trailing);
			// Aligns the trailing component to the right
			trailing.getStyle().setHorizontalAlignment(2);
		}
		// The row is added after it is filled, and it is returned so callers can add to or style
		// it.
		this.addComponent(li);
		return li;
	}

	/**
	 * Adds an item to the list which, when clicked, triggers an action.
	 * 
	 * @param leading
	 *            A component, which is usually a simple icon, that goes on the
	 *            left of the item. In case of not needing any component, just
	 *            send <code>null</code>.
	 * @param text
	 *            The text of the item to add. In case of need to send any
	 *            particular component as content, use
	 *            <code>addCustomItem</code>.
	 * @param trailing
	 *            A component, which is usually an <code>IconButton</code>,
	 *            shown on the right of the list item. In case of not needing
	 *            any component, just send <code>null</code>.
	 * @param action
	 *            The action to perform, which gets through
	 *            <code>actionPerformed</code> in this class.
	 * @return The <code>ButtonPanel</code> serving as list item.
	 */
	public ButtonPanel addClickableItem(Component leading, String text,
			Component trailing, Action action) {
		// The list listens to every clickable item, so clicks reach actionPerformed below.
		ButtonPanel bp = ButtonPanel.newBasicButtonPanel(leading, text,
				trailing, action);
		bp.addActionListener(this);
		this.addComponent(bp);
		return bp;
	}

	/**
	 * Adds an indented item to the list, which, when clicked, peforms an
	 * action.
	 * 
	 * @param leading
	 *            A component, which is usually a simple icon, that goes on the
	 *            left of the item. In case of not needing any component, just
	 *            send <code>null</code>.
	 * @param text
	 *            The text of the item to add. In case of need to send any
	 *            particular component as content, use
	 *            <code>addCustomItem</code>.
	 * @param trailing
	 *            A component, which is usually an <code>IconButton</code>,
	 *            shown on the right of the list item. In case of not needing
	 *            any component, just send <code>null</code>.
	 * @param level
	 *            The level of indentation for the item, starting at 0 (which is
	 *            null indentation).
	 * @param action
	 *            The action to perform, which gets through
	 *            <code>actionPerformed</code> in this class.
	 * @return The <code>ButtonPanel</code> serving as list item.
	 */
	public ButtonPanel addClickableIndentedItem(Component leading, String text,
			Component trailing, int level, Action action) {
		// Same as addClickableItem but with an indentation level.
		ButtonPanel bp = ButtonPanel.newIndentedButtonPanel(leading, text,
				trailing, level, action);
		bp.addActionListener(this);
		this.addComponent(bp);
		return bp;
	}

	/**
	 * Adds an item formatted on a custom way which, when clicked, triggers an
	 * action.
	 * 
	 * @param leading
	 *            A component, which is usually a simple icon, that goes on the
	 *            left of the item. In case of not needing any component, just
	 *            send <code>null</code>.
	 * @param content
	 *            The content of the list item.
	 * @param trailing
	 *            A component, which is usually an <code>IconButton</code>,
	 *            shown on the right of the list item. In case of not needing
	 *            any component, just send <code>null</code>.
	 * @param level
	 *            The level of indentation for the item, starting at 0 (which is
	 *            null indentation).
	 * @param action
	 *            The action to perform, which gets through
	 *            <code>actionPerformed</code> in this class.
	 * @return The <code>ButtonPanel</code> serving as list item.
	 */
	public ButtonPanel addClickableCustomItem(Component leading,
			Component content, Component trailing, int level, Action action) {
		// Uses a custom content component in place of a text label.
		ButtonPanel bp = ButtonPanel.newCustomButtonPanel(leading, content,
				trailing, level, action);
		bp.addActionListener(this);
		this.addComponent(bp);
		return bp;
	}

	/**
	 * Forwards an item's action through this list's performAction. Events without an action are
	 * dropped.
	 */
	public void actionPerformed(ActionEvent ae) {
		Action action = ae.getAction();
		if (action != null)
			performAction(action);
	}

}
