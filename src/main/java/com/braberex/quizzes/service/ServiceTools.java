/*
 * Static helpers for ServiceRouter: one maps a file name's extension to the Content-Type sent with
 * served files, the other builds the script appended to quizzes.js. That script starts with the
 * configuration rendered as JavaScript, then creates the window.com.braberex.quizzes namespace and
 * copies the API names onto it before running JsQuizzesFilter.main.
 */
package com.braberex.quizzes.service;

import com.braberex.quizzes.api.Configuration;
import com.braberex.quizzes.impl.ConfigurationImpl;
import com.braberex.quizzes.impl.QuizzesImpl;
import com.braberex.std.Std;

public class ServiceTools {

	private ServiceTools() {
	}

	protected static String getContentType(String fileName) {
		// Takes the text after the last dot; with no dot lastIndexOf gives -1, so the whole name
		// is used, e.g. "notes" gives "notes". Matching is case-sensitive: "logo.PNG" falls
		// through to octet-stream.
		String ext = Std.substr(fileName, fileName.lastIndexOf(".") + 1);
		if (ext.equals("png")) return "image/png";
		if (ext.equals("gif")) return "image/gif";
		if (ext.equals("jpg") || ext.equals("jpeg")) return "image/jpeg";
		if (ext.equals("html") || ext.equals("htm")) return "text/html";
		if (ext.equals("css")) return "text/css";
		if (ext.equals("js")) return "application/javascript";
		if (ext.equals("txt")) return "text/plain";
		if (ext.equals("ini")) return "text/plain";
		
		// Unknown extensions, including "gz" from "a.tar.gz", get the generic binary type.
		return "application/octet-stream";
	}

	protected static String appendQuizzesJS() {
		Configuration config = QuizzesImpl.getInstance().getConfiguration();
		String ret = null;
		ret = ((ConfigurationImpl)config).getJSConfig();
		// Each level is created only if absent, parent before child, so objects already on window
		// are kept. getQuizzesJS puts this text inside the same function wrapper as quizzes.js, so
		// the right-hand names resolve in that scope and these assignments expose them globally.
		ret += "if(!window.com) window.com={};\n" +
		"if(!window.com.braberex) window.com.braberex={};\n" +
		"if(!window.com.braberex.quizzes) window.com.braberex.quizzes={};\n" + 
		"if(!window.com.braberex.quizzes.api) window.com.braberex.quizzes.api={};\n" + 
		"if(!window.com.braberex.quizzes.api.ui) window.com.braberex.quizzes.api.ui={};\n" + 
		"if(!window.com.braberex.quizzes.api.assertion) window.com.braberex.quizzes.api.assertion={};\n" +
		"window.com.braberex.quizzes.api.Quizzes = com.braberex.quizzes.api.Quizzes;\n" +
		"window.com.braberex.quizzes.api.QuizzesBuilder = com.braberex.quizzes.api.QuizzesBuilder;\n" + 
		"window.com.braberex.quizzes.api.ConfigurationKeys = com.braberex.quizzes.api.ConfigurationKeys;\n" +
		"window.com.braberex.quizzes.api.PropertyName = com.braberex.quizzes.api.PropertyName;\n" +
		"window.com.braberex.quizzes.api.assertion.ComparisonName = com.braberex.quizzes.api.assertion.ComparisonName;\n" + 
		"window.com.braberex.quizzes.api.assertion.SyntaxName = com.braberex.quizzes.api.assertion.SyntaxName;\n" + 
		"window.com.braberex.quizzes.api.assertion.ValidationName = com.braberex.quizzes.api.assertion.ValidationName;\n" +
		"window.com.braberex.quizzes.api.assertion.ComparisonParameterName = com.braberex.quizzes.api.assertion.ComparisonParameterName;\n" +
		"window.com.braberex.quizzes.api.assertion.ComparisonName = com.braberex.quizzes.api.assertion.ComparisonName;\n" +
		"window.com.braberex.quizzes.api.assertion.SyntaxParameterName = com.braberex.quizzes.api.assertion.SyntaxParameterName;\n" +
		"window.com.braberex.quizzes.api.assertion.ValidationParameterName = com.braberex.quizzes.api.assertion.ValidationParameterName;\n" +
		"window.com.braberex.quizzes.api.QuizzesConstants = com.braberex.quizzes.api.QuizzesConstants;\n" +
		"window.com.braberex.quizzes.api.ui.QuizzesUIConstants = com.braberex.quizzes.api.ui.QuizzesUIConstants;\n" +
		"window.com.braberex.quizzes.api.ui.AnswerFieldType = com.braberex.quizzes.api.ui.AnswerFieldType;\n" +
		"window.com.braberex.quizzes.api.ui.AuthoringFieldType = com.braberex.quizzes.api.ui.AuthoringFieldType;\n" +
		"window.com.braberex.quizzes.api.ui.EmbeddedAnswersEditorMode = com.braberex.quizzes.api.ui.EmbeddedAnswersEditorMode;\n"+
		"com.braberex.quizzes.JsQuizzesFilter.main();\n";
		return ret;
	}
}
