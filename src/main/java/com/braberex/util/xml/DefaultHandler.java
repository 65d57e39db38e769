/*
 * Implements every ContentHandler callback as an empty body, so subclasses need to override only
 * the events they handle.
 */
package com.braberex.util.xml;

public class DefaultHandler implements ContentHandler
{
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws Exception
	{
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws Exception
	{
	}

	@Override
	public void characters(String ch) throws Exception
	{
	}

	@Override
	public void startDocument()
	{
	}

	@Override
	public void endDocument()
	{
	}

}
