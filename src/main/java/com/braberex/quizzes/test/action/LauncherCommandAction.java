package com.braberex.quizzes.test.action;

import com.braberex.quizzes.api.Quizzes;
import com.braberex.quizzes.impl.HttpImpl;
import com.braberex.quizzes.impl.HttpListener;
import com.braberex.quizzes.impl.ui.component.BraberexCasInputComponent;
import com.braberex.util.test.ComponentTestSuite;
import com.braberex.util.test.action.ComponentTestAction;
import com.braberex.util.ui.component.Component;

/**
 * Sends a command to the CAS launcher (quizzes.braberexlauncher.url) for the session of the CAS
 * input component with the given id, as a user at the launcher does: "set" saves the content as
 * the session's value with the given revision, "close" closes the session.
 */
public class LauncherCommandAction implements ComponentTestAction, HttpListener {

	private String id;
	private String command;
	private String revision;
	private String value;
	private String error;

	public void setId(String id) {
		this.id = id;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Override
	public void doAction(ComponentTestSuite suite) throws Exception {
		Component comp = suite.getApp().getComponentById(id);
		// instanceof is false for null too, so an unknown id gets this same message.
		if (!(comp instanceof BraberexCasInputComponent)) {
			throw new Exception("Component with id='" + id + "' is not a BraberexCasInputComponent.");
		}
		// The command becomes the last part of the launcher URL path, e.g. ".../set" or
		// ".../close".
		HttpImpl http = new HttpImpl(Quizzes.getInstance().getConfiguration().get("quizzes.braberexlauncher.url") + "/" + command, this);
		http.setParameter("session_id", ((BraberexCasInputComponent) comp).getSessionId());
		// Revision and value are sent only when the test gives them; "close" needs neither.
		if (revision != null) {
			http.setParameter("revision", revision);
		}
		if (value != null) {
			http.setParameter("value", value);
		}
		// Blocks until the reply; a failure reaches onError and sets error before this returns.
		http.request(true);
		if (error != null) {
			throw new Exception("Launcher command " + command + " failed: " + error);
		}
	}

	/**
	 * The reply body is not checked; only a failure fails the action.
	 */
	public void onData(String data) {
	}

	public void onError(String error) {
		this.error = error;
	}

}
