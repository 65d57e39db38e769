/*
 * Panel that holds registered activity panels and shows one at a time, keeping a stack of earlier
 * ones for going back. Registering adds a panel as a child, stores it under an id and gives it a
 * back-reference to this container. Both switching methods refuse to start while the changing flag
 * is set, and both clear it after changeState.
 */
package com.braberex.util.ui.component;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;

public class ActivityContainer extends Panel {

	//CSS
	public static final String CLASS_ACTIVITY_CONTAINER = "activityContainer";
	
	
	//ATTRIBUTES
	
	/**
	 * Whether an activity change is in progress
	 */
	private boolean activityChanging;
	/**
	 * The active activity of this container
	 */
	private ActivityPanel currentActivity;
	/**
	 * Previous activities in the history
	 */
	private Array<ActivityPanel> activityHistory;
	/**
	 * All the registered activities identified by their id
	 */
	private Hash<ActivityPanel> registeredActivities;
	
	
	//CONSTRUCTOR
	
	public ActivityContainer() {
		//style
		addClass(CLASS_ACTIVITY_CONTAINER);
		//initialization
		activityChanging = false;
		currentActivity = null;
		activityHistory = new Array<ActivityPanel>();
		registeredActivities = new Hash<ActivityPanel>();
	}
	
	//UTILS
	
	public ActivityContainer newFromActivityArray(Hash<ActivityPanel> map) {
		ActivityContainer clientContainer = new ActivityContainer();
		Iterator iterator = map.keys();
		while (iterator.hasNext()) {
			String id = (String) iterator.next();
			ActivityPanel activity = map.get(id);
			clientContainer.registerActivity(activity, id);
		}
		return clientContainer;
	}
		
	//ATTRIBUTES
	
	public Hash<ActivityPanel> getRegisteredActivities() { return registeredActivities; }
	
	public void setActivityChanging(boolean switchingActivity) {
		this.activityChanging = switchingActivity;
	}
	
	public boolean isActivityChanging() {
		return activityChanging;
	}
	
	public void registerActivity(ActivityPanel activity, String id) {
		addComponentImpl(activity);
		activity.setActivityContainer(this);
		registeredActivities.set(id, activity);
	}
	
	public ActivityPanel createActivity(String id) {
		ActivityPanel activity = new ActivityPanel();
		registerActivity(activity, id);
		return activity;
	}

	public ActivityPanel getCurrentActivity() { return currentActivity; }
	
	/**
	 * Set the activity with the given id as the current activity
	 * @param activityId Id of the new activity
	 * @return true if the activity was successfully shown
	 */
	public boolean showActivity(String activityId) {
		// Refuses while a switch is in progress, for unknown ids, and when the current panel's
		// getId() equals the requested id.
		if (!isActivityChanging() && registeredActivities.exists(activityId) && (currentActivity == null || !currentActivity.getId().equals(activityId))) {
			// On the very first show there is no current panel, so nothing is pushed and the
			// history stays empty; showing a, then b, leaves history [a] with b current.
			if (currentActivity != null) {
				setActivityChanging(true);
			}
			if (currentActivity != null) {
				activityHistory.push(currentActivity);
			}
			currentActivity = registeredActivities.get(activityId);
			changeState();
			
			setActivityChanging(false);
			return true;
		}
		return false;
	}
	
	public Array<ActivityPanel> getHistory() {
		return activityHistory;
	}
	
	public boolean returnToPreviousActivity() {
		if (!isActivityChanging() && activityHistory.length() > 0) {
			setActivityChanging(true);
			// Pops the newest history entry into the current slot without pushing the panel being
			// left; with history [a, b] and c current, the result is b current and history [a].
			currentActivity = activityHistory.splice(activityHistory.length() - 1, 1).$(0);
			changeState();
			setActivityChanging(false);
			return true;
		}
		return false;
	}
	
	public boolean hasPreviousActivity(ActivityPanel activity) {
		if (activityHistory.length() > 0) {
			// True for the current panel or any history entry except the oldest; with history [a,
			// b] and c current, c and b give true and a gives false.
			if (currentActivity == activity || (activityHistory.contains$(activity) && activityHistory.$(0) != activity)) {
				return true;
			}
		}
		return false;
	}

	
}
