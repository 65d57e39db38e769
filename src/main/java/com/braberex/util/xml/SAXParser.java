package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.system.Utf8;

/**
 * This class is used to parse an XML string, reporting its contents to a {@link ContentHandler}.
 */
public class SAXParser
{
	
	/** The character "#" */
	public static final int CHAR_HASH = '#';
	/** The character "@" */
	public static final int CHAR_AT = '@';
	/** The character "{" */
	public static final int CHAR_OPEN_BRACKET = '{';
	/** The character "}" */
	public static final int CHAR_CLOSE_BRACKET = '}';
	/** '\n' */
	public static final int CHAR_LINE_FEED = '\n';
	/** '\r' */
	public static final int CHAR_CARRIAGE_RETURN = '\r';
	/** ' ' */
	public static final int CHAR_SPACE = ' ';
	/** '\t' */
	public static final int CHAR_TAB = '\t';
	/** '\' */
	public static final int CHAR_BACKSLASH = '\\';
	/** '"' */
	public static final int CHAR_DOUBLE_QUOT = '"';
	/** '.' */
	public static final int CHAR_DOT = '.';
	/** '<' */
	public static final int CHAR_LESS_THAN = '<';
	/** '>' */
	public static final int CHAR_GREATER_THAN = '>';
	/** '/' */
	public static final int CHAR_BAR = '/';
	/** '!' */
	public static final int CHAR_EXCLAMATION = '!';
	/** '?' */
	public static final int CHAR_INTERROGATION = '?';
	/** "'" */
	public static final int CHAR_QUOT = '\'';
	/** "[" */
	public static final int CHAR_OPEN_SQUARE_BRACKET = '[';
	/** "-" */
	public static final int CHAR_HYPHEN = '-';
	/** "_" */
	public static final int CHAR_UNDERSCORE = '_';
	/** ":" */
	public static final int CHAR_COLON = ':';
	/** "x" */
	public static final int CHAR_X = 'x';
	/** "&" */
	public static final int CHAR_AMPERSAND = '&';
	/** ";" */
	public static final int CHAR_SEMICOLON = ';';
	
	/** Contant for the initial state */
	private static final int BEGIN			= 0;
	/** Contant for the begin node state */
	private static final int BEGIN_NODE 	= 1;
	/** Contant for the tag state */
	private static final int TAG_NAME 		= 2;
	/** Contant for the attribute state */
	private static final int ATTRIB 		= 3;
	/** Contant for the body state */
	private static final int BODY 			= 4;
	/** Contant for the header state */
	private static final int HEADER 		= 5;
	/** Contant for the comment state */
	private static final int COMMENT 		= 6;
	/** Contant for the ignore spaces state */
	private static final int IGNORE_SPACES 	= 7;
	/** Contant for the childs state */
	private static final int CHILDS 		= 8;
	/** Contant for the close tag state */
	private static final int TAG_NAME_CLOSE = 9;
	/** Contant for the CDATA state */
	private static final int CDATA			= 10;
	
	/** The current line */
	private int lineNumber = -1;
	/** The position in the current line */
	private int columnNumber = -1;
	
	/** List of EntityResolver */
	private Array<EntityResolver> entityResolvers = new Array<EntityResolver>();
	/** The XML to parse */
	private String xml;
	/** The iterator that returns the input XML codepoints. */
	private Iterator<Integer> iterator;
	/** The current position of the parser */
	private int index;
	/** The current character */
	private int current; 
	/** The last character */
	private int last;
	/** The internal error */
	private static final String MALFORMED_XML = "Error: Malformed xml file.";
	
	/**
	 * Returns the line number containing the current XML element parsed.
	 */
	public int getLineNumber()
	{
		return this.lineNumber;
	}
	
	/**
	 * Returns the column in the current line containing the current XML element parsed.
	 */
	public int getColumnNumber()
	{
		return this.columnNumber;
	}

	/**
	 * Add an EntityResolver. Resolvers are used to resolve custom entities.
	 */
	public void addEntityResolver(EntityResolver r)
	{
		entityResolvers.push(r);
	}
	
	/**
	 * Parse the xml.
	 */
	public void parse(String xml, ContentHandler handler) throws Exception
	{
		// For empty input the line and column stay at -1.
		if (xml.length() > 0)
		{
			this.lineNumber = 1;
			this.columnNumber = 0;
		}
		
		this.xml = xml;
		this.iterator = Utf8.getIterator(this.xml);
		
		handler.startDocument();
		
		// Leading blanks are skipped first; BEGIN then requires '<'.
		int state = IGNORE_SPACES;
		// The state that IGNORE_SPACES and COMMENT hand control back to.
		int return_state = 0;
		Array<String> nodes = new Array<String>();
		Attributes attribs = new Attributes();
		this.index = 0;
		int start = 0;
		StringBuf buf = new StringBuf();
		String s;
		String s1;
		
		nextChar();
		// A continue re-examines the same character in the new state; otherwise start is updated
		// and the parser advances at the bottom.
		while (current != -1)
		{
			if (state == BEGIN)
			{
				if (current == SAXParser.CHAR_LESS_THAN)
				{
					state = BEGIN_NODE;
					return_state = BEGIN;
				}
				else
					throw new Exception(MALFORMED_XML);
			}
			else if (state == BEGIN_NODE)
			{
				if (current == SAXParser.CHAR_EXCLAMATION)
				{
					nextChar();
					if (current == SAXParser.CHAR_HYPHEN)
					{
						nextChar();
						if (current == SAXParser.CHAR_HYPHEN)
						{
							state = COMMENT;
							continue;
						}
						else
							throw new Exception(MALFORMED_XML);
					}
					else if (current == SAXParser.CHAR_OPEN_SQUARE_BRACKET)
					{
						if (!searchString("CDATA["))
							throw new Exception(MALFORMED_XML);
						state = CDATA;
					}
					else
						throw new Exception(MALFORMED_XML);
				}
				else
				{
					// Text gathered in CHILDS, including CDATA, waits in buf until a tag or the
					// end of input, so text split by comments or CDATA sections reaches the
					// handler in one characters call.
					s = buf.toString();
					if (!s.equals(""))
					{
						// During the callback the column points at the character before '<'
						// instead of the one after it.
						columnNumber -= 2;
						handler.characters(s);
						columnNumber += 2;
					}
					buf = new StringBuf();
					if (current == SAXParser.CHAR_INTERROGATION)
					{
						state = HEADER;
					}
					else if (current == SAXParser.CHAR_BAR)
					{
						state = TAG_NAME_CLOSE;
					}
					else if (isValidInitCharacter(current))
					{
						state = TAG_NAME;
						continue;
					}
					else
						throw new Exception(MALFORMED_XML);
				}
			}
			else if (state == TAG_NAME)
			{
				StringBuf sb = new StringBuf();
				while (isValidCharacter(current))
				{
					sb.addChar(current);
					nextChar();
				}
				s = sb.toString();
				// Open tag names form a stack that closing tags are checked against; a non-empty
				// stack at the end is an error.
				nodes.push(s);
				if (currentIsBlank())
				{
					state = IGNORE_SPACES;
					return_state = BODY;
				}
				else if (current == SAXParser.CHAR_BAR)
				{
					// BODY handles the '/' of a self-closing tag.
					state = BODY;
					continue;
				}
				else if (current == SAXParser.CHAR_GREATER_THAN)
				{
					// A '>' right after the name means the element has no attributes.
					handler.startElement("", "", s, new Attributes());
					state = CHILDS;
				}
				else
					throw new Exception(MALFORMED_XML);
			}
			else if (state == TAG_NAME_CLOSE)
			{
				StringBuf sb = new StringBuf();
				while (isValidCharacter(current))
				{
					sb.addChar(current);
					nextChar();
				}
				s = sb.toString();
				ignoreSpaces();
				s1 = nodes.$(nodes.length() - 1);
				// The closing name must match the innermost open tag; blanks before '>' are
				// allowed.
				if (current != SAXParser.CHAR_GREATER_THAN || !s.equals(s1))
					throw new Exception("Expected </" + s + ">");
				nodes.pop();
				handler.endElement("", "", s);
				state = CHILDS;
			}
			else if (state == IGNORE_SPACES)
			{
				if (currentIsBlank())
				{
					// Ignore spaces
				}
				else
				{
					state = return_state;
					continue;
				}
			}
			else if (state == COMMENT)
			{
				if (!searchString("-->"))
					throw new Exception("Comment not closed.");
				// Before the root element, blanks after a comment are skipped as after the header.
				state = return_state == BEGIN ? IGNORE_SPACES : return_state;
			}
			else if (state == BODY)
			{
				if (current == SAXParser.CHAR_BAR)
				{
					nextChar();
					if (current == SAXParser.CHAR_GREATER_THAN)
					{
						// A self-closing tag pops its name and sends both start and end events at
						// once.
						s = nodes.pop();
						handler.startElement("", "", s, attribs);
						attribs = new Attributes();
						handler.endElement("", "", s);
						state = CHILDS;
					}
					else
						throw new Exception(MALFORMED_XML);
				}
				else if (current == SAXParser.CHAR_GREATER_THAN)
				{
					handler.startElement("", "", nodes.$(nodes.length() - 1), attribs);
					attribs = new Attributes();
					state = CHILDS;
				}
				else if (isValidInitCharacter(current))
				{
					state = ATTRIB;
					continue;
				}
				else
					throw new Exception(MALFORMED_XML);
			}
			else if (state == HEADER)
			{
				if (searchString("?>"))
				{
					state = return_state == BEGIN ? IGNORE_SPACES : return_state;
				}
				else
				{
					throw new Exception(MALFORMED_XML);
				}
			}
			else if (state == ATTRIB)
			{
				// On success current is '=' and the name is the text from start up to it, without
				// surrounding blanks.
				if (searchString("="))
				{
					s = Std.substr(xml, start, index - start - 1).trim();
					nextChar();
					ignoreSpaces();
					start = index;
					if (current == SAXParser.CHAR_DOUBLE_QUOT)
					{
						nextChar();
						if (searchString("\""))
						{
							// Ok, nothing to do here.
						}
						else
							throw new Exception(MALFORMED_XML);
					}
					else if (current == SAXParser.CHAR_QUOT)
					{
						nextChar();
						if (searchString("'"))
						{
							// Ok, nothing to do here.
						}
						else
							throw new Exception(MALFORMED_XML);
					}
					else
						throw new Exception(MALFORMED_XML);
					
					// Attribute values have line ends normalized before entities are decoded, so
					// &#13; stays a carriage return here, while in text it becomes a line feed.
					s1 = formatLineEnds(Std.substr(xml, start, index - start - 1));
					// A name repeated within one tag is rejected.
					if (attribs.getValueFromName(s) != null)
					    throw new Exception("Attribute " + s + " already used in this tag.");

					attribs.add(s, parseEntities(s1));
					state = IGNORE_SPACES;
					return_state = BODY;
				}
				else
				{
					throw new Exception(MALFORMED_XML);
				}
			}
			else if (state == CHILDS)
			{
				// Reaching the end of input here ends the loop without an error, and the text
				// after the last tag is not added to buf.
				if (searchString("<"))
				{
					return_state = CHILDS;
					state = BEGIN_NODE;
					buf.add(formatLineEnds(parseEntities(Std.substr(xml, start, index - start - 1))));
				}
				else if (current != -1)
				{
					throw new Exception(MALFORMED_XML);
				}
			}
			else if (state == CDATA)
			{
				if (searchString("]]>"))
				{
					// Minus 3 drops the "]]>" terminator; CDATA text is not entity-decoded.
					buf.add(formatLineEnds(Std.substr(xml, start, index - start - 3)));
					state = CHILDS;
					return_state = BEGIN;
				}
				else
					throw new Exception(MALFORMED_XML);
			}
			// start becomes the offset of the next character, so a substring from start of length
			// index - start - 1 excludes the character that ended a scan.
			start = index;
			nextChar();
		}
		s = buf.toString();
		if (!s.equals(""))
			handler.characters(s);
		if (nodes.length() > 0)
			throw new Exception(MALFORMED_XML);
		handler.endDocument();
	}

	/**
	 * Returns if "c" is a allowed letter for the gramars of XML.
	 */
	private static boolean isValidInitCharacter(int chr)
	{
		// Names start with a letter, '_' or ':'; later characters may also be digits, '-' or '.'.
		return WCharacterBase.isLetter(chr) || chr == SAXParser.CHAR_UNDERSCORE || chr == SAXParser.CHAR_COLON;
	}
	
	/**
	 * Returns if "c" is a allowed letter for the gramars of XML.
	 */
	private static boolean isValidCharacter(int chr)
	{
		return WCharacterBase.isLetter(chr) || WCharacterBase.isDigit(chr) || chr == SAXParser.CHAR_UNDERSCORE || chr == SAXParser.CHAR_HYPHEN || chr == SAXParser.CHAR_DOT || chr == SAXParser.CHAR_COLON;
	}

	/**
	 * Parse the entities in a XML one.
	 */
	private String parseEntities(String inString) throws Exception
	{
		// Null or empty input yields an empty string.
		if (inString == null || inString.equals(""))
			return "";

		// Each &name; is replaced in turn: the five predefined names, &#N; decimal and &#xN;
		// hexadecimal references, then names known to the resolvers. For example "a&lt;b&#x41;"
		// gives "a<bA".
		int p1 = inString.indexOf("&");
		if (p1 == -1)
			return inString;
		int p2 = inString.indexOf(";", p1);
		StringBuf b = new StringBuf();
		b.add(Std.substr(inString, 0, p1));
		while (p2 != -1 && p1 < inString.length() && p2 < inString.length())
		{
			String code = Std.substr(inString, p1 + 1, p2 - (p1 + 1));
			p2++;
			if (code.equals("quot"))
				b.add("\"");
			else if (code.equals("lt"))
				b.add("<");
			else if (code.equals("gt"))
				b.add(">");
			else if (code.equals("apos"))
				b.add("'");
			else if (code.equals("amp"))
				b.add("&");
			else if (Std.charCodeAt(code, 0) == SAXParser.CHAR_HASH)
			{
				int val;
				if (Std.charCodeAt(code, 1) == SAXParser.CHAR_X)
				{
					String s = Std.substr(code, 2);
					val = Std.parseInt("0x"+s);
				}
				else
				{
					val = Std.parseInt(Std.substr(code, 1));
				}
				// A numeric reference to code point 0 is rejected.
				if (val == 0)
				{
					throw new Exception("Invalid numeric entity.");
				}
				b.add(Utf8.uchr(val));
			}
			else
			{
				// Other named entities are resolved by the registered resolvers.
				int a = 0;
				int resolved = -1;
				// Resolvers are asked in the order they were added; the first result other than -1
				// wins.
				while (a < this.entityResolvers.length() && resolved == -1)
				{
					resolved = this.entityResolvers.$(a).resolveEntity(code);
					a++;
				}
				
				if (resolved != -1)
					b.add(Utf8.uchr(resolved));
				else
					/* 
					 * An unknown entity is kept as `&entity;' instead of stopping the parsing.
					 */
					b.add("&" + code + ";");
			}
			// The text between this reference and the next '&' is copied unchanged.
			p1 = inString.indexOf('&', p2);
			if (p1 == -1)
			{
				b.add(Std.substr(inString, p2));
				p2 = inString.length();
			}
			else
			{
				b.add(Std.substr(inString, p2, p1 - p2));
				p2 = inString.indexOf(';', p1);
			}
		}
		// An '&' with no later ';' is kept as plain text.
		if (p2 == -1)
			b.add(Std.substr(inString, p1));
		return b.toString();
	}

	/**
	 * Move to the next character.
	 */
	private void nextChar()
	{
		if (this.iterator.hasNext())
		{
			this.last = this.current;
			this.current = this.iterator.next();
			// index is the string offset just past current and is used with start to cut
			// substrings.
			this.index += Utf8.uchr(this.current).length();
			// A line ends after LF, or after a CR not followed by LF, so CRLF counts as one break;
			// the first character of the new line gets column 1.
			if (this.last == SAXParser.CHAR_LINE_FEED || (this.last == SAXParser.CHAR_CARRIAGE_RETURN && this.current != SAXParser.CHAR_LINE_FEED))
			{
				this.lineNumber++;
				this.columnNumber = 1;
			}
			else
			{
				this.columnNumber++;
			}
		}
		else
		{
			// End of input is marked by -1; index and last stay unchanged.
			this.current = -1;
		}
	}

	/**
	 * Move until the stop string is found. Returns true if it was found, false otherwise.
	 */
	private boolean searchString(String stop)
	{
		// Advances until stop has been read, comparing from the character current at entry. On
		// success current is the last character of stop; on failure it is -1. An empty stop
		// matches without advancing.
		int stop_len = stop.length();
		if (stop_len == 0)
			return true;
		int stop_pos = 0;
		while (this.current != -1)
		{
			if (this.current != Utf8.charCodeAt(stop, stop_pos))
			{
				// On a mismatch the partial match falls back, so a run of a repeated character
				// still matches: "]]]>" is found as "]]>" ending at the '>'.
				while (stop_pos > 0)
				{
					if (this.current == Utf8.charCodeAt(stop, stop_pos - 1))
					{
						boolean reset = false;
						for (int delta = (stop_pos - 1); delta > 1; delta--)
						{
							if (Utf8.charCodeAt(stop, delta) != Utf8.charCodeAt(stop, delta - 1))
							{
								reset = true;
								break;
							}
						}

						if (reset)
							stop_pos--;
						break;
					}
					stop_pos--;
				}
			}
			else
			{
				stop_pos++;
				if (stop_pos == stop_len)
					return true;
			}
			nextChar();
		}
		return false;
	}

	/**
	 * If a '\r\n' or '\r' is found, returns a '\n'.
	 */
	private static String formatLineEnds(String src)
	{
		// For example "a\r\nb\rc" becomes "a\nb\nc".
		if (src.equals(""))
			return src;
		boolean lastWasCR = false;
		StringBuf buf = new StringBuf();
		Iterator<Integer> it = Utf8.getIterator(src);
		while (it.hasNext())
		{
			int c = it.next();
			if (c == SAXParser.CHAR_CARRIAGE_RETURN)
			{
				lastWasCR = true;
				buf.addChar(SAXParser.CHAR_LINE_FEED);
			}
			else if (lastWasCR)
			{
				lastWasCR = false;
				if (c != SAXParser.CHAR_LINE_FEED)
					buf.addChar(c);
			}
			else
				buf.addChar(c);
		}
		return buf.toString();
	}

	/**
	 * Returns if the current character is a blank.
	 */
	private boolean currentIsBlank()
	{
		return this.current == SAXParser.CHAR_SPACE || this.current == SAXParser.CHAR_LINE_FEED || this.current == SAXParser.CHAR_CARRIAGE_RETURN || this.current == SAXParser.CHAR_TAB;
	}

	/**
	 * Move until a non blank character is reached.
	 */
	private void ignoreSpaces()
	{
		// At the end of input current is -1, which is not blank, so the loop stops.
		while (currentIsBlank())
			nextChar();
	}
	
}
