/*
 * Wraps a W3C DOM node so callers can walk its children and elements, read and change attributes,
 * build and attach new nodes, and turn a node back into text. Parsing runs input through
 * filterDoctypes and then a shared DocumentBuilderFactory, and toString uses a shared
 * TransformerFactory. Both factories are built once when the class loads, by briefly pointing a
 * JAXP system property at a JDK-internal implementation and then restoring the caller's value.
 * Each wrapper holds only a reference to its node, so wrappers are created freely and compared by
 * the node they wrap. New nodes come from the create methods of a node in the same document before
 * addChild or insertChild attaches them.
 */
package com.braberex.std;

import com.braberex.system.JavaVersion;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

public class Xml
{
	private static final Logger LOGGER = Logger.getLogger(Xml.class.getName());
	/**
	 * Group 1 is "<!DOCTYPE" up to the first '[' or '>' outside quotes. Group 2 is an optional bracketed internal
	 * subset, which may itself contain '>'. The rest runs to the closing '>'. For example,
	 * <!DOCTYPE math [<!ENTITY a "b">]> becomes <!DOCTYPE math >. Matching ignores case.
	 */
	private static final Pattern DOCTYPE_REGEX = Pattern.compile("(<!DOCTYPE(?:[^\\[>\"']|\"[^\"]*\"|'[^']*')*)(\\[[^\\]]*\\])?[^>]*>", Pattern.CASE_INSENSITIVE);
	/**
	 * Both factories are initialised in declaration order while the class loads. The key and
	 * feature strings below are compile-time constants, so the builders can read them even though
	 * they are declared later. getTransformerFactory may yield null, which toString checks.
	 */
	private static final TransformerFactory transformerFactory = getTransformerFactory();
	/**
	 * This is never null: the builder throws an Error instead, which makes class loading itself
	 * fail.
	 */
	private static final DocumentBuilderFactory documentBuilderFactory = getDocumentBuilderFactory();

	private static final String TRANSFORMER_FACTORY_KEY = "javax.xml.transform.TransformerFactory";
	private static final String DOCUMENT_BUILDER_FACTORY_KEY = "javax.xml.parsers.DocumentBuilderFactory";

	// XML parser features to be configured
	private static final String FEATURE_NAMESPACES = "http://xml.org/sax/features/namespaces";
	private static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation";
	private static final String FEATURE_DUPLICATE_ATTDEF_WARNING = "http://apache.org/xml/features/validation/warn-on-duplicate-attdef";
	private static final String FEATURE_LOAD_DTD_GRAMMAR = "http://apache.org/xml/features/nonvalidating/load-dtd-grammar";
	private static final String FEATURE_DISALLOW_DOCTYPE_DECL = "http://apache.org/xml/features/disallow-doctype-decl";
	private static final String FEATURE_EXTERNAL_GENERAL_ENTITIES = "http://xml.org/sax/features/external-general-entities";
	private static final String FEATURE_EXTERNAL_PARAMETER_ENTITIES = "http://xml.org/sax/features/external-parameter-entities";
	private static final String FEATURE_LOAD_EXTERNAL_DTD = "http://apache.org/xml/features/nonvalidating/load-external-dtd";

	/**
	 * Codes for comparing with nodeType, which holds the value of the wrapped node's
	 * getNodeType().
	 */
	static public int Element = 1;
	static public int PCData = 3;
	static public int CData = 4;
	static public int Comment = 8;
	static public int DocType = 10;
	static public int Prolog = 7;
	static public int Document = 9;

	private Node javaNode;
	
	/**
	 * Both fields are copied once in the constructor and are not refreshed if the node changes
	 * later.
	 */
	public String nodeName;
	public int nodeType;

	/**
	 * The node must be non-null, since its name and type are read at once.
	 */
	private Xml(Node javaNode)
	{
		this.javaNode = javaNode;
		this.nodeName = this.javaNode.getNodeName();
		this.nodeType = this.javaNode.getNodeType();
	}

	public static Xml newJavaXmlNode(Node node)
	{
		return new Xml(node);
	}
	
	public static Node getJavaXmlNode(Xml node)
	{
		return node.javaNode;
	}

	/*======================================================================
	 Iterator
	======================================================================*/
	private static class XmlIterator implements java.util.Iterator<Xml>
	{
		/**
		 * Index of the next child to return. The child list is fetched from the node on every
		 * call, so children added or removed while iterating shift what later calls see.
		 */
		private int cur = 0;
		private Xml node;
		
		XmlIterator(Xml node)
		{
			this.node = node;
		}
		
		public boolean hasNext()
		{
			return cur < node.javaNode.getChildNodes().getLength();
		}

		/**
		 * Callers must check hasNext first. Past the end, item() gives null and the constructor
		 * then fails on it.
		 */
		public Xml next()
		{
			return new Xml(node.javaNode.getChildNodes().item(cur++));
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException();
		}
	}
	
	public Iterator<Xml> iterator()
	{
		return new Iterator<Xml>(new XmlIterator(this));
	}
	
	/**
	 * Unlike iterator(), this collects only element children into a fresh array up front, so later
	 * changes to the node do not affect the returned sequence.
	 */
	public Iterator<Xml> elements()
	{
		Array<Xml> elements = new Array<Xml>();
		for(Node node = javaNode.getFirstChild(); node != null; node = node.getNextSibling())
			if (node.getNodeType() == Node.ELEMENT_NODE)
				elements.push(new Xml(node));
		return elements.iterator();
	}
	
	public Iterator<String> attributes()
	{
		Array<String> attributes = new Array<String>();
		// Only element nodes carry an attribute map. For any other node type DOM returns null, and
		// an empty iterator is returned.
		NamedNodeMap attr = javaNode.getAttributes();
		if (attr == null)
			return new Iterator<String>();
		for(int i = 0; i < attr.getLength(); i++)
			attributes.push(attr.item(i).getNodeName());
		return attributes.iterator();
	}
	
	/**
	 * Like remove, this expects an element node, since the attribute map is dereferenced without a
	 * null check. An absent attribute yields null rather than an exception.
	 */
	public String get(String name)
	{
		Node value = javaNode.getAttributes().getNamedItem(name);
		
		if (value == null)
			return null;
		return value.getNodeValue();
	}
	
	public void remove(String name)
	{
		// removeNamedItem throws a DOMException when the name is absent, so presence is checked
		// first and removing a missing attribute does nothing.
		if (javaNode.getAttributes().getNamedItem(name) != null)
			javaNode.getAttributes().removeNamedItem(name);
	}
	
	/**
	 * The cast throws ClassCastException unless this wraps an element.
	 */
	public void set(String name, String val)
	{
		((Element)javaNode).setAttribute(name, val);
	}
		
	public String toString()
	{
		// A null factory means both the internal and the default factory failed to load.
		if (transformerFactory == null)
		{
			throw new Error("Cannot instantiate an XML transformer");
		}
		
		StringWriter writer = new StringWriter();
		try
		{
			// A new Transformer is made on each call from the shared factory.
			Transformer transformer = transformerFactory.newTransformer();
			// Without the declaration the result is just the markup of this node and its
			// descendants.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.setOutputProperty(OutputKeys.ENCODING, "utf-16");
			transformer.transform(new DOMSource(javaNode), new StreamResult(writer));
		}
		catch (TransformerException e)
		{
			throw new Error(e);
		}
		return writer.toString();
	}

	/**
	 * Returns a new wrapper on each call, so compare parents with equals, not ==.
	 */
	public Xml parent$() {
		Node parentNode = javaNode.getParentNode();
		if(parentNode == null) {
			return null;
		} else {
			return new Xml(parentNode);
		}
	}

	public void addChild(Xml xml) {
		// Only detached nodes may be attached, so a node is never silently moved from another
		// parent. The node should also come from this node's document, as DOM rejects nodes owned
		// by another document.
		if(xml.javaNode.getParentNode() != null) {
			throw new Error("Attempting to add a child with parent.");
		} else {
			javaNode.appendChild(xml.javaNode);
		}
	}

	public boolean removeChild(Xml xml) {
		Xml parent = xml.parent$();
		// equals compares the wrapped nodes, so a fresh parent wrapper still matches this one.
		// Returns false and changes nothing when xml is not a direct child.
		boolean localRemoval = parent != null && parent.equals(this);
		
		if (localRemoval) {
			javaNode.removeChild(xml.javaNode);
		}
		
		return localRemoval;
	}
	
	public void insertChild(Xml xml, int index) {
		// Negative indexes are rejected here because item() would return null for them and the
		// node would be appended.
		if(index < 0) {
			throw new Error("Invalid index");
		} else {
			NodeList children = javaNode.getChildNodes();
			// An index at or past the end makes item() return null, which insertBefore treats as
			// an append. With two children, index 5 puts the node last.
			javaNode.insertBefore(xml.javaNode, children.item(index));
		}
	}
	
	/**
	 * Nodes are created in this node's document but left detached; attach them with addChild or
	 * insertChild.
	 */
	public Xml createElement$(String s) {
		Element node = getDocument().createElement(s);
		return new Xml(node);
	}

	public Xml createPCData$(String s) {
		Text text = getDocument().createTextNode(s);
		return new Xml(text);
	}

	public Xml createCData$(String s) {
		CDATASection data = getDocument().createCDATASection(s);
		return new Xml(data);
	}

	private Document getDocument() {
		Document document;
		// A Document's own getOwnerDocument is null, so a document node is used directly.
		if (javaNode.getNodeType() == Node.DOCUMENT_NODE) {
			document = (Document) javaNode;
		} else {
			document = javaNode.getOwnerDocument();
		}
		return document;
	}

	public Xml createComment$(String s) {
		Comment comment = getDocument().createComment(s);
		return new Xml(comment);
	}

	public static Xml parse(String xmlBody) {
		// Doctypes are reduced first so the parser sees no internal subset.
		xmlBody = filterDoctypes(xmlBody);

		try {
			// A new builder is made per call from the shared factory. Any parse or configuration
			// failure, including malformed input, is rethrown as an Error wrapping the cause.
			DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();

			StringReader sr = new StringReader(xmlBody);
			org.w3c.dom.Document document = docBuilder.parse(new org.xml.sax.InputSource(sr));
			sr.close();
			return new Xml(document);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	public static Xml createDocument() {
		try {
			DocumentBuilder docBuilder = documentBuilderFactory.newDocumentBuilder();

			org.w3c.dom.Document document = docBuilder.newDocument();
			return new Xml(document);
		} catch (Exception e) {
			throw new Error(e);
		}
	}

	/**
	 * Setting the property makes newInstance load the named class. If that fails, the property is
	 * cleared and the platform default is tried. Failures are swallowed, so null is returned when
	 * both attempts fail. The caller's value is restored afterwards, and an empty value is treated
	 * as unset and cleared. The property is global, so other threads creating factories at the
	 * same moment would see the temporary value.
	 */
	private static TransformerFactory getTransformerFactory() {
		// store the current configured transformer factory implementation
		TransformerFactory res = null;
		String currentTransformerFactory = System.getProperty(TRANSFORMER_FACTORY_KEY);
		// Try the Xalan implementation first, falling back to the default one
		try {
			System.setProperty(TRANSFORMER_FACTORY_KEY, "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
			res = TransformerFactory.newInstance();
		} catch (Throwable ex) {/* Don't log the stack trace to avoid printing stack traces in normal execution */}
		if (res == null) {
			try
			{
				System.clearProperty(TRANSFORMER_FACTORY_KEY);
				res = TransformerFactory.newInstance();
			}
			catch (Throwable ex1) {/* Don't log the stack trace to avoid printing stack traces in normal execution */}
		}
		if (currentTransformerFactory == null || "".equals(currentTransformerFactory)) {
			System.clearProperty(TRANSFORMER_FACTORY_KEY);
		} else {
			System.setProperty(TRANSFORMER_FACTORY_KEY, currentTransformerFactory);
		}
		return res;
	}

	/**
	 * Uses the same select-then-restore scheme as getTransformerFactory, but a total failure
	 * raises an Error. The chosen factory is then set for non-validating, non-namespace parsing,
	 * with external DTDs, external entities, XInclude and entity expansion switched off.
	 */
	private static DocumentBuilderFactory getDocumentBuilderFactory() {
		DocumentBuilderFactory res = null;
		// Save the current configured implementation for the DocumentBuilderFactory
		String currentDocumentBuilderFactory = System.getProperty(DOCUMENT_BUILDER_FACTORY_KEY);
		// Try the Xerces implementation first, falling back to the default one
		try {
			System.setProperty(DOCUMENT_BUILDER_FACTORY_KEY, "com.sun.org.apache.xerces.internal.jaxp.DocumentBuilderFactoryImpl");
			res = DocumentBuilderFactory.newInstance();
		} catch (Throwable ex) {
			// Avoid printing stack traces in normal execution, simply log an informative message
			LOGGER.log(Level.INFO, "Couldn''t instantiate a Xerces DocumentBuilderFactory, trying with the default one");
		}
		if (res == null) {
			try {
				System.clearProperty(DOCUMENT_BUILDER_FACTORY_KEY);
				res = DocumentBuilderFactory.newInstance();
			} catch (Throwable ex) {
				// Avoid printing stack traces in normal execution, simply log an informative message
				LOGGER.log(Level.SEVERE, "Couldn''t instantiate the default DocumentBuilderFactory!");
			}
		}
		// Set the saved value back again
		if (currentDocumentBuilderFactory == null || "".equals(currentDocumentBuilderFactory)) {
			System.clearProperty(DOCUMENT_BUILDER_FACTORY_KEY);
		} else {
			System.setProperty(DOCUMENT_BUILDER_FACTORY_KEY, currentDocumentBuilderFactory);
		}
		if (res == null) {
			throw new Error("Cannot instantiate an XML document builder");
		}
		// Parsing mode considerations (disable external elements)
		setDBFFeature(res, FEATURE_NAMESPACES, false); // Non namespace mode
		setDBFFeature(res, FEATURE_VALIDATION, false); // Non validation mode
		setDBFFeature(res, FEATURE_LOAD_DTD_GRAMMAR, false); // Non load DTD grammar mode
		setDBFFeature(res, FEATURE_DUPLICATE_ATTDEF_WARNING, false); // Disable duplicate attdef warning
		res.setValidating(false); // Non validation mode
		// Security considerations
		setDBFFeature(res, FEATURE_LOAD_EXTERNAL_DTD, false);
		setDBFFeature(res, FEATURE_EXTERNAL_GENERAL_ENTITIES, false);
		setDBFFeature(res, FEATURE_EXTERNAL_PARAMETER_ENTITIES, false);
		res.setXIncludeAware(false);
		res.setExpandEntityReferences(false);

		// Log a note if the JRE version seems to be outdated, report security vulnerability CVE-2014-6517
		try {
			LOGGER.log(Level.INFO, "Using {0} as the DocumentBuilderFactory class", res.getClass().getCanonicalName());
			JavaVersion version = new JavaVersion(System.getProperty("java.version"));
			// Version strings in the 1.x form are checked per minor version, while any other major
			// number only draws a general warning. Malformed or missing versions end in the catch
			// branches and are logged, never thrown.
			if (version.getMajor() != 1) {
				// Java 9 or higher
				LOGGER.log(Level.WARNING, "Unexpected major version {0} in JRE version, XML parsing might be vulnerable (CVE-2014-6517) if it''s outdated!", version.getMajor());
			} else if (version.getMinor() <= 5) {
				// Java 5 or lower
				LOGGER.log(Level.WARNING, "Your JRE version ({0}) is outdated and might be vulnerable to some XML parser attacks (CVE-2014-6517), consider an upgrade!", version.toString());
			} else if ((version.getMinor() == 6 && version.getUpdate() <= 81) ||
				(version.getMinor() == 7 && version.getUpdate() <= 67) ||
				(version.getMinor() == 8 && version.getUpdate() <= 20)) {
				// Latest versions known to be vulnerable
				LOGGER.log(Level.WARNING, "Your JRE version ({0}) is outdated and might be vulnerable to some XML parser attacks (CVE-2014-6517), consider an upgrade!", version.toString());
			}
		} catch(IllegalArgumentException ex) {
			// Invalid JRE version format, cannot parse it
			LOGGER.log(Level.WARNING, "Couldn''t parse JRE version: {0}, your XML parsing might be vulnerable if it''s outdated (CVE-2014-6517)!", ex.getMessage());
		} catch(NullPointerException ex) {
			// JRE version system property not defined, cannot parse it
			LOGGER.log(Level.WARNING, "Couldn''t check the JRE version, your XML parsing might be vulnerable if it''s outdated (CVE-2014-6517)!");
		}

		return res;
	}

	/**
	 * Only ParserConfigurationException is caught. It is logged as a warning, and the factory
	 * keeps its previous setting for that feature.
	 */
	private static void setDBFFeature(DocumentBuilderFactory builderFactory, String feature, boolean value) {
		try {
			builderFactory.setFeature(feature, value);
		} catch(ParserConfigurationException ex) {
			// Feature not set correctly, not found or not supported, skip it
			LOGGER.log(Level.WARNING, "Couldn''t set DocumentBuilderFactory feature ''{0}''!", feature);
		}
	}

	public String getNodeValue$()
	{
		return javaNode.getNodeValue();
	}
	
	/**
	 * Two wrappers are equal when their nodes are equal by the node's own equals. hashCode uses
	 * the same node, so the pair stay consistent in hash collections.
	 */
	public boolean equals(java.lang.Object obj) { 
		return (obj instanceof Xml)? ((Xml)obj).javaNode.equals(javaNode) : false;
	}
	
	public int hashCode() {
		return javaNode.hashCode();
	}
	
	public Xml firstChild()
	{
		if (javaNode.getFirstChild() == null)
			return null;
		else
			return new Xml(javaNode.getFirstChild());
	}
		
    public Xml firstElement()
	{
        // Scans children in order and returns the first element, skipping every other node type.
        // Returns null when there is none.
        NodeList list = javaNode.getChildNodes();
        for(int i = 0; i < list.getLength(); i++)
            if (list.item(i).getNodeType() == Node.ELEMENT_NODE)
            	return new Xml(list.item(i));
        return null; 
	}
    
    /**
     * Reduces every <!DOCTYPE...> declaration to its name part, dropping the
     * internal subset and any extra content, before parsing.
     *
     * @param xml String that may contain doctypes like <!DOCTYPE...> with extra content
     * @return String with the internal subsets and extra content of doctypes removed
     */
    public static String filterDoctypes(String xml) {
        // Matcher.appendReplacement takes a StringBuffer. Text between matches is copied
        // unchanged, and input with no doctype comes back as is.
        StringBuffer output = new StringBuffer();

        Matcher regexMatcher = DOCTYPE_REGEX.matcher(xml);
        while(regexMatcher.find()) {
            // $1 copies group 1, and the literal '>' closes the declaration again. Quoted strings
            // are consumed whole by group 1, so <!DOCTYPE html PUBLIC "a>b" "x"> matches as one
            // declaration. Because it has no subset, it is written back unchanged.
            regexMatcher.appendReplacement(output, "$1>");
        }
        regexMatcher.appendTail(output);

        return output.toString();
    }
}
