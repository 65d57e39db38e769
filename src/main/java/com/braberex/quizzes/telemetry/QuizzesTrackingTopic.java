/*
 * Lists the events that QuizzesTracker maps to send indexes 1 to 4.
 */
package com.braberex.quizzes.telemetry;

public enum QuizzesTrackingTopic {
	STUDIO_OPENED,
	STUDIO_CLOSED,
	HELP_REQUESTED,
	ACTIVITY_SWITCH;
}
