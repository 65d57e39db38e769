package com.braberex.quizzes.impl;

import com.braberex.quizzes.api.QuestionRequest;
import com.braberex.std.Array;
import com.braberex.util.xml.SerializableImpl;
import com.braberex.util.xml.XmlSerializer;

/**
 * A request to the quizzes service: the question, the user data and the processes to run on them.
 */
public class QuestionRequestImpl extends SerializableImpl implements QuestionRequest {

	public static final String tagName = "processQuestion";

	public QuestionInternal question;
	public UserData userData;
	public Array<SerializableImpl> processes = new Array<SerializableImpl>();

	@Override
	protected void onSerialize(XmlSerializer serializer) {
		serializer.beginTag(tagName);
		// Writing uses the parsed question, which parses a lazy question. Reading stores a
		// QuestionImpl directly.
		QuestionImpl questionImpl = serializer.serializeChildName(question == null ? null : question.getImpl(), QuestionImpl.TAGNAME);
		if (serializer.getMode() == XmlSerializer.MODE_READ)
			question = questionImpl;
		userData = serializer.serializeChildName(userData, UserData.TAGNAME);
		processes = serializer.serializeArrayName(processes, "processes");
		// A request without processes reads as an empty list, so addProcess and isEmpty never meet
		// null.
		if (processes == null)
			processes = new Array<SerializableImpl>();
		serializer.endTag();
	}

	@Override
	protected SerializableImpl newInstance() {
		return new QuestionRequestImpl();
	}

	public void addProcess(SerializableImpl process) {
		processes.push(process);
	}

	/**
	 * Asks for the values of the given variables in one format, "text" or "mathml".
	 */
	public void variables(String[] names, String type) {
		ProcessGetVariables process = new ProcessGetVariables();
		// The names travel as one comma-separated string: {"a", "b"} becomes "a,b".
		process.names = String.join(",", names);
		process.type = type;
		addProcess(process);
	}

	/**
	 * Asks for the check of every assertion of the question against the user answers.
	 */
	public void checkAssertions() {
		addProcess(new ProcessGetCheckAssertions());
	}

	public boolean isEmpty() {
		return processes.length() == 0;
	}
}
