package com.braberex.quizzes.service;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Xml;
import com.braberex.system.Storage;
import com.braberex.util.xml.WXmlUtils;

/**
 * Helper class to read the router.xml from the classpath and populate a Hash with its content.
 */
public class RouterXmlReader {

	private static final String DEFAULT_ROUTER_XML_LOCATION = "router.xml";
	
	private RouterXmlReader() {
		
	}
	
	/**
	 * Build a router Hash<String> from the router.xml file.
	 * @return a router hash with the name of the service as key and the URL as value.
	 */
	public static Hash<String> readRouter() {
		// router.xml is loaded from the resource path, not from the file system.
		String routerXmlStr = Storage.newResourceStorage(DEFAULT_ROUTER_XML_LOCATION).read();
		Xml routerXml = WXmlUtils.parseXML(routerXmlStr);
		Hash<String> router = new Hash<String>();
		populateRouter(routerXml, router);
		return router;
	}
	
	/** 
	 * Recursive method to traverse the router.xml parsing all the services.
	 * @param xml
	 * @param router
	 */
	private static void populateRouter(Xml xml, Hash<String> router) {
		// Only the document and element nodes are walked. Text, comments and other node types end
		// the recursion.
		if (xml.nodeType != Xml.Element && xml.nodeType != Xml.Document) {
			return;
		} else if (xml.nodeType == Xml.Element && xml.nodeName.equals("service")) {
			Iterator<Xml> children;
			children = xml.elements();
			String name = null;
			String url = null;
			// Only direct children of a service are read. If name or url repeats, the last one
			// wins.
			while (children.hasNext()) {
				Xml child = children.next();
				if (child.nodeName.equals("name")) {
					name = WXmlUtils.getElementContent(child);
				} else if (child.nodeName.equals("url")) {
					url = WXmlUtils.getElementContent(child);
				}
			}
			// A service missing either child is skipped. A repeated service name overwrites the
			// earlier URL.
			if (name != null && url != null) {
				router.set(name, url);
			}
		} else {
			for (Iterator<Xml> it = xml.elements(); it.hasNext();) {
				populateRouter(it.next(), router);
			}
		}		
	}	
}
