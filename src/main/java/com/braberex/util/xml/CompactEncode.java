/*
 * Turns a MathML Xml tree into the compact text form by walking it recursively and appending to a
 * string buffer. Token elements (mi, mn, mo, mtext) are written through doText or doMn. Other
 * elements are wrapped by getBeginTag and doEndTag, with their element children encoded in
 * between. lastChar tracks the last char emitted so that doMn can tell when a bare number would
 * run into a preceding digit. encodeXml resets both fields on each call.
 */
package com.braberex.util.xml;

import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.Xml;

public class CompactEncode
{

    StringBuf sb;
    int lastChar;

    public CompactEncode()
    {
        CompactCommon.staticInit();
    }

    public String encode(String str)
    {
        return encodeXml(WXmlUtils.parseXML(str));
    }

    public String encodeXml(Xml xml)
    {
        this.sb = new StringBuf();
        this.lastChar = 0;
        // "ROOT" is not in the tag table, so the top element is treated as having a fixed-arity
        // parent.
        this.encodeXmlImpl("ROOT", WXmlUtils.getDocumentElement(xml));
        return this.sb.toString();
    }

    private void encodeXmlImpl(String parentTag, Xml xml)
    {
        // Only elements produce output here, so text, comments and other node kinds passed in are
        // dropped.
        if (xml.nodeType != Xml.Element)
        {
            return;
        }

        if (xml.nodeName.equals("mi"))
        {
            doMi(xml);
        }
        else if (xml.nodeName.equals("mn"))
        {
            doMn(xml);
        }
        else if (xml.nodeName.equals("mo"))
        {
            doMo(xml);
        }
        else if (xml.nodeName.equals("mtext"))
        {
            doMtext(xml);
        }
        else
        {
            // Generic flow
            int c = countElements(xml);
            doBeginTag(parentTag, xml, c);
            boolean hasTextChild = c > 0;
            Iterator it = xml.iterator();
            while (it.hasNext()) // operands
            {
                Xml child = (Xml) it.next();
                if (hasTextChild && child.nodeType == Xml.PCData)
                {
                    continue;
                }
                encodeXmlImpl(xml.nodeName, child);
            }

            doEndTag(parentTag, xml, c);
        }
    }

    // Generic flow necessity matrix.
    private String getBeginTag(String parentTag, Xml xml, int c)
    {
        // math emits nothing because the decoder always adds its own math root.
        if (xml.nodeName.equals("math"))
        {
            return "";
        }

        if (CompactCommon.isGenericTag(xml.nodeName))
        {
            String ret = "";
            // An mrow under a variable-children parent must name itself, since the decoder adds no
            // implied mrow there. A bare '{' would merge its children into the parent.
            if (xml.nodeName.equals("mrow") && CompactCommon.isVariableChilds(parentTag))
            {
                ret += "\\";
                ret += CompactCommon.encodeTag(xml.nodeName);
            }
            ret += "{";
            return ret;
        }
        else
        {
            // Fixed-arity tags emit only their code, and their operands follow unbraced. For
            // example, msup becomes "\P" and then two operands.
            String ret = "\\" + CompactCommon.encodeTag(xml.nodeName);
            if (CompactCommon.isVariableChilds(xml.nodeName))
            {
                ret += "{";
            }
            return ret;
        }
    }

    private void doBeginTag(String parentTag, Xml xml, int c)
    {
        this.add(getBeginTag(parentTag, xml, c));
    }

    private void doEndTag(String parentTag, Xml xml, int c)
    {
        // The begin text is recomputed, so a closing '}' is written exactly when the matching
        // begin text ended with '{'.
        String text = getBeginTag(parentTag, xml, c);
        if (text.endsWith("{"))
        {
            this.add("}");
        }
    }

    private void doText(String tag, boolean isOneToken, Xml xml, String text)
    {
        // The incoming text argument is replaced by the element's text, so callers' values have no
        // effect.
        text = WXmlUtils.getText(xml);

        // A one-token value of a single char is written bare and reclassified by the decoder. A
        // single char that fails the check needs its tag, e.g. "\O" plus the char. Longer text is
        // wrapped as "\tag{text}".
        if (isOneToken)
        {
            if (text.length() == 1)
            {
                this.add(text);
            }
            else
            {
                this.add("\\" + tag);
                this.add("{");
                this.add(text);
                this.add("}");
            }
        }
        else
        {
            if (text.length() == 1)
            {
                this.add("\\" + tag);
                this.add(text);
            }
            else
            {
                this.add("\\" + tag + "{");
                this.add(text);
                this.add("}");
            }
        }
    }

    private void doMi(Xml xml)
    {
        String text = WXmlUtils.getText(xml);
        doText(CompactCommon.encodeTag("mi"), CompactCommon.isMi(text), xml, text);
    }

    private void doMo(Xml xml)
    {
        String text = WXmlUtils.getText(xml);
        doText(CompactCommon.encodeTag("mo"), CompactCommon.isMo(text), xml, text);
    }

    private void doMtext(Xml xml)
    {
        String text = WXmlUtils.getText(xml);

        doText(CompactCommon.encodeTag("mtext"), false, xml, text);
    }

    private void doMn(Xml xml)
    {
        String text = WXmlUtils.getText(xml);
        String tag = CompactCommon.encodeTag("mn");
        if (CompactCommon.isMn(text))
        {
            // A bare number after a digit would be read by the decoder as one longer number. So mn
            // "1" followed by mn "2" is written "1\N{2}". lastChar starts at 0, which is not a
            // digit.
            if (!CompactCommon.isDigit(this.lastChar))
            {
                this.add(text);
            }
            else
            {
                this.add("\\" + tag);
                this.add("{");
                this.add(text);
                this.add("}");
            }
        }
        else
        {
            if (text.length() == 1)
            {
                this.add("\\" + tag);
                this.add(text);
            }
            else
            {
                this.add("\\" + tag + "{");
                this.add(text);
                this.add("}");
            }
        }
    }

    /**
     * Counts element children only, ignoring text and other nodes.
     */
    private int countElements(Xml xml)
    {
        int c = 0;
        Iterator it = xml.elements();
        while (it.hasNext())
        {
            it.next();
            c += 1;
        }
        return c;
    }

    /**
     * Empty strings leave lastChar unchanged, so an empty begin tag such as that of math does not
     * hide a preceding digit.
     */
    private void add(String str)
    {
        this.sb.add(str);
        int len = str.length();
        if (len > 0)
        {
            this.lastChar = Std.charCodeAt(str, len - 1);
        }
    }
}
