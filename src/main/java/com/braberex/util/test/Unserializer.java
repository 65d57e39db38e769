package com.braberex.util.test;

import com.braberex.std.Array;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Reflect;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.Type;
import com.braberex.std.Xml;
import com.braberex.util.xml.WXmlUtils;

/**
 * Deserializes an xml element with the form "&lt;class&gt;...&lt;/class&gt;" and returns the instance of the object
 * with attributes set with de content of the xml.
 */
public class Unserializer {
	
	Hash<Class> classes;
	
	/**
	 * Context passed to every loaded object that has a setContext method.
	 */
	Object context;
	
	private Array<String> parametrizedElements;

	/**
	 * Constructor
	 * 
	 * @param classes XML tag to class name mapping.
	 */
	public Unserializer(Hash<Class> classes) {
		this.classes = classes;
		parametrizedElements = new Array<String>();
	}

	/**
	 * Adds a parametrized element.
	 * 
	 * The child elements of a parametrized element are not objects but properties:
	 * each child calls set&lt;ChildName&gt; on the object with the content of the child.
	 * 
	 * @param element name of the parametrized element
	 */
	public void addParametrizedElement(String element) {
		parametrizedElements.push(element);
	}
	
	/**
	 * Unserializes an object
	 * 
	 * @param xml xml
	 * @return Unserialized object
	 */
	public Object unserialize(Xml xml) {
		for (Iterator<Xml> it = xml.elements(); it.hasNext();) {
			Xml child = it.next();
			if (child.nodeType == Xml.Element) {
				return loadElement(child);
			}
		}
		return null;
	}

	/**
	 * Loads an object
	 * 
	 * @param xml xml to unserialize
	 * @return Unserialized object
	 */
	public Object loadElement(Xml xml) {
		String tagName = xml.nodeName;
		// An unmapped tag gives a null class here, and the result of creating that instance
		// depends on Type.createInstance, not on this method.
		Object object = Type.createInstance(classes.get(tagName), new Array<Object>());
		Iterator<Xml> it = xml.elements();
		// A parametrized element with no child elements takes the else branch, so its text content
		// still reaches the object through addChildren.
		if (it.hasNext() && parametrizedElements.contains$(tagName)) {
			while(it.hasNext()) {
				Xml child = it.next();
				// For example, a child "<width>3</width>" calls setWidth("3"); the text is always
				// passed as a string, and the child is never loaded as an object.
				String method = "set" + uppercase(child.nodeName);
				Object fun = Reflect.field(object,method);
				if (fun == null) {
					throw new Error("Missing method " + method + " in " + tagName);
				}
				Array<Object> args = new Array<Object>();					
				args.push(childrenToString(child));
				Reflect.callMethod(object, fun, args);
			}
		} else {
			if (!it.hasNext()) {
				// With no child elements, all child nodes, text included, are walked, so a
				// text-only element reaches setValue through addChildren.
				it = xml.iterator();
			}
			
			while (it.hasNext()) {
				Xml child = it.next();
				addChildren(object, child);
			}
		}

		// Attributes are applied after the children, so a setter called here runs after any add or
		// set method called for a child.
		Iterator<String> attr = xml.attributes();
		while (attr.hasNext()) {
			String fieldName = attr.next();
			String method = "set" + uppercase(fieldName);
			Object fun = Reflect.field(object, method);
			if (fun == null) {
				throw new Error("Missing method " + method + " in " + tagName);
			}
			Array<Object> args = new Array<Object>();					
			args.push(xml.get(fieldName));
			Reflect.callMethod(object, fun, args);
		}
		
		// The context is set last, after all children and attributes have been applied; each
		// nested object gets it before its parent does.
		if (this.context != null) {
			Object setContext = Reflect.field(object, "setContext");
			if (setContext != null) {
				Array<Object> args = new Array<Object>();					
				args.push(this.context);
				Reflect.callMethod(object, setContext, args);
			}
		}
		
		return object;
	}

	/**
	 * Loads a child into the object
	 * 
	 * @param object object
	 * @param xml xml to load
	 */
	public void addChildren(Object object, Xml xml) {
		// Text and other non-element nodes have no tag name, so they can only be stored through
		// setValue.
		String tagName = xml.nodeType == Xml.Element ? xml.nodeName : null;
		Class clazz = tagName != null ? classes.get(tagName) : null;
		boolean setted = false;
		Array<Object> args = new Array<Object>();
		if (clazz != null) {
			// The child object is fully loaded before the parent's adder is looked up, so a
			// missing adder raises only after the child has been built.
			args.push(loadElement(xml));
			@SuppressWarnings("hiding")
			Object fun = Reflect.field(object,"add" + uppercase(tagName));
			if (fun != null) {
				Reflect.callMethod(object, fun, args);
				setted = true;
			} else {
				// addObject is the generic fallback for a mapped tag when the parent has no
				// add<Tag> method.
				fun = Reflect.field(object, "addObject");
				if (fun != null) {
					Reflect.callMethod(object,fun, args);
					setted = true;
				}
			}
		} else {
			@SuppressWarnings("hiding")
			Object fun = tagName != null ? Reflect.field(object, "add" + uppercase(tagName)) : null;
			if (fun != null) {
				args.push(childrenToString(xml));
				Reflect.callMethod(object, fun, args);
				setted = true;
			} else {
				// setValue gets the whole node serialized, including the tag itself for an
				// element, unlike add<Tag>, which gets only its inner content.
				fun = Reflect.field(object, "setValue");
				if (fun != null) {
					args.push(xmlToString(xml));
					Reflect.callMethod(object, fun, args);
					setted = true;
				}
			}
		}

		if (!setted) {
			// The tag name is null in this message when the failing node was text.
			throw new Error("Impossible to set element with name: " + tagName);
		}
	}

	/**
	 * Uppercases the first character of the string, leaving the rest unchanged
	 * 
	 * @param s The string to uppercase
	 * @return The string uppercased
	 */
	public String uppercase(String s) {
		// An empty string gives an empty string; for example "width" gives "Width".
		return Std.substr(s, 0, 1).toUpperCase()+ Std.substr(s, 1);
	}

	/**
	 * Returns the inside text of the tag, including the sub-tags
	 * 
	 * @param xml xml
	 * @return The inside text of the tag, including the sub-tags
	 */
	private String childrenToString(Xml xml) {
		if (xml.firstChild() == null) {
			return "";
		}
		StringBuf buf = new StringBuf();
		Iterator<Xml> it = xml.iterator();
		// Text-only content is joined as node values; once any element is present, every child,
		// text included, is serialized with its markup.
		if (xml.firstElement() == null) {
			while(it.hasNext()) {
				buf.add(WXmlUtils.getNodeValue(it.next()));
			}
		} else {
			while(it.hasNext()) {
				Xml node = it.next();
				buf.add(node.toString());
			}			
		}
		return buf.toString();
	}
	
	/**
	 * Converts an xml to a string
	 * 
	 * @param xml xml to convert
	 * @return xml as a string
	 */
	private String xmlToString(Xml xml) {
		if (xml.nodeType == Xml.Document || xml.nodeType == Xml.Element) {
			return xml.toString();
		}
		return WXmlUtils.getNodeValue(xml);
	}
	
	/**
	 * Sets the context
	 * 
	 * @param context context
	 */
	public void setContext(Object context) {
		this.context = context;
	}
	
}
