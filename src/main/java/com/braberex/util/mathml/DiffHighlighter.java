/*
 * Turns the changed, added and deleted markers of a MathML diff into visible MathML by wrapping
 * marked content in mstyle elements whose mathbackground is the addition or deletion color. Marker
 * elements go through transformRegularElement, and tokens containing markers are split into an
 * mrow of plain and styled copies by transformTokenElement. Both return null when nothing applies,
 * so the caller keeps the element and descends into it.
 */
package com.braberex.util.mathml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.StringTools;
import com.braberex.std.Xml;
import com.braberex.util.type.Arrays;
import com.braberex.util.xml.WXmlUtils;

/**
 * Scheme for diff transformer using mathbackground style
 */
public class DiffHighlighter implements DiffTransformerInterface
{
	/**
	 * Written into mathbackground as '#' followed by the hex form of the int; setColors replaces
	 * both defaults.
	 */
	private static final int DEFAULT_ADDITION_COLOR = 0xd5eacd;
	private static final int DEFAULT_DELETION_COLOR = 0xf0d6d6;
	/**
	 * Root math attributes with no mstyle counterpart; wrapInStyle skips them when carrying
	 * attributes over.
	 */
	private Array<String> mathExclusiveAttributes;
	private int additionColor, deletionColor;

	public DiffHighlighter()
	{
		setColors(DEFAULT_ADDITION_COLOR, DEFAULT_DELETION_COLOR);
		mathExclusiveAttributes = Arrays.fromCSV("display,maxwidth,overflow,altimg,altimg-width,altimg-height,altimg-valign,alttext,cdgroup");
	}

	public void setColors(int additionColor, int deletionColor)
	{
		this.additionColor = additionColor;
		this.deletionColor = deletionColor;
	}

	public int getColor(boolean addition)
	{
		return addition ? additionColor : deletionColor;
	}

	public Xml transformRegularElement(Xml elem, String targetNamespace)
	{
		Xml ret = null;
		// A marker directly under the document is the output root, so its replacement must be a
		// math element rather than an mrow.
		boolean isRootMath = elem.parent$().nodeType == Xml.Document;

		if (elem.nodeName.equals("changed"))
		{
			Iterator<Xml> it = elem.elements();

			// next() is called twice unchecked because a changed marker from the comparator holds
			// two elements, the deleted old content then the added new content.
			Xml pureA = it.next();
			Xml a = wrapInStyle(pureA, getColor(false), targetNamespace);
			Xml b = wrapInStyle(it.next(), getColor(true), targetNamespace);

			ret = elem.createElement$(makeQName(targetNamespace, isRootMath ? "math" : "mrow"));

			ret.addChild(a);
			ret.addChild(b);
		}
		else if (elem.nodeName.equals("added"))
		{
			ret = wrapInStyle(elem, getColor(true), targetNamespace);
		}
		else if (elem.nodeName.equals("deleted"))
		{
			ret = wrapInStyle(elem, getColor(false), targetNamespace);
		}
		return ret;
	}

	/**
	 * For example, an mi holding text x and then added(y) becomes mrow(mi(x), mstyle(mi(y))): the
	 * mrow is created at the first marker, earlier children move into a new token, and each marker
	 * becomes a styled copy of the token holding the marker's children.
	 */
	public Xml transformTokenElement(Xml elem, String targetNamespace)
	{
		Xml ret = null;

		// Snapshot, because children are removed from elem inside the loop and a live iterator
		// would skip them.
		Array<Xml> children = Arrays.fromIterator(elem.iterator());
		int size = children.length();
		for (int i = 0; i < size; i ++)
		{
			Xml child = children.$(i);
			if (child.nodeType == Xml.Element)
			{
				if (child.nodeName.equals("added") || child.nodeName.equals("deleted"))
				{
					if (ret == null)
					{
						// Create the mrow
						ret = elem.createElement$(makeQName(targetNamespace, "mrow"));

						// Move previous content (if exists) to a new token
						if (i > 0)
						{
							Xml ti = ret.createElement$(elem.nodeName);
							for (int j = 0; j < i; j++)
							{
								elem.removeChild(children.$(j));
								ti.addChild(children.$(j));
							}
							ret.addChild(ti);
						}
					}

					// Create a style element
					Xml style = elem.createElement$(makeQName(targetNamespace, "mstyle"));
					style.set("mathbackground", "#" + StringTools.hex((child.nodeName.equals("added") ? additionColor : deletionColor), 0));

					// Copy token into a style element
					Xml tok = WXmlUtils.importXmlWithoutChildren(elem, elem);
					WXmlUtils.copyChildren(child, tok);
					style.addChild(tok);

					// Add style element to mrow
					ret.addChild(style);
				}
				else if (ret != null)
				{
					// Move normal markup to mrow
					elem.removeChild(child);
					ret.addChild(child);
				}
			}
		}
		return ret;
	}

	/**
	 * If the marker's first element child is a math root, its children go into an mrow under the
	 * style and its attributes move onto the style, so no math element is nested inside mstyle.
	 */
	private Xml wrapInStyle(Xml a, int color, String targetNamespace)
	{
		boolean hasMath = a.firstElement() != null && a.firstElement().nodeName.equals("math");
		Xml style = a.createElement$(makeQName(targetNamespace, "mstyle"));

		if (hasMath)
		{
			Xml mathElement = a.firstElement();
			Xml mrow = a.createElement$(makeQName(targetNamespace, "mrow"));
			WXmlUtils.copyChildren(mathElement, mrow);
			style.addChild(mrow);

			// Copy math attributes that can be placed in the mstyle
			Iterator<String> it = mathElement.attributes();
			while (it.hasNext())
			{
				String name = it.next();
				if (name.equals("display"))
				{
					// Special processing: the 'display' math attribute
					// has a different name in mstyle and different values
					style.set("displaystyle", mathElement.get(name).equals("block") ? "true" : "false");
				}
				else if (!mathExclusiveAttributes.contains$(name))
				{
					style.set(name, mathElement.get(name));
				}
			}
		}
		else
		{
			WXmlUtils.copyChildren(a, style);
		}
		style.set("mathbackground", "#" + StringTools.hex(color, 0));

		return style;
	}

	/**
	 * A null or empty prefix yields the bare local name.
	 */
	private static String makeQName(String prefix, String localName)
	{
		return prefix != null && prefix.length() > 0 ? prefix + ":" + localName : localName;
	}
}
