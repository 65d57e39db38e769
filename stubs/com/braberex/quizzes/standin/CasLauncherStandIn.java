/*
 * Stand-in for the outside CAS launcher service: the studio's BraberexCasInputComponent sends a
 * question's CAS session to it, the session is edited at the launcher, and the component polls it
 * for the edited session (directly at the launcher URL setting, or through ServiceRouter). That
 * service cannot be had here, so QuizzesServiceStandIn serves these paths on this machine. It
 * keeps each session's value, revision and state by session_id; parameters come from the query
 * or a form-encoded body:
 *   <launcher>/set        session_id, revision, value: stores them; the state becomes new (1).
 *                         Both the component and a user at the launcher save this way.
 *   <launcher>/get        session_id: the session.
 *   <launcher>/received   session_id, revision: the state becomes received (2) when the revision
 *                         is the session's; then the session.
 *   <launcher>/close      session_id: the state becomes closed (3); then the session.
 *   <launcher>/remove     session_id: forgets the session.
 *   <launcher>/image.png  session_id, revision: a blank placeholder PNG.
 * The session is sent as JSON with string members: {"state":"1","revision":"2","value":"..."};
 * an unknown session is {"state":"0"}.
 */
package com.braberex.quizzes.standin;

import com.braberex.std.Hash;
import com.braberex.util.json.JSon;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

class CasLauncherStandIn {

	private static final int STATE_NOT_FOUND = 0;
	private static final int STATE_NEW = 1;
	private static final int STATE_RECEIVED = 2;
	private static final int STATE_CLOSED = 3;

	private static class Session {
		String value;
		String revision;
		int state;
	}

	private final Map<String, Session> sessions = new HashMap<String, Session>();

	void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String command = path.substring(path.lastIndexOf('/') + 1);
		Map<String, String> params = QuizzesServiceStandIn.params(exchange);
		String id = params.get("session_id");
		if (id == null) {
			QuizzesServiceStandIn.reply(exchange, 400, "text/plain; charset=UTF-8", "Missing session_id");
			return;
		}
		if (command.equals("image.png")) {
			QuizzesServiceStandIn.reply(exchange, 200, "image/png", EditorGraphStandIn.PLACEHOLDER_PNG);
			return;
		}
		Hash<Object> json = new Hash<Object>();
		synchronized (sessions) {
			Session session = sessions.get(id);
			if (command.equals("set")) {
				session = new Session();
				session.value = params.get("value");
				session.revision = params.get("revision");
				session.state = STATE_NEW;
				sessions.put(id, session);
			} else if (command.equals("received")) {
				if (session != null && Objects.equals(session.revision, params.get("revision")))
					session.state = STATE_RECEIVED;
			} else if (command.equals("close")) {
				if (session != null)
					session.state = STATE_CLOSED;
			} else if (command.equals("remove")) {
				session = null;
				sessions.remove(id);
			} else if (!command.equals("get")) {
				QuizzesServiceStandIn.reply(exchange, 404, "text/plain; charset=UTF-8", "Unknown command " + command);
				return;
			}
			json.set("state", "" + (session == null ? STATE_NOT_FOUND : session.state));
			if (session != null) {
				json.set("revision", session.revision);
				json.set("value", session.value);
			}
		}
		QuizzesServiceStandIn.reply(exchange, 200, "application/json; charset=UTF-8", JSon.encode(json));
	}
}
