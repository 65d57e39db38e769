/*
 * Sends telemetry for a question studio: opening, closing, help requests and switches between
 * activities. Each event is a string hash that holds the serialized question and is passed to the
 * inherited sendInformationImpl under a topic index. Two timestamps, with -1 meaning not running,
 * are shared across calls. studioOpened starts both, activitySwitch reports and restarts the
 * activity timer, and studioClosed reports the session length and clears both. Durations are added
 * only after studioOpened; without it, events go out without them.
 */
package com.braberex.quizzes.telemetry;

import com.braberex.quizzes.api.Question;
import com.braberex.std.Date;
import com.braberex.std.Hash;
import com.braberex.util.telemetry.TelemetryService;
import com.braberex.util.telemetry.Tracker;

public class QuizzesTracker extends Tracker {

	public static final String KEY_QUESTION = "question";
	public static final String KEY_ACTIVITY = "activity";
	public static final String KEY_CAUSE = "cause";
	public static final String KEY_ACTIVITY_TIME = "activity-time";
	public static final String KEY_SESSION_TIME = "session-time";
	public static final String KEY_FROM = "from";
	public static final String KEY_TO = "to";
	
	public static final String VALUE_CANCEL = "cancel";
	public static final String VALUE_SAVE = "save";
	
	/**
	 * Time of the last studioOpened, or -1 when no session is open; studioClosed reads it and
	 * resets it.
	 */
	private double studioTimestamp = -1;
	/**
	 * Start of the current activity; studioOpened sets it, each activitySwitch moves it forward
	 * and studioClosed clears it to -1.
	 */
	private double activityTimestamp = -1;
	
	public QuizzesTracker(TelemetryService service) {
		super(service);
	}

	public void studioOpened(Question question) {
		this.studioTimestamp = Date.now().getTime();
		this.activityTimestamp = Date.now().getTime();
		Hash<String> information = new Hash<String>();
		information.set(QuizzesTracker.KEY_QUESTION, question.serialize());
		sendInformation(QuizzesTrackingTopic.STUDIO_OPENED, information);		
	}

	public void studioClosed(Question question, String activity, String cause) {
		Hash<String> information = new Hash<String>();
		information.set(QuizzesTracker.KEY_QUESTION, question.serialize());
		information.set(QuizzesTracker.KEY_ACTIVITY, activity);
		information.set(QuizzesTracker.KEY_CAUSE, cause);
		if (this.studioTimestamp != -1) {
			// The difference is a double, so a session opened at 1000 and closed at 4000 sends
			// "3000.0", in the units of getTime.
			double elapsed = Date.now().getTime() - this.studioTimestamp;
			// Clearing both means a second close without a new open carries no session-time, and
			// later switches carry no activity-time.
			this.studioTimestamp = -1;
			this.activityTimestamp = -1;
			information.set(QuizzesTracker.KEY_SESSION_TIME, elapsed + "");
		}
		sendInformation(QuizzesTrackingTopic.STUDIO_CLOSED, information);
	}

	public void helpRequested(Question question, String activity) {
		Hash<String> information = new Hash<String>();
		information.set(QuizzesTracker.KEY_QUESTION, question.serialize());
		information.set(QuizzesTracker.KEY_ACTIVITY, activity);
		sendInformation(QuizzesTrackingTopic.HELP_REQUESTED, information);
	}

	public void activitySwitch(Question question, String from, String to) {
		Hash<String> information = new Hash<String>();
		information.set(QuizzesTracker.KEY_QUESTION, question.serialize());
		information.set(QuizzesTracker.KEY_FROM, from);
		information.set(QuizzesTracker.KEY_TO, to);
		if (this.activityTimestamp != -1) {
			double elapsed = Date.now().getTime() - this.activityTimestamp;
			// Restarting from now makes each switch measure only its own activity: after an open
			// at 1000, switches at 2000 and 5000 report 1000.0 and 3000.0.
			this.activityTimestamp = Date.now().getTime();
			information.set(QuizzesTracker.KEY_ACTIVITY_TIME, elapsed + "");
		}
		sendInformation(QuizzesTrackingTopic.ACTIVITY_SWITCH, information);
	}
	
	public void sendInformation(QuizzesTrackingTopic topic, Hash<String> information) {
		int index = getIndex(topic);
		// Topics without an index, including a null topic, are dropped without sending anything.
		if (index >= 0) {
			sendInformationImpl(index, information);
		}
	}

	/**
	 * Topics are compared by identity, so null matches no branch and yields -1.
	 */
	private static int getIndex(QuizzesTrackingTopic topic) {
		if (topic == QuizzesTrackingTopic.STUDIO_OPENED) {
			return 1;
		}
		else if (topic == QuizzesTrackingTopic.STUDIO_CLOSED) {
			return 2;
		}
		else if (topic == QuizzesTrackingTopic.HELP_REQUESTED) {
			return 3;
		}
		else if (topic == QuizzesTrackingTopic.ACTIVITY_SWITCH) {
			return 4;
		}
		else {
			return -1;
		}
	}
}
