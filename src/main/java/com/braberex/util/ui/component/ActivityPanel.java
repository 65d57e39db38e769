/*
 * Flow panel used as one activity of an ActivityContainer; it keeps a back-reference set by the
 * container on registration and forwards navigation requests to it.
 */
package com.braberex.util.ui.component;

public class ActivityPanel extends FlowPanel {

	//CSS
	public static final String CLASS_ACTIVITY_PANEL = "activityPanel";
	
	
	
	//ATTRIBUTES
	
	/**
	 * Container of this activity
	 */
	private ActivityContainer activityContainer;
	
	
	//CONSTRUCTOR
	
	public ActivityPanel() {
		super(2);
		//style
		addClass(CLASS_ACTIVITY_PANEL);
		//attributes
		this.activityContainer = null;
	}
	
	//ATTRIBUTES
	
	public ActivityContainer getActivityContainer() { return activityContainer; }
	
	public void setActivityContainer(ActivityContainer activityContainer) {
		this.activityContainer = activityContainer;
	}
	
	public boolean showActivity(String id) {
		// Without a container, which only registerActivity sets, both navigation methods return
		// false.
		if (activityContainer != null) {
			return activityContainer.showActivity(id);
		}
		return false;
	}
	
	public boolean returnToPreviousActivity() {
		if (activityContainer != null) {
			return activityContainer.returnToPreviousActivity();
		}
		return false;
	}

}
