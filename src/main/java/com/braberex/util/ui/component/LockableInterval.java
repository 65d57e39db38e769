package com.braberex.util.ui.component;

import com.braberex.util.ui.Action;
import com.braberex.util.ui.MaterialIcon;
import com.braberex.util.ui.interaction.ActionEvent;
import com.braberex.util.ui.interaction.ActionListener;

/**
 * An <code>Interval</code> (<code>NumberTextField</code> (
 * <code>TextField</code>)) with a lock toggle.
 * 
 */
public class LockableInterval extends Interval implements Field,
		ActionListener {
	public static final String CLASS_LOCKABLE_INTERVAL = "lockableInterval";
	public static final String CLASS_LOCK_BUTTON = "lockButton";

	/**
	 * The lock button's action id, checked in actionPerformed to tell toggles apart from other
	 * actions.
	 */
	private static final String ACTION_TOGGLE_LOCK = "toggleLock";
	private String lockedTooltip;
	private String unlockedTooltip;

	Button lockButton;
	boolean locked;

	/**
	 * Private, so instances come only from newWithText, which sets the tooltips before the lock
	 * state. The implicit Interval constructor has already added the two fields and the label, so
	 * the lock button goes last.
	 */
	private LockableInterval() {
		lockedTooltip = "";
		unlockedTooltip = "";
		addClass(CLASS_LOCKABLE_INTERVAL);
		locked = false;
		// The empty tooltip here is replaced by setLocked in newWithText.
		lockButton = Button.newWithIcon(unlockedTooltip, new MaterialIcon(
				"lock_open"), new Action(ACTION_TOGGLE_LOCK, null), this);
		lockButton.addClass(CLASS_LOCK_BUTTON);
		this.addComponent(lockButton);
	}

	public Component setId(String id) {
		// The lock id follows the same suffix scheme as the fields, for example "sizeLock".
		lockButton.setId(id + "Lock");
		return super.setId(id);
	}

	public String getValue() {
		return left.getValue() + "," + right.getValue();
	}

	/**
	 * @param lockedTooltip
	 *            The tooltip when the lock is in a locked state. This will vary
	 *            depending on the field's domain, i.e. "lock ratio".
	 * @param unlockedTooltip
	 *            The tooltip when the lock is in a unlocked state. This will
	 *            vary depending on the field's domain, i.e. "unlock ratio".
	 * @param locked
	 *            If the lock is to be initially locked.
	 * @see Interval#newWithText(String) Interval.newWithText
	 */
	public static LockableInterval newWithText(String text,
			String lockedTooltip, String unlockedTooltip, boolean locked) {
		LockableInterval interval = new LockableInterval();
		// The tooltips must be set before setLocked, which reads them.
		interval.lockedTooltip = lockedTooltip;
		interval.unlockedTooltip = unlockedTooltip;
		interval.getLabel().setText(text);
		interval.setLocked(locked);
		return interval;
	}

	public void actionPerformed(ActionEvent ae) {
		// Only the toggle action flips the state; any other action is ignored.
		if (ae.getAction().getId().equals(ACTION_TOGGLE_LOCK)) {
			setLocked(!locked);
		}
	}

	/**
	 * Default function to be called when updating the components when lock
	 * state is toggled.
	 */
	public void setLocked(boolean lock) {
		// Locking disables both number fields and changes the button's icon and tooltip to match
		// the new state.
		locked = lock;
		left.setEnabled(!lock);
		right.setEnabled(!lock);

		lockButton
				.setNormalIcon(new MaterialIcon(locked ? "lock" : "lock_open"));
		lockButton.setTooltip(locked ? lockedTooltip : unlockedTooltip);
	}

	/**
	 * Returns the lock state.
	 */
	public boolean isLocked() {
		return locked;
	}
}
