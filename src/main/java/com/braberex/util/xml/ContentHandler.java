/*
 * Declares the callbacks a streaming XML parser makes: document start and end, element start and
 * end with their attributes, and character data.
 */
package com.braberex.util.xml;

public interface ContentHandler
{
	public void startElement(String uri, String localName, String qName, Attributes atts) throws Exception;

	public void endElement(String uri, String localName, String qName) throws Exception;

	public void characters(String ch) throws Exception;

	public void startDocument();

	public void endDocument();
}
