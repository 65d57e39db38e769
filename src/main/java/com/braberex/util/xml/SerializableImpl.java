/*
 * Base for objects whose serialize method returns XmlSerializer's write output; onSerialize does
 * nothing here and newInstance returns a plain SerializableImpl.
 */
package com.braberex.util.xml;

public class SerializableImpl {

	protected SerializableImpl()
	{
	}

	protected void onSerialize(XmlSerializer xs)
	{
		//intended for be overrided
	}

	protected SerializableImpl newInstance()
	{
		return new SerializableImpl();
	} 
	
	public String serialize()
	{
		return (new com.braberex.util.xml.XmlSerializer()).write(this);
	}
	
}
