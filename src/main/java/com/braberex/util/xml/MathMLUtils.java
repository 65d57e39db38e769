package com.braberex.util.xml;

import com.braberex.std.Array;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.Xml;

public class MathMLUtils {

    private final static String contentTagsString =
        "ci@cn@apply@integers@reals@rationals@naturalnumbers@complexes" +
        "@primes@exponentiale@imaginaryi@notanumber@true@false@emptyset@pi" +
        "@eulergamma@infinity";
    private static Array<String> contentTags = null;

    private final static String presentationTagsString =
        "mrow@mn@mi@mo@mfrac@mfenced@mroot@maction@mphantom@msqrt" +
        "@mstyle@msub@msup@msubsup@munder@mover@munderover@menclose" +
        "@mspace@mtext@ms";
    private static Array<String> presentationTags = null;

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

    /**
     * A math element with two or more child elements counts as presentation. Content checks then
     * return false and presentation checks true without scanning tags.
     */
    private static boolean isMathMLType(String mathml, boolean content, Array<String> tags){
        Xml node = WXmlUtils.parseXML(mathml);
        if (node.nodeType == Xml.Document){
            node = node.firstElement();
        }
        // If more than one expression in <math>...</math> tags, presentation
        if (node.nodeName.equals("math")){
            Iterator<Xml> elements = node.elements();
            if (elements.hasNext() && elements.next() != null && elements.hasNext()){
                return !content;
            }
        }
        return isMathMLTypeImpl(node, tags);
    }

    /**
     * Depth-first search for any tag in the list. Annotation subtrees are skipped entirely, so
     * markup inside them never counts. The parameter holds either tag list.
     */
    private static boolean isMathMLTypeImpl(Xml node, Array<String> contentTags){
        if (node.nodeType == Xml.Element){
            if (node.nodeName.equals("annotation-xml")
                || node.nodeName.equals("annotation")
            ){
                return false;
            }
            Iterator<String> i = contentTags.iterator();
            while (i.hasNext()){
                if (node.nodeName.equals(i.next())){
                    return true;
                }
            }
        }
        Iterator<Xml> j = node.elements();
        while (j.hasNext()){
            if (isMathMLTypeImpl(j.next(), contentTags)){
                return true;
            }
        }
        return false;
    }

    public static boolean isContentMathMLTag(String tag){
        return contentTagsString.indexOf(tag) != -1;
    }

    // Removes the strokes annotations from the MathML
    public static String removeStrokesAnnotation(String mathml) {
        int start, end = 0;
        while ((start = mathml.indexOf("<semantics>", end)) != -1 ) {
            end = mathml.indexOf("</semantics>", start);
            if (end == -1) {
                throw new Error("Error parsing semantics tag in MathML.");
            }
            int annotationStart = strokesAnnotationStart(mathml, start, end);
            // Blocks without a stroke annotation stay as they are. The search resumes after their
            // closing tag.
            if (annotationStart == -1) {
                continue;
            }
            int annotationEnd = mathml.indexOf("</annotation>", annotationStart);
            if (annotationEnd == -1 || annotationEnd >= end) {
                throw new Error("Error parsing annotation tag in MathML.");
            }
            // 13 is the length of "</annotation>".
            annotationEnd += 13;
            // Once no annotation is left, the <semantics> wrapper is removed as well
            mathml = Std.substr(mathml, 0, annotationStart)
                    + Std.substr(mathml, annotationEnd);
            // Shifts end left by the removed length so it still points at "</semantics>".
            end -= annotationEnd - annotationStart;
            int nextAnnotation = mathml.indexOf("<annotation", start);
            if (nextAnnotation == -1 || nextAnnotation > end) {
                // 11 and 12 are the lengths of "<semantics>" and "</semantics>".
                mathml = Std.substr(mathml, 0, start)
                        + Std.substr(mathml, start + 11, end - (start + 11))
                        + Std.substr(mathml, end + 12);
                // end now points just past the unwrapped content, where the next search starts.
                end -= 11;
            }
        }
        return mathml;
    }

    private static int strokesAnnotationStart(String mathml, int start, int end) {
        for (int i = 0; i < strokesAnnotationEncondings.length; i++) {
            // Matches only the exact opening tag, with encoding as its sole attribute in double
            // quotes.
            int annotationIndex = mathml.indexOf("<annotation encoding=\"" + strokesAnnotationEncondings[i] + "\">", start);
            if (annotationIndex != -1 && annotationIndex < end) {
                return annotationIndex;
            }
        }
        return -1;
    }
}
