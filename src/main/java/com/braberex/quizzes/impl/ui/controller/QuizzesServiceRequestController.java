/*
 * Base listener for quizzes service responses; subclasses override executeRequest to send the
 * response to one studio controller handler. Requests can be linked through setNextRequest, and a
 * request that has a successor set marks itself executed without calling its own handler.
 */
package com.braberex.quizzes.impl.ui.controller;

import com.braberex.quizzes.api.QuestionResponse;
import com.braberex.quizzes.api.QuizzesServiceListener;

public class QuizzesServiceRequestController implements QuizzesServiceListener {

	protected QuizzesStudioController controller;
	
	private boolean executed;
	private QuizzesServiceRequestController nextRequest;
	
	protected QuizzesServiceRequestController(QuizzesStudioController controller) {
		this.controller = controller;
		executed = false;
		nextRequest = null;
	}
	
	public void onResponse(QuestionResponse response) {
		if (nextRequest == null) {
			executeRequest(response);
		}
		executed = true;
	}

	protected void executeRequest(QuestionResponse response) {
	}
	
	/**
	 * Returns the argument rather than this, so links can be chained one after another.
	 */
	public QuizzesServiceRequestController setNextRequest(QuizzesServiceRequestController nextRequest) {
		this.nextRequest = nextRequest;
		return nextRequest;
	}
	
	private boolean isExecuted() {
		if (nextRequest != null) {
			return executed || nextRequest.isExecuted();
		}
		else {
			return executed;
		}
	}

}
