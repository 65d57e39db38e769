/*
 * Test version of the quizzes singleton that swaps in a TestTelemetryService, built from the
 * telemetry URL, token and deployment id configuration keys, and a tracker that reports to it.
 */
package com.braberex.quizzes.test;

import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.quizzes.telemetry.QuizzesTracker;
import com.braberex.util.telemetry.test.TestTelemetryService;

public class TestQuizzes extends QuizzesImpl {

	private TestQuizzes() {
		String telemetryUrl = getConfiguration().get("quizzes.telemetry.url");
		String telemetryToken = getConfiguration().get("quizzes.telemetry.token");
		String deploymentId = getConfiguration().get("quizzes.deployment.id");
		telemetryService = new TestTelemetryService(telemetryUrl, telemetryToken, deploymentId);
		tracker = new QuizzesTracker(telemetryService);
	}	

	public static QuizzesImpl getInstance() {
		// The first call creates the test instance and stores it in the shared singleton field.
		// Later calls return whatever instance that field already holds.
		if (singleton == null) {
			singleton = new TestQuizzes();
		}
		return singleton;
	}
	
}
