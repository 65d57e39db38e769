package com.braberex.system.service;

import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Request seen by the service router: the parameters of a servlet request, plus the values set
 * with setParameter (the form fields and files of a multipart request), which take precedence.
 */
public class HttpRequest {

	private HttpServletRequest req;
	private Map<String, String> parameters = new LinkedHashMap<String, String>();

	public HttpRequest(HttpServletRequest req) {
		this.req = req;
	}

	public String getParameter(String name) {
		// containsKey is used so that a value set to null still hides the servlet's parameter.
		if (parameters.containsKey(name)) return parameters.get(name);
		return req.getParameter(name);
	}

	public void setParameter(String name, String value) {
		parameters.put(name, value);
	}

	public String[] getParameterNames() {
		// Insertion order is kept: servlet names first, then the names set here; a name found in
		// both is listed once.
		Map<String, String> names = new LinkedHashMap<String, String>();
		Enumeration<String> e = req.getParameterNames();
		while (e.hasMoreElements()) {
			String name = e.nextElement();
			names.put(name, name);
		}
		for (String name : parameters.keySet()) {
			names.put(name, name);
		}
		return names.keySet().toArray(new String[names.size()]);
	}
}
