package com.braberex.quizzes.impl;

import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.Xml;
import com.braberex.util.type.StringUtils;
import com.braberex.util.xml.WXmlUtils;

public class CalcDocumentTools
{
	/**
	 * Must stay the union of outputMathOptions and kernelOptions.
	 */
	public static String[] options = { "precision", "times_operator", "imaginary_unit", "implicit_times_operator", "float_format",
			"decimal_separator", "digit_group_separator" };
	public static String[] outputMathOptions = { "times_operator", "imaginary_unit", "implicit_times_operator" };
	public static String[] kernelOptions = { "precision", "float_format",
			"decimal_separator", "digit_group_separator" };
	
	public static final String QUIZZES_QUESTION_OPTIONS = "quizzes_question_options";
	private Xml calcDocument;
	private String stringCalcDocument;

	/**
	 * With a null document, only hasQuizzesQuestionOptions is usable. The other instance methods
	 * dereference calcDocument.
	 */
	public CalcDocumentTools(String calcDocument) 
	{
		if (calcDocument != null) 
		{
			this.calcDocument = WXmlUtils.parseXML(calcDocument);
			this.stringCalcDocument = calcDocument;
		}
	}

	/**
	 * Returns true if the
	 * '&lt;property name="quizzes_question_options"&gt;true&lt;/property&gt;' is
	 * present.
	 * 
	 * @return true if the
	 *         '&lt;property name="quizzes_question_options"&gt;true&lt;/property&gt;'
	 *         is present.
	 */
	public boolean hasQuizzesQuestionOptions() {
		// The option counts only for documents of version 3.2 or later. getVersion throws if the
		// root element is not wiriscalc.
		return calcDocument != null
				&& StringUtils.compareVersions(getVersion(), "3.2") >= 0
				&& getOption(QUIZZES_QUESTION_OPTIONS) != null
				&& getOption(QUIZZES_QUESTION_OPTIONS).equals("true");
	}

	/**
	 * Returns the 'lang' value of a CAS session,
	 * i.e.'&lt;property name="lang"&gt;en&lt;/property&gt;'.
	 * 
	 * @param calcSession The CAS session to check.
	 * @return the braberex calculator language.
	 */
	public static String calcSessionLang(String calcSession) {
		// calcSession must be non-null. If the session tag has no lang, this falls back to a
		// property named "lang" inside properties.
		String ret = casSessionLang(calcSession);

		// check old Calc2 old definition
		if (ret == null) {
			int begin;
			int end;
			begin = calcSession.indexOf("<properties");
			end = calcSession.indexOf("</properties>", begin);
			begin = calcSession.indexOf("<property name=\"lang\"", begin);
			// Also returns null when there is no closing properties tag, or when the lang property
			// comes after it.
			if (begin == -1 || end < begin) {
				return null;
			}
			begin = calcSession.indexOf(">", begin) + 1;
			end = calcSession.indexOf("</property>", begin);
			ret = Std.substr(calcSession, begin, end - begin);
		}

		return ret;
	}
	
	public static String casSessionLang(String calcSession) {
		int begin;
		int end;
		begin = calcSession.indexOf("<session");
		if (begin == -1) {
			return null;
		}
		end = calcSession.indexOf(">", begin + 1);
		begin = calcSession	.indexOf("lang", begin);
		// Only a "lang" inside the opening session tag counts.
		if (begin == -1 || begin > end) {
			return null;
		}
		begin = calcSession.indexOf("\"", begin) + 1;
		// Always takes exactly two characters after the quote: lang="en" gives "en", and
		// lang="pt_br" gives "pt".
		return Std.substr(calcSession, begin, 2);
	}

	/**
	 * The version is used to ensure the document is valid.
	 */
	public String getVersion() 
	{
		return WXmlUtils.getAttribute(getCalcDocumentElement(), "version");
	}
	
	/**
	 * This function adds the option if it is not present, updates the value if the option
	 * is present with a different value or does not change anything in other case.
	 * 
	 * @param optionName	- The name of the option
	 * @param optionValue	- The value of the option
	 * @return	The original document with the option/value pair updated.
	 */
	public String setOption(String optionName, String optionValue) 
	{
		Xml properties = getPropertiesElement();
		if (properties == null) 
		{
			Xml calc = getCalcDocumentElement();
			// A missing properties block is created so that the option has somewhere to live.
			properties = calc.createElement$("properties");
			calc.addChild(properties);
		}
		Xml node;
		for (Iterator<Xml> it = properties.elements(); it.hasNext();) 
		{
			node = it.next();
			if (optionName.equals(WXmlUtils.getAttribute(node, "name"))) 
			{
				// An unchanged value returns the cached string without serializing again.
				if (optionValue.equals(WXmlUtils.getInnerText(node)))
					return stringCalcDocument;
				// Only the first child is replaced, so the option's text is expected to be a
				// single node.
				node.removeChild(node.firstChild());
				node.addChild(node.createPCData$(optionValue));
				// Every change serializes again and caches the result, so the returned string
				// always matches stringCalcDocument.
				stringCalcDocument = WXmlUtils.serializeXML(calcDocument);
				return stringCalcDocument;
			}
		}
		// If the property is not found, then it is created.
		node = properties.createElement$("property");
		WXmlUtils.setAttribute(node, "name", optionName);
		properties.addChild(node);
		node.addChild(node.createPCData$(optionValue));
		stringCalcDocument = WXmlUtils.serializeXML(calcDocument);
		return stringCalcDocument;
	}
	
	/**
	 * Removes an option
	 * 
	 * @param optionName The name of the option to remove.
	 * @return The original document with the option/value pair (optionName) removed.
	 */
	public String removeOption(String optionName) 
	{
		Xml properties = getPropertiesElement();
		if (properties == null)
			return stringCalcDocument;
		Xml node;
		for (Iterator<Xml> it = properties.elements(); it.hasNext();) 
		{
			node = it.next();
			if (optionName.equals(WXmlUtils.getAttribute(node, "name"))) 
			{
				properties.removeChild(node);
				stringCalcDocument = WXmlUtils.serializeXML(calcDocument);
				return stringCalcDocument;
			}
		}
		return stringCalcDocument;
	}
	
	/**
	 * Retrieves the option value.
	 * 
	 * @param optionName The name of the option to retrieve.
	 * @return The value of the option or null if it is not found.
	 */
	public String getOption(String optionName) 
	{
		Xml properties = getPropertiesElement();

		if (properties == null)
			return null;

		Xml node;
		for (Iterator<Xml> it = properties.elements(); it.hasNext();) 
		{
			node = it.next();
			if (optionName.equals(WXmlUtils.getAttribute(node, "name")))
				return WXmlUtils.getInnerText(node);
		}
		return null;
	}
	
	private Xml getCalcDocumentElement() 
	{
		// On the first call, the document node is replaced by its root element. Later lookups and
		// serializeXML then work from that element.
		if (calcDocument.nodeType == Xml.Document) 
		{
			calcDocument = calcDocument.firstElement();
			return getCalcDocumentElement();
		} 
		else if (calcDocument.nodeType == Xml.Element && calcDocument.nodeName.equals("wiriscalc"))
			return calcDocument;
		else
			throw new Error("This is not a well-formed Calc document!");
	}
	
	private Xml getPropertiesElement() 
	{
		Xml calcDocumentElement = getCalcDocumentElement();
		Xml node;
		for (Iterator<Xml> it = calcDocumentElement.elements(); it.hasNext();) 
		{
			node = it.next();
			if (node.nodeName.equals("properties"))
				return node;
		}
		return null;
	}

	/**
	 * Any "<wiriscalc" substring counts as a calc document. Otherwise the session version's major
	 * part decides: "3.1" gives 3 (true) and "2.0" gives false.
	 */
	public static boolean isCalc(String calcDocument) 
	{
		if (calcDocument == null) {
			return false;
		}

		if (calcDocument.indexOf("<wiriscalc") > -1) {
			return true;
		}

		int begin = calcDocument.indexOf("<session");
		if (begin == -1) {
			return false;
		}

		int end = calcDocument.indexOf(">", begin);

		begin = calcDocument.indexOf("version", begin);

		if (begin > end) {
			return false;
		}

		begin = calcDocument.indexOf("\"", begin);

		String version = Std.substr(calcDocument, begin + 1, calcDocument.indexOf("\"", begin + 1) - begin - 1);
		// The major version is the text before the first ".".
		int majorVersion = Std.parseInt(Std.substr(version, 0, version.indexOf(".")));

		return majorVersion >= 3;
	}

	/**
	 * Reads the text of the first mtext in the first math of the first title inside wiriscalc.
	 * Returns null if any of these is missing or out of order.
	 */
	public static String getCalcSessionTitle(String calcSession) {
		int calcBegin;
		int calcEnd;
		int titleBegin;
		int titleEnd;
		int mathBegin;
		int mtextBegin;
		int mtextEnd;
		int textBegin;

		if (isCalc(calcSession)) {
			calcBegin = calcSession.indexOf("<wiriscalc");
			calcEnd = calcSession.indexOf("</wiriscalc>", calcBegin + 1);
			titleBegin = calcSession.indexOf("<title", calcBegin + 1);

			if (titleBegin > -1 && titleBegin < calcEnd) {
				titleEnd = calcSession.indexOf("</title>", titleBegin + 1);
				mathBegin = calcSession.indexOf("<math", titleBegin + 1);
				if (mathBegin > -1 && mathBegin < titleEnd) {
					mtextBegin = calcSession.indexOf("<mtext", mathBegin + 1);
					mtextEnd = calcSession.indexOf("</mtext>", mtextBegin + 1);
					if (mtextBegin > -1 && mtextBegin < mtextEnd) {
						// The text starts after the end of the opening mtext tag, so attributes on
						// mtext are skipped.
						textBegin = calcSession.indexOf(">", mtextBegin + 1) + 1;
						if (textBegin > -1 && textBegin < mtextEnd) {
							return Std.substr(calcSession, textBegin, mtextEnd
									- textBegin);
						}
					}
				}
			}
		}

		return null;
	}

	/**
	 * Uses the same lookup as getCalcSessionTitle and puts the title in as given. The input is
	 * returned unchanged when no such span exists.
	 */
	public static String setCalcSessionTitle(String calcSession, String title) {
		if (isCalc(calcSession)) {
			int calcBegin = calcSession.indexOf("<wiriscalc");
			int calcEnd = calcSession.indexOf("</wiriscalc>", calcBegin + 1);
			int titleBegin = calcSession.indexOf("<title", calcBegin + 1);

			if (titleBegin > -1 && titleBegin < calcEnd) {
				int titleEnd = calcSession.indexOf("</title>", titleBegin + 1);
				int mathBegin = calcSession.indexOf("<math", titleBegin + 1);
				if (mathBegin > -1 && mathBegin < titleEnd) {
					int mtextBegin = calcSession.indexOf("<mtext", mathBegin + 1);
					int mtextEnd = calcSession.indexOf("</mtext>",mtextBegin + 1);
					if (mtextBegin > -1 && mtextBegin < mtextEnd) {
						int textBegin = calcSession.indexOf(">", mtextBegin + 1) + 1;
						if (textBegin > -1 && textBegin < mtextEnd) {
							String part1 = Std.substr(calcSession, 0, textBegin);
							String part2 = Std.substr(calcSession, mtextEnd);
							return part1 + title + part2;
						}
					}
				}
			}
		}
		return calcSession;
	}
}
