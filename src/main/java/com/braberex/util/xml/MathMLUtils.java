/*
 * Classifies a MathML string as presentation or content markup and rewrites MathML text.
 * Classification parses the string and searches the element tree depth-first for a tag from one of
 * two '@'-joined lists, which are split on first use and cached in static fields. Removing stroke
 * annotations and splitting a root tag work on raw string indexes instead of a parsed tree, so
 * each step recomputes positions after every splice.
 */
package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.Xml;

public class MathMLUtils {

    /**
     * Split by isContentMathML into contentTags, and also searched directly as one joined string
     * by isContentMathMLTag.
     */
    private final static String contentTagsString =
        "ci@cn@apply@integers@reals@rationals@naturalnumbers@complexes" +
        "@primes@exponentiale@imaginaryi@notanumber@true@false@emptyset@pi" +
        "@eulergamma@infinity";
    /**
     * Null until the first isContentMathML call fills it; presentationTags below works the same
     * way for isPresentationMathML.
     */
    private static Array<String> contentTags = null;

    private final static String presentationTagsString =
        "mrow@mn@mi@mo@mfrac@mfenced@mroot@maction@mphantom@msqrt" +
        "@mstyle@msub@msup@msubsup@munder@mover@munderover@menclose" +
        "@mspace@mtext@ms";
    private static Array<String> presentationTags = null;

    /**
     * Tried in this order by strokesAnnotationStart; only an annotation whose opening tag is
     * exactly <annotation encoding="..."> with one of these values counts as strokes.
     */
    private static String[] strokesAnnotationEncondings = { "application/json", "application/vnd.braberex.mtweb-strokes+json" };

    public static boolean isPresentationMathML(String mathml){
        if (presentationTags == null){
            presentationTags = Std.split(presentationTagsString, "@");
        }
        return isMathMLType(mathml, false, presentationTags);
    }

    public static boolean isContentMathML(String mathml){
        if (contentTags == null){
            contentTags = Std.split(contentTagsString, "@");
        }
        return isMathMLType(mathml, true, contentTags);
    }

    private static boolean isMathMLType(String mathml, boolean content, Array<String> tags){
        Xml node = WXmlUtils.parseXML(mathml);
        // A parsed document is replaced by its first element so the math root check below sees the
        // real root.
        if (node.nodeType == Xml.Document){
            node = node.firstElement();
        }
        // If more than one expression in <math>...</math> tags, presentation
        if (node.nodeName.equals("math")){
            Iterator<Xml> elements = node.elements();
            // The middle next() only steps past the first child, so a second hasNext means at
            // least two children: the result is true for presentation and false for content.
            if (elements.hasNext() && elements.next() != null && elements.hasNext()){
                return !content;
            }
        }
        return isMathMLTypeImpl(node, tags);
    }

    private static boolean isMathMLTypeImpl(Xml node, Array<String> tags){
        // Annotation subtrees return false without descending, so tags inside them never decide
        // the type.
        if (node.nodeType == Xml.Element){
            if (node.nodeName.equals("annotation-xml")
                || node.nodeName.equals("annotation")
            ){
                return false;
            }
            Iterator<String> i = tags.iterator();
            while (i.hasNext()){
                if (node.nodeName.equals(i.next())){
                    return true;
                }
            }
        }
        // Non-element nodes, and elements not in the list, fall through to a search of their
        // children, stopping at the first match.
        Iterator<Xml> j = node.elements();
        while (j.hasNext()){
            if (isMathMLTypeImpl(j.next(), tags)){
                return true;
            }
        }
        return false;
    }

    public static boolean isContentMathMLTag(String tag){
        // Matches any substring of the joined text, so a fragment such as "rea" or a span across
        // an '@' also returns true.
        return contentTagsString.indexOf(tag) != -1;
    }

    // Removes the strokes annotations from the MathML
    public static String removeStrokesAnnotation(String mathml) {
        int start, end = 0;
        // Each pass resumes at end, which points at or past the current semantics block, so the
        // scan moves forward through the text.
        while ((start = mathml.indexOf("<semantics>", end)) != -1 ) {
            end = mathml.indexOf("</semantics>", start);
            if (end == -1) {
                throw new Error("Error parsing semantics tag in MathML.");
            }
            // When this semantics block has no strokes annotation, end still points at its closing
            // tag and the next search starts there.
            int annotationStart = strokesAnnotationStart(mathml, start, end);
            if (annotationStart == -1) {
                continue;
            }
            int annotationEnd = mathml.indexOf("</annotation>", annotationStart);
            if (annotationEnd == -1 || annotationEnd >= end) {
                throw new Error("Error parsing annotation tag in MathML.");
            }
            // 13 is the length of "</annotation>", so annotationEnd now points just past the
            // closing tag.
            annotationEnd += 13;
            // Once no annotation is left, the <semantics> wrapper is removed as well
            mathml = Std.substr(mathml, 0, annotationStart)
                    + Std.substr(mathml, annotationEnd);
            // Shifts end back by the removed length so it still indexes "</semantics>" in the
            // shortened string.
            end -= annotationEnd - annotationStart;
            // Any other annotation left inside the block keeps the wrapper.
            int nextAnnotation = mathml.indexOf("<annotation", start);
            if (nextAnnotation == -1 || nextAnnotation > end) {
                // 11 and 12 are the lengths of "<semantics>" and "</semantics>"; for
                // "<semantics><mi>x</mi><annotation
                // encoding="application/json">[]</annotation></semantics>" the result is
                // "<mi>x</mi>".
                mathml = Std.substr(mathml, 0, start)
                        + Std.substr(mathml, start + 11, end - (start + 11))
                        + Std.substr(mathml, end + 12);
                // Leaves end at the character that followed the removed closing tag, where the
                // next search resumes.
                end -= 11;
            }
        }
        return mathml;
    }

    /**
     * Writes every newline the editor may give, an mspace with linebreak="newline" in any
     * quoting or as an empty open/close pair, as <mspace linebreak="newline"/>.
     */
    public static String convertEditor2Newlines(String mathml) {
        // linebreak must be the only attribute; whitespace around '=' and between an empty open
        // and close pair is allowed.
        return mathml.replaceAll("<mspace\\s+linebreak\\s*=\\s*[\"']newline[\"']\\s*(/>|>\\s*</mspace>)",
                "<mspace linebreak=\"newline\"/>");
    }

    /**
     * Splits xml whose root element is tag into {opening tag with its attributes, content,
     * closing tag}. When xml is not a single tag element, the parts are {"<tag>", xml, "</tag>"}.
     */
    public static String[] splitRootTag(String xml, String tag) {
        int[] pos = rootTagPositions(xml, tag);
        if (pos == null) {
            return new String[] { "<" + tag + ">", xml, "</" + tag + ">" };
        }
        // For " <math a="1"><mi>x</mi></math>\n" and "math" this gives {"<math a="1">",
        // "<mi>x</mi>", "</math>"}, with the outer whitespace dropped.
        return new String[] { xml.substring(pos[0], pos[1]), xml.substring(pos[1], pos[2]), xml.substring(pos[2], pos[3]) };
    }

    /**
     * The content of xml when it is a single tag element, otherwise xml unchanged.
     */
    public static String stripRootTag(String xml, String tag) {
        int[] pos = rootTagPositions(xml, tag);
        return pos == null ? xml : xml.substring(pos[1], pos[2]);
    }

    /**
     * Start of the opening tag, end of the opening tag, start of the closing tag and end of the
     * closing tag when xml (surrounding whitespace aside) is one tag element; null otherwise.
     */
    private static int[] rootTagPositions(String xml, String tag) {
        String open = "<" + tag;
        String close = "</" + tag + ">";
        int start = 0;
        while (start < xml.length() && Character.isWhitespace(xml.charAt(start))) start++;
        int end = xml.length();
        while (end > start && Character.isWhitespace(xml.charAt(end - 1))) end--;
        // The name check rejects a longer tag that only starts with the same letters, such as
        // <mathx> when tag is math.
        if (!xml.startsWith(open, start) || !isTagNameEnd(xml, start + open.length())) {
            return null;
        }
        int openEnd = xml.indexOf('>', start);
        if (openEnd == -1) {
            return null;
        }
        // A self-closing root is accepted only when nothing but whitespace follows it, so
        // "<math/><math/>" gives null.
        if (xml.charAt(openEnd - 1) == '/') {
            // <tag/>: empty content and no closing tag.
            return openEnd + 1 == end ? new int[] { start, openEnd + 1, openEnd + 1, end } : null;
        }
        // Finds the closing tag that matches the opening one, counting nested tag elements.
        int depth = 1;
        int p = openEnd + 1;
        while (depth > 0) {
            int nextOpen = xml.indexOf(open, p);
            // Skips occurrences where open is the prefix of a longer tag name.
            while (nextOpen != -1 && !isTagNameEnd(xml, nextOpen + open.length())) {
                nextOpen = xml.indexOf(open, nextOpen + 1);
            }
            int nextClose = xml.indexOf(close, p);
            if (nextClose == -1) {
                return null;
            }
            if (nextOpen != -1 && nextOpen < nextClose) {
                int e = xml.indexOf('>', nextOpen);
                if (e == -1) {
                    return null;
                }
                // A self-closing nested tag does not raise the depth; for
                // "<mrow><mrow/><mrow>a</mrow></mrow>" depth goes 1, 1, 2, 1, 0.
                if (xml.charAt(e - 1) != '/') depth++;
                p = e + 1;
            } else {
                depth--;
                if (depth == 0) {
                    // The matching close must end exactly at the trimmed end, so
                    // "<mi>a</mi><mi>b</mi>" gives null.
                    return nextClose + close.length() == end ? new int[] { start, openEnd + 1, nextClose, end } : null;
                }
                p = nextClose + close.length();
            }
        }
        return null;
    }

    private static boolean isTagNameEnd(String xml, int pos) {
        // A name running into the end of the string has no terminator, so "<math" alone gives
        // null.
        if (pos >= xml.length()) return false;
        char c = xml.charAt(pos);
        return c == '>' || c == '/' || Character.isWhitespace(c);
    }

    private static int strokesAnnotationStart(String mathml, int start, int end) {
        for (int i = 0; i < strokesAnnotationEncondings.length; i++) {
            // Returns the first hit in encoding order that lies before end, not necessarily the
            // earliest annotation in the block.
            int annotationIndex = mathml.indexOf("<annotation encoding=\"" + strokesAnnotationEncondings[i] + "\">", start);
            if (annotationIndex != -1 && annotationIndex < end) {
                return annotationIndex;
            }
        }
        return -1;
    }
}
