/*
 * Records drawing calls as SVG elements appended to a root svg element and hands all text
 * measuring and font lookup to a wrapped ClientGraphicsContext. The wrapped context is pinned at
 * font size 1000, so metrics are rescaled here by the current total font size. Coordinates are
 * offset by the running translation in x and y, which beginTranslate and endTranslate adjust in
 * balanced pairs. drawText records which custom fonts and characters are used. getSVG must be
 * called after drawing: it sets the size and adds the watermark, background, font-face rules
 * (subsetting fonts when embedding) and a MathML comment. setMathML resets the per-formula Thai
 * flag, so it belongs before drawing starts.
 */
package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Md5;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.Xml;
import com.braberex.system.Base64;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;
import com.braberex.util.css.CSSUtils;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.xml.WCharacterBase;
import com.braberex.util.xml.WXmlUtils;

/**
 * Generates SVG images from MathML formulas.
 */

public class SVGClientGraphicsContext implements ClientGraphicsContext {

    private static final boolean ENABLE_THAI_METRICS_HACK= true;

    /**
     * Bound to the wrs prefix on the root element; getSVG writes the formula baseline in a
     * wrs:baseline attribute.
     */
    private static final String WRS_NAMESPACE_URI= "http://www.braberex.com/xml/mathml-extension";

    private Xml svg; // Root element of the SVG data
    private Hash<String> customFonts; // Keys: custom font names; Values: SVG font definitions
    /**
     * useFont fills this only for names that already have an entry in customFonts, and getSVG
     * emits rules only for these keys, so registered but unused fonts add no CSS.
     */
    private Hash<String> usedCustomFonts; // Keys: custom font names

    /**
     * When true, setAlternativeFont also stores a comma-separated family list in outputFont; the
     * constructor sets it false before its only setAlternativeFont call.
     */
    private boolean listOuputFonts;	
    /**
     * When true, addCustomFont stores empty rules and getSVG replaces them with base64 data subset
     * to the characters drawn.
     */
    private boolean embedFonts;
    /**
     * CSS color string, or null for no background rectangle.
     */
    private String backgroundColor;
    private boolean includeStyle;

    /**
     * Running translation added to every drawn coordinate; it starts at 0.5, and rectangles, arcs
     * and text subtract that half pixel again, so only lines and polylines keep it.
     */
    private double x, y;

    private String currentFontFamily;
    private double currentP;
    private double currentZoom;
    private int currentFontSize;
    private boolean currentBold;
    private boolean currentItalic;
    private int currentColor;

    private int strokeWidth;
    /**
     * currentFontSize * currentZoom * currentP / 100, truncated; used both as the SVG font-size
     * and as the scale for metrics.
     */
    private int currentTotalFontSize;

    private ClientGraphicsContext graphics;

    /**
     * Size the wrapped context measures at; getMetrics divides by it, so a width of 500 at total
     * size 16 becomes round(500 * 16 / 1000) = 8.
     */
    private static final int BASE_FONT_SIZE=1000;
    /**
     * Requested family to the first installed candidate, filled by setAlternativeFont and read by
     * getActualFont.
     */
    private Hash<String> fontMap;
    /**
     * Family to the CSS font-family list written on text elements; when a family has no entry,
     * getFontFamilyFallback supplies the value.
     */
    private Hash<String> outputFont;
    
    /**
     * For each actual font, the distinct code points drawn with it, in first-use order; used for
     * subsetting and for naming subset fonts.
     */
    private Hash<ArrayInt> characterCodes;

    /**
     * -1 disables the watermark; any other value is painted with its alpha forced to opaque.
     */
    private int watermarkColor;

    private String mathml;

    /**
     * Set by drawText when any Thai code point is drawn; getSVG then widens the image by 8 px and
     * shifts the viewBox.
     */
    private boolean foundThaiText;

    /**
     * Fonts are loaded from <code>basePath</code> + "fonts/", or from "resources/fonts/" when <code>basePath</code> is null.
     */

    public SVGClientGraphicsContext(ClientGraphicsContext graphics, Xml doc, String basePath, boolean embedFonts, String backgroundColor, int watermarkColor) {
        // Attributes will be set lazily in getSVG()
        this.graphics= graphics;

        // basePath is used as a prefix with no separator added, so it needs its own trailing
        // separator.
        String basePath2= ((basePath == null) ? "resources/fonts/" : basePath + "fonts/");

        // The wrapped context stays at size 1000, zoom 1 and proportion 100, because setStyle
        // later passes it only bold, italic and family, so every metric it returns is for size
        // 1000.
        BoxStyle style= new BoxStyle();
        style.setFontSize(BASE_FONT_SIZE);
        style.setZoom(1.0);
        style.setP(100);
        graphics.setStyle(style, style); // Fixes font size all the same
        includeStyle= true;
        strokeWidth= 1;

        // Defaults give a total font size of 16 * 1.0 * 100 / 100 = 16 until setStyle changes it.
        x= 0.5; y= 0.5;
        currentP= 100;
        currentZoom= 1.0;
        currentFontSize= 16;
        currentTotalFontSize= 16;
        currentBold= false;
        currentItalic= false;
        currentColor= 0x000000;

        customFonts= new Hash<String>();
        usedCustomFonts= new Hash<String>();
        fontMap= new Hash<String>();
        outputFont= new Hash<String>();

        // Must be assigned before the addCustomFont calls below, which read it to decide between a
        // path rule and an empty placeholder.
        this.embedFonts = embedFonts;
        this.backgroundColor = backgroundColor;
        this.watermarkColor = watermarkColor;
        this.foundThaiText = false;

        // Each call registers a rule under the font name; with embedFonts these are empty
        // placeholders that getSVG overwrites for the fonts actually used.
        addCustomFont("a", basePath2 + "a.ttf", false, false);
        addCustomFont("horizontal", basePath2 + "horizontal.ttf", false, false);
        addCustomFont("math1_rtl", basePath2 + "math1_rtl.ttf", false, false);
        addCustomFont("script", basePath2 + "script.ttf", false, false);
        addCustomFont("fraktur", basePath2 + "fraktur.ttf", false, false);
        addCustomFont("double-struck", basePath2 + "double-struck.ttf", false, false);
        addCustomFont("math1", basePath2 + "math1.ttf", false, false);	
        addCustomFont("brack_sm", basePath2 + "brack_sm.ttf", false, false);
        addCustomFont("brackets", basePath2 + "brackets.ttf", false, false);
        addCustomFont("round_brackets1854", basePath2 + "round_brackets1854.ttf", false, false);
        addCustomFont("round_brackets2254", basePath2 + "round_brackets2254.ttf", false, false);
        addCustomFont("round_brackets2654", basePath2 + "round_brackets2654.ttf", false, false);
        addCustomFont("round_brackets3054", basePath2 + "round_brackets3054.ttf", false, false);
        addCustomFont("round_brackets3454", basePath2 + "round_brackets3454.ttf", false, false);
        addCustomFont("stix", basePath2 + "stix.ttf", false, false);
        addCustomFont("stix_italic", basePath2 + "stix_italic.ttf", false, false);
        addCustomFont("moe-arabic", basePath2 + "moe-arabic.ttf", false, false);

        characterCodes = new Hash<ArrayInt>();

        listOuputFonts = false;
        // Maps the family only if the wrapped context reports the generic family as present;
        // otherwise no mapping is made and the name passes through unchanged.
        setAlternativeFont("Lucida Sans", new String[]{"sans-serif"});

        // Without a document, a new one is created and the svg element becomes its child; with a
        // document, the element is created by it but not attached here.
        if (doc == null) {
            Xml doc2= Xml.createDocument();
            svg= doc2.createElement$("svg");
            doc2.addChild(svg);
        }
        else {
            svg= doc.createElement$("svg");
        }

        WXmlUtils.setAttribute(svg, "xmlns:wrs", WRS_NAMESPACE_URI);
        WXmlUtils.setAttribute(svg, "xmlns", "http://www.w3.org/2000/svg");
    }

    /**
     * Resets the Thai flag, so the width correction in getSVG reflects only text drawn after this
     * call.
     */
    public void setMathML(String mathml){
        this.mathml= mathml;
        this.foundThaiText = false;
    }

    private void setCommentWithMathML(){
        // Inserted at index 0, and getSVG calls this last, so the comment ends up as the first
        // child ahead of defs, background and watermark.
        Xml comment = svg.createComment$("MathML: " +  this.mathml);
      	svg.insertChild(comment,0);
    }

    /**
     * The rectangle goes to index 0, ahead of every drawn element, so it is painted underneath
     * them; shift is half the negative left correction, so it lines up with the viewBox origin.
     */
    private void initBackgroundColor(int shift, int yOrigin, int width,int height) {
        if (backgroundColor!=null) {
            Xml rect = svg.createElement$("rect");
            WXmlUtils.setAttribute(rect, "x", ""+shift);
            WXmlUtils.setAttribute(rect, "y", ""+yOrigin);
            WXmlUtils.setAttribute(rect, "width", ""+width);
            WXmlUtils.setAttribute(rect, "height", ""+height); 			
            WXmlUtils.setAttribute(rect, "fill", CSSUtils.intToColor(CSSUtils.colorToInt(backgroundColor)));
            svg.insertChild(rect,0);
        }
    }

    private void updateCharacterCodes(int charCode, String font) {
        if (characterCodes.exists(font)) {
            ArrayInt codes = characterCodes.get(font);
            // Pushes only absent codes, keeping each list free of duplicates; a font's first code
            // creates its list.
            if (!codes.contains(charCode))
                codes.push(charCode);
        } else {
            ArrayInt codes = new ArrayInt();
            codes.push(charCode);
            characterCodes.set(font,codes);
        }
    }

    /**
     * Traces each font's code list; the sort is done in place, so it also changes the order
     * updateFontName later hashes.
     */
    private void printCharacterCodeFont(){

        Iterator<String> iterator= characterCodes.keys();
        while (iterator.hasNext())
        {	
            String key= iterator.next();
            ArrayInt codes = characterCodes.get(key);
            codes.sort(null);
            for (int i=0;i<codes.length();i++)
                Std.trace(codes.$(i) + " ");
            Std.trace("");
        }
    }

	/**
	 * Each family maps to its first candidate the wrapped context reports; the family itself is
	 * listed first, so an installed family maps to itself, and if no candidate exists any previous
	 * mapping stays.
	 */
	public void disallowLogicFonts() {
		// Fall back to free fonts when the commercial ones are missing
		setAlternativeFont("Arial", new String[]{"Arial", "FreeSans"});
		setAlternativeFont("Times New Roman", new String[]{"Times New Roman", "FreeSerif"});
		setAlternativeFont("Courier New", new String[]{"Courier New", "FreeMono"});
	}

    /**
     * Callers must pair this with endTranslate using the same dx and dy, or later elements keep
     * the offset.
     */
    public void beginTranslate(int dx, int dy, int availableWidth, int availableHeight) {
        x+= dx; y+= dy;
    }

    public void endTranslate(int dx, int dy, int availableWidth, int availableHeight) {
        x-= dx; y-= dy;
    }

    /**
     * Dashed lines use segments and gaps of twice the stroke width, so width 1 gives "2,2", dotted
     * gives "1,1"; any other lineType value draws a solid line.
     */
    private void drawLineWithType(int x1, int y1, int x2, int y2, String lineType) {
        Xml line= svg.createElement$("line");
        WXmlUtils.setAttribute(line, "x1", ""+floatToString(x+x1));
        WXmlUtils.setAttribute(line, "x2", ""+floatToString(x+x2));
        WXmlUtils.setAttribute(line, "y1", ""+floatToString(y+y1));
        WXmlUtils.setAttribute(line, "y2", ""+floatToString(y+y2));
        WXmlUtils.setAttribute(line, "stroke", getHTMLColor());
        WXmlUtils.setAttribute(line, "stroke-width", strokeWidth+"");
        WXmlUtils.setAttribute(line, "stroke-linecap", "square");
        if(lineType.equals("dashed")){
            WXmlUtils.setAttribute(line, "stroke-dasharray", (getLineWidth()*2)+","+(getLineWidth()*2));
        }
        else if(lineType.equals("dotted")){
            WXmlUtils.setAttribute(line, "stroke-dasharray", (getLineWidth())+","+(getLineWidth()));
        }
        svg.addChild(line);
    }

    /**
     * Points are written relative to the origin and placed by the transform; both arrays must hold
     * at least n entries.
     */
    public void drawPolyline(int xOrigin, int yOrigin, int[] xPoints, int[] yPoints, int n) {
        Xml polyline= svg.createElement$("polyline");
        WXmlUtils.setAttribute(polyline, "fill", "none");
        WXmlUtils.setAttribute(polyline, "stroke", getHTMLColor());
        WXmlUtils.setAttribute(polyline, "stroke-width", strokeWidth+"");
        WXmlUtils.setAttribute(polyline, "stroke-linecap", "square");
        if (x!=0 || y!=0) {
            WXmlUtils.setAttribute(polyline, "transform", "translate(" + floatToString(x+xOrigin) + "," + floatToString(y+yOrigin) + ")");
        }

        StringBuf points= new StringBuf();
        for (int i= 0; i<n; i++) {
            if (i>0) {
                points.add(" ");
            }
            points.add(""+xPoints[i]);
            points.add(",");
            points.add(""+yPoints[i]);
        }
        WXmlUtils.setAttribute(polyline, "points", points.toString());

        svg.addChild(polyline);
    }

    /**
     * Centre and radii are local to the w by h box, and the radii shrink by the stroke width so
     * the stroke stays inside it; for example w = 10 with stroke 1 gives rx = 4.5.
     */
    public void drawArc(int x0, int y0, int w, int h, int start, int extent) {
        double cx= (w/2.0);
        double cy= (h/2.0);
        double rx= ((w-strokeWidth)/2.0);
        double ry= ((h-strokeWidth)/2.0);

        Xml el= null;
        // A full 360 degree extent becomes an ellipse, because a single arc path with equal start
        // and end points draws nothing.
        if (extent==360) {
            el= svg.createElement$("ellipse");
            WXmlUtils.setAttribute(el, "cx", ""+floatToString(cx));
            WXmlUtils.setAttribute(el, "cy", ""+floatToString(cy));
            WXmlUtils.setAttribute(el, "rx", ""+floatToString(rx));
            WXmlUtils.setAttribute(el, "ry", ""+floatToString(ry));
            WXmlUtils.setAttribute(el, "style", "fill:none;stroke:" + getHTMLColor() + ";stroke-width:" + strokeWidth);
            // Subtracting 0.5 cancels the initial half-pixel translation, so the box starts on
            // whole pixels.
            WXmlUtils.setAttribute(el, "transform", "translate(" + floatToString(x+x0-0.5) + " " + floatToString(y+y0-0.5) + ")");
        }
        else {
            // Angles are degrees counterclockwise, hence minus sine in SVG's downward y axis:
            // start 0, extent 90, w = h = 10, stroke 1 gives a start of (9.5, 5) and an end of (5,
            // 0.5).
            double x1= cx + Math.cos(start*Math.PI/180) * rx;
            double y1= cy - Math.sin(start*Math.PI/180) * ry;
            double x2= cx + Math.cos((start+extent)*Math.PI/180) * rx;
            double y2= cy - Math.sin((start+extent)*Math.PI/180) * ry;
            // The sweep flag after this is fixed at 0, which in SVG draws the arc in the
            // counterclockwise direction on screen, matching the angle math above.
            int la= (extent > 180) ? 1 : 0; // large-arc-flag

            el= svg.createElement$("path");
            StringBuf d= new StringBuf();
            d.add("M" + floatToString(x1) + "," + floatToString(y1) + " ");
            d.add("A" + floatToString(rx) + "," + floatToString(ry) + " ");
            d.add("0 ");
            d.add(la + ",");
            d.add("0 ");
            d.add(floatToString(x2) + "," + floatToString(y2));

            WXmlUtils.setAttribute(el, "d", d.toString());
            WXmlUtils.setAttribute(el, "fill", "none");
            WXmlUtils.setAttribute(el, "stroke", getHTMLColor());
            WXmlUtils.setAttribute(el, "stroke-width", strokeWidth+"");
            WXmlUtils.setAttribute(el, "transform", "translate(" + floatToString(x+x0-0.5) + " " + floatToString(y+y0-0.5) + ")");
        }

        svg.addChild(el);
    }

    public int getLineWidth() {
        return strokeWidth;
    }

    public void fillRect(int x0, int y0, int width, int height) {
        Xml rect= svg.createElement$("rect");
        // The half-pixel offset is removed so fills cover whole pixels; width and height are
        // written unchanged.
        WXmlUtils.setAttribute(rect, "x", ""+floatToString(x+x0-0.5));
        WXmlUtils.setAttribute(rect, "y", ""+floatToString(y+y0-0.5));
        WXmlUtils.setAttribute(rect, "width", ""+width);
        WXmlUtils.setAttribute(rect, "height", ""+height);
        WXmlUtils.setAttribute(rect, "fill", getHTMLColor());
        svg.addChild(rect);
    }

    public void drawText(int availableWidth, String f, String text, int xAlign, int yAlign, int actualBaseline) {
		
        String originalFontFamily = f;
        int textLength = Utf8.getLength(text);

        // A single invisible character produces no element and no font usage; longer strings are
        // always drawn.
        if (textLength == 1 && !UtilsClientGraphicsContext.isVisibleCharacter(Utf8.charCodeAt(text, 0))) {
            return;
        }

        // Italic stix text switches to the dedicated italic font, so no synthetic font-style is
        // added for it below.
        if(f.equals("stix") && currentItalic) {
            f = "stix_italic";
            originalFontFamily = f;
        }

        int[] metrics= getMetrics(f, text); // in pixels
        String actualFont = getActualFont(f);

        // When embedding, each visible character is recorded for subsetting, and the font is
        // marked as used only if at least one visible character is present.
        if (embedFonts) {
            for (int i = 0; i < textLength; i++) {
                String cu = Utf8.sub(text, i, 1);
                int charCode = Utf8.charCodeAt(cu, 0);
                if (UtilsClientGraphicsContext.isVisibleCharacter(charCode)) {
                    updateCharacterCodes(charCode, actualFont);
                    useFont(actualFont);
                }
            }
        } else {
            useFont(actualFont);
        }

        Xml textSVG= svg.createElement$("text");

        // Bracket fonts anchor at the left edge; all other text is centred, at xAlign plus half
        // the measured width, with integer division of metrics[0].
        if (actualFont.equals("brackets") || actualFont.equals("brack_sm")){
            WXmlUtils.setAttribute(textSVG, "text-anchor", "start");
            WXmlUtils.setAttribute(textSVG, "x", floatToString(x+xAlign));
        } else {
            WXmlUtils.setAttribute(textSVG, "text-anchor", "middle");
            WXmlUtils.setAttribute(textSVG, "x", floatToString(x+xAlign+metrics[0]/2));
        }
		
        String actualOutputFont = getOutputFont(actualFont);

        // The baseline is lowered by actualBaseline and the initial half pixel is removed.
        WXmlUtils.setAttribute(textSVG, "y", floatToString(y+yAlign+actualBaseline-0.5));

        if(actualOutputFont != null) {
            WXmlUtils.setAttribute(textSVG, "font-family", actualOutputFont);
        } else {
            WXmlUtils.setAttribute(textSVG, "font-family", getFontFamilyFallback(originalFontFamily));
        }

        WXmlUtils.setAttribute(textSVG, "font-size", currentTotalFontSize+"");
        if (currentBold) {
            WXmlUtils.setAttribute(textSVG, "font-weight", "bold");
        }
        if (currentItalic && !actualFont.equals("stix_italic")){
            WXmlUtils.setAttribute(textSVG, "font-style", "italic");
        }
        // Color 0 is left out, since SVG text fills black by default.
        if (currentColor!=0) {
            WXmlUtils.setAttribute(textSVG, "fill", getHTMLColor());
        }
        textSVG.addChild(WXmlUtils.createPCData(textSVG, text));

        svg.addChild(textSVG);

        // The scan runs only until the first Thai character in the formula; later calls skip it
        // once the flag is set.
        if(!this.foundThaiText){
            Iterator<Integer> ti = Utf8.getIterator(text);
            while (ti.hasNext()) {
                if (WCharacterBase.isThai(ti.next())) {
                    this.foundThaiText = true;
                    break;
                }
            }
        }
    }

    public String[] getFonts() {
        return graphics.getFonts();
    }

    public boolean fontExists(String f) {
        // A family counts as present if a metric-compatible substitute is known, even when the
        // wrapped context lacks it.
        return (UtilsClientGraphicsContext.isFontMetricCompatible(f) ||graphics.fontExists(this.getActualFont(f)));
    }

    public String getMetricCompatibleFont (String f){
        if (graphics.fontExists(f)) return f;
        else return UtilsClientGraphicsContext.getComcompatibleMetricsSystemFont(f);
    }

    /**
     * Measures with an installed or substitute family, then scales the first three entries by
     * currentTotalFontSize / 1000 with rounding, overwriting the array the wrapped context
     * returned; 600 at size 20 becomes 12.
     */
    public int[] getMetrics(String f, String text) {
        f = getMetricCompatibleFont(f);
        int[] metrics = graphics.getMetrics(getActualFont(f), text);

        double totalFontSize = (double) currentTotalFontSize / (double) BASE_FONT_SIZE;
        metrics[0] = (int) Math.round(metrics[0] * totalFontSize);
        metrics[1] = (int) Math.round(metrics[1] * totalFontSize);
        metrics[2] = (int) Math.round(metrics[2] * totalFontSize);

        return (metrics);
    }

    public boolean canDisplay(String f, int codePoint) {
        return graphics.canDisplay(this.getActualFont(f), codePoint);
    }

    /**
     * Only values whose flag is set in changedStyle are updated, but the total size is recomputed
     * on every call: 16 * 1.5 * 75 / 100 gives 18.
     */
    public void setStyle(BoxStyleInterface computedStyle,BoxStyleInterface changedStyle) {
        //currentP
        if (changedStyle.isFlagMask(BoxStyle.PROPORTIONAL_SIZE_FLAG)) {
            currentP= changedStyle.getP();
        }

        //currentFontSize
        if (changedStyle.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG)) {
            currentFontSize= changedStyle.getFontSize();
        }

        //currentZoom
        if (changedStyle.isFlagMask(BoxStyle.ZOOM_FLAG)) {
            currentZoom= changedStyle.getZoom();
        }

        //currentColor
        if (changedStyle.isFlagMask(BoxStyle.COLOR_FLAG)) {
            currentColor= changedStyle.getColor();
        }

        //currentTotalFontSize
        currentTotalFontSize= (int)(currentFontSize * currentZoom * currentP / 100.0);

        // Stroke width follows zoom and is never below 1: a line width of 1 at zoom 0.5 gives 0,
        // which becomes 1.
        if (changedStyle.isFlagMask(BoxStyle.LINE_WIDTH_FLAG) || changedStyle.isFlagMask(BoxStyle.ZOOM_FLAG)) {
            strokeWidth= (int)Math.max(computedStyle.getLineWidth() * currentZoom, 1);
        }

        // A fresh style carries only bold, italic and family to the wrapped context, leaving its
        // size at the base set in the constructor.
        BoxStyle style= new BoxStyle();

        // *** BOLD, ITALIC AND FONT FAMILY ***

        // bold
        currentBold= computedStyle.isFlag(BoxStyle.BOLD_FLAG);
        style.setFlag(BoxStyle.BOLD_FLAG, currentBold);

        // italic
        currentItalic= computedStyle.isFlag(BoxStyle.ITALIC_FLAG);
        style.setFlag(BoxStyle.ITALIC_FLAG, currentItalic);

        // font family
        if (changedStyle.isFlagMask(BoxStyle.FONT_FAMILY_FLAG)) {
            currentFontFamily = getActualFont(changedStyle.getFontFamily());
            style.setFontFamily(currentFontFamily);
        }

        graphics.setStyle(style, style);
    }

    /**
     * With the square linecap, each end gains half the stroke: x = 3, w = 10, stroke 1 spans 3.5
     * to 12.5 plus caps, so 3 to 13, exactly 10 pixels.
     */
    public void drawHorizontalLine(int space, int x, int y, int w) {
        drawLine(x, y, x+w + carry(w), y);
    }

    public void drawVerticalLine(int space, int x, int y, int h) {
        drawLine(x, y, x, y+h + carry(h));
    }

    public void drawLine(int x0, int y0, int x1, int y1) {
        drawLineWithType(x0, y0, x1, y1, "solid");
    }

    public void drawHorizontalLineWithType(int space, int x, int y, int w, String lineType) {
        drawLineWithType(x, y, x+w + carry(w), y, lineType);
    }

    public void drawVerticalLineWithType(int space, int x, int y, int h, String lineType) {
        drawLineWithType(x, y, x, y+h + carry(h), lineType);
    }

    /**
     * Positive lengths lose one pixel to cancel the linecap overhang; zero and negative lengths
     * gain one, so a zero-length line still reaches one pixel.
     */
    private int carry(int l) {
        return (l>0) ? -1 : 1;
    }

    private String getHTMLColor() {
        return UtilsClientGraphicsContext.getHTMLColor(currentColor);
    }

    /**
     * Joins codes with underscores, for example [65, 66] becomes "65_66", appends its MD5 to the
     * font name and cuts the result to 31 characters. Every element whose font-family equals the
     * old name is renamed, so text and its font-face rule agree. Different character sets get
     * different names.
     */
    private String updateFontName(ArrayInt codes, String font) {
        String codesString = "";
        for (int i=0; i<codes.length(); i++) {
            codesString+=codes.$(i);
            if (i<codes.length()-1) codesString+="_";
        }

        String newFont = font+Md5.encode(codesString);
        if (newFont.length()>=31) newFont = Std.substr(newFont,0,31);

        Array<Xml> tagsToUpdate= WXmlUtils.getElementsByAttributeValue(svg.iterator(), "font-family", font);

        for (int i=0; i<tagsToUpdate.length(); ++i) {
            Xml tag = tagsToUpdate.$(i);
            WXmlUtils.setAttribute(tag, "font-family", newFont);
        }
        return newFont;
    }

    /**
     * Reads the font through resource storage bound to the wrapped context and overwrites the
     * font's rule rather than appending. With embedFonts, useFont runs only after
     * updateCharacterCodes, so a code list exists for every used font.
     */
    private void updateSubsetFontBase64(String font, String fontPath, boolean bold, boolean italic) {

        Storage storage= Storage.newResourceStorage(fontPath);
        storage.setResourceObject(graphics);

        Bytes data= Bytes.ofData(storage.readBinary());

        ArrayInt codes = characterCodes.get(font);
        String newFont=updateFontName(codes, font);
        String dataBase64;

        // This font is embedded whole; every other font is subset to the recorded code points.
        if ("moe-arabic".equals(font)) {
            dataBase64 = new Base64().encodeBytes(data).toString();
        }
        else {
            dataBase64 = TrueTypeFont.subsetFontForSVG(data, codes);
        }
        String fontDescription= ""
                + "@font-face"
                + "{"
                + "font-family:'" + newFont + "';"
                + "src:url(data:font/truetype;charset=utf-8;base64," + dataBase64 + ")" + "format('truetype');"
                + "font-weight:" + ((bold) ? "bold" : "normal") + ";"
                + "font-style:" + ((italic) ? "italic" : "normal") + ";"
                + "}";
        customFonts.set(font, fontDescription);
    }

    /**
     * Registers a font-face rule that loads the font from its path; the rule is empty when fonts are embedded.
     */
    private void addCustomFont(String fontName, String fontPath, boolean bold, boolean italic) {
        String fontDescription= "";
        if (!embedFonts) {
            fontDescription= ""
                    + "@font-face "
                    + "{"
                    +    "font-family:'" + fontName + "';"
                    +    "src:url('" + fontPath + "')" +
                    "format('truetype');"
                    +     "font-weight:" + ((bold) ? "bold" : "normal") + ";"
                    +	  "font-style:" + ((italic) ? "italic" : "normal") + ";"
                    + "}";

            // Registering the same name again concatenates the rules, so several files can share
            // one family name.
            if (customFonts.exists(fontName)) {
                fontDescription= customFonts.get(fontName) + fontDescription;
            }
        }
        // With embedFonts an empty string is still stored, so useFont sees the key and getSVG
        // later rebuilds the rule.
        customFonts.set(fontName, fontDescription);
    }

    public boolean selects(String context) {
        if (graphics.selects(context)) {
            return true;
        }
        else {
            // The wrapped context's contexts come first; otherwise only "svg" matches, the same
            // value getIdentifier returns.
            return (context.equals("svg"));
        }
    }

    /**
     * Whether to include the <code>style</code> element within <code>defs</code> (default is true).
     */

    public void includeStyles(boolean includeStyles) {
        this.includeStyle= includeStyles;
    }

    public Xml getSVG(int width, int height, int actualBaseline) {
        // Thai text adds 8 px in total: width 100 gives w = 100 + 1 + 8 = 109 and a viewBox
        // starting at -4, leaving 4 px on each side. The extra 1 covers the half-pixel offset.
        int leftCorrection = this.foundThaiText ? 8 : 0;
        int rightCorrection = this.foundThaiText ? 8 : 0;

        int w = width + 1 + rightCorrection;
        int h = height + 1;
        
        // The watermark goes to index 0 before the background does, so the background ends up
        // first and the stripes paint over it but under the formula.
        if (this.watermarkColor != -1) this.paintWaterMark(w, h);
		
        WXmlUtils.setAttribute(svg, "width", ""+w);
        WXmlUtils.setAttribute(svg, "height", ""+h);
        WXmlUtils.setAttribute(svg, "wrs:baseline", ""+actualBaseline);

        initBackgroundColor(-leftCorrection/2, 0, w, h);

        if(leftCorrection != 0 || rightCorrection != 0) {
            int actualLeftCorrection = - leftCorrection / 2;
            WXmlUtils.setAttribute(svg, "viewBox", "" + actualLeftCorrection + " 0 " + w + " " + h);
        }

        if (includeStyle) {
            // Add or extract "defs" element

            Iterator<Xml> defsIterator= svg.elements();
            // Only the first element child is checked, so defs and style from an earlier call are
            // reused and the style is emptied before refilling, avoiding a second style block.
            Xml defs= defsIterator.hasNext() ? defsIterator.next() : null;
            if (defs==null || !defs.nodeName.equals("defs")) {
                defs= svg.createElement$("defs");
                svg.insertChild(defs, 0);
            }

            // Add or extract "style" element

            Iterator<Xml> defsChildrenIterator= defs.elements();
            Xml style= defsChildrenIterator.hasNext() ? defsChildrenIterator.next() : null;
            if (style==null || !style.nodeName.equals("style")) {
                style= svg.createElement$("style");
                style.set("type", "text/css");
                defs.insertChild(style, 0);
            }

            // Clean "style" element

            while (style.firstChild() != null) {
                style.removeChild(style.firstChild());
            }

            // Add styles

            StringBuf sb= new StringBuf();

            Iterator<String> it = usedCustomFonts.keys();
            while (it.hasNext()) {
                String font = it.next();
                if (embedFonts) {
                    // Subsetting runs here because only now is every drawn character known; the
                    // file path is built from "fonts/" and the name, not from the constructor's
                    // basePath.
                    updateSubsetFontBase64(font, "fonts/" + font + ".ttf", false, false);
                }
                sb.add(customFonts.get(font));
            }

            style.addChild(WXmlUtils.createPCData(svg, sb.toString()));
        }

        setCommentWithMathML();

        return svg;
    }

    /**
     * Whether to include the <code>style</code> element within <code>defs</code> (default is true).
     */

    public void setIncludeStyle(boolean b) {
        includeStyle = b;
    }

    /**
     * Names without a registered rule, such as system fonts, are ignored.
     */
    private void useFont(String f) {
        if (customFonts.exists(f)) {
            if (!usedCustomFonts.exists(f)) {
                usedCustomFonts.set(f, "true");
            }
        }
    }

    /**
     * Null means the current family; the mapping is applied once, without following chains.
     */
    private String getActualFont(String f) {
        if (f == null) {
            f = currentFontFamily;
        }
        if (fontMap.exists(f)) {
            f = fontMap.get(f);
        }
        return (f);
    }

    private String getOutputFont(String f) {
        return outputFont.exists(f) ? outputFont.get(f) : getFontFamilyFallback(f);
    }


    /**
     * Joins aFont with every other candidate: ("A", ["B", "A", "C"]) gives "A,B,C".
     */
    private void setOutputFont (String aFont, String [] fallbacks){

        String s = aFont;
        for (int i=0;i<fallbacks.length;i++) {
            if (!fallbacks[i].equals(aFont)){
                if (i!=fallbacks.length) s+=",";
                s+=fallbacks[i];
            }
        }
        outputFont.set(aFont,s);
    }

    /**
     * The first candidate the wrapped context reports wins; if none exists, no mapping is stored.
     */
    private void setAlternativeFont (String aFont, String [] fallbacks ){
        for (int i=0; i<fallbacks.length; i++) {
            String f= fallbacks[i];
            if (graphics.fontExists(f)) {
                fontMap.set(aFont, f);
                if (listOuputFonts) setOutputFont(f, fallbacks);
                return;
            }
        }
    }

    private String floatToString(double v) {
        return UtilsClientGraphicsContext.floatToString(v);
    }

    /**
     * Draws diagonal stripes 10 px apart. px1 and px2 hold ticks down the left and along the top
     * edges, and the offset lists continue them on the bottom and right edges. Each pass takes two
     * consecutive diagonals and fills the band between them, so filled bands alternate with empty
     * ones.
     */
    private void paintWaterMark(int w, int h) {
        int color = 0xFF000000 | this.watermarkColor;
        double divisionStep = 10;

        Array<Integer> px1 = new Array<Integer>();
        Array<Integer> px1Offset = new Array<Integer>();
        Array<Integer> px2 = new Array<Integer>();
        Array<Integer> px2Offset = new Array<Integer>();

        int length = 0;
        for (int i = 0; i <= h; i = px1.$(length - 1) + (int) divisionStep) {
            px1.push(i);
            length++;
        }
        length = 0;
        for (int i = 0; i <= w; i = px2.$(length - 1) + (int) divisionStep) {
            px2.push(i);
            length++;
        }

        length = 0;
        // Continues the left-edge ticks on the bottom edge: h = 25 leaves the last left tick at
        // 20, so the line x + y = 30 meets the bottom at x = 10 - (25 - 20) = 5.
        for (int i = (int) divisionStep - (h - px1.$(px1.length() - 1)); i <= w; i = px2Offset.$(length - 1) + (int) divisionStep) {
            px2Offset.push(i);
            length++;
        }

        length = 0;
        for (int i = (int) divisionStep - (w - px2.$(px2.length() - 1)); i <= h; i = px1Offset.$(length - 1) + (int) divisionStep) {
            px1Offset.push(i);
            length++;
        }

        int x1 = 0, x2 = 0, xExt1 = 0, xExt2 = 0, y1 = 0, y2 = 0, yExt1 = 0, yExt2 = 0, i = 0, j = 0, k = 0, l = 0;

        // Each pass consumes two entries from each side's lists, taking points from the left or
        // top edges first and from the bottom or right edges once those run out.
        while (i < px2.length() || j < px2Offset.length() || k < px1.length() || l < px1Offset.length()) {

            boolean prolongX1 = false, prolongY1 = false;

            // First point: on the left edge, or on the bottom edge once the left one is used up
            if (k < px1.length()) {
                y1 = px1.$(k);
                x1 = 0;
                prolongX1 = true;
                k++;
            }
            else {
                x1 = px2Offset.$(j);
                y1 = h;
                j++;
            }

            // Second point: on the top edge, or on the right edge once the top one is used up
            if (i < px2.length()) {
                x2 = px2.$(i);
                y2 = 0;
                prolongY1 = true;
                i++;
            }
            else {
                y2 = px1Offset.$(l);
                x2 = w;
                l++;
            }

            // Appending the far edge keeps a value available for the reads below once a list is
            // used up, so the final band closes on that edge.
            if (l >= px1Offset.length() && i >= px2.length()) {
                px1Offset.push(h);
            }
            if (j >= px2Offset.length() && k >= px1.length()) {
                px2Offset.push(w);
            }

            if (i < px2.length()) {
                xExt1 = px2.$(i);
                yExt1 = 0;
                i++;
                prolongY1 = false;
            }
            else {
                yExt1 = px1Offset.$(l);
                xExt1= w;
                l++;
                if (!prolongY1) prolongY1 = false;
            }

            if (k < px1.length()) {
                yExt2 = px1.$(k);
                xExt2= 0;
                k++;
                prolongX1 = false;
            }
            else {
                xExt2= px2Offset.$(j);
                yExt2= h;
                j++;
                if (!prolongX1) prolongX1 = false;
            }

            Xml path= svg.createElement$("path");
            StringBuf points = new StringBuf();

            points.add("M" + floatToString(x1) + "," + floatToString(y1) + " ");
            points.add(floatToString(x2) + "," + floatToString(y2) + " ");
            // When a band starts on the top edge and ends on the right edge, it passes through the
            // top-right corner, which is added to keep the band's shape; the bottom-left corner is
            // handled the same way below.
            if (prolongY1) points.add(floatToString(w) + "," + floatToString(0) + " ");
            points.add(floatToString(xExt1) + "," + floatToString(yExt1) + " ");
            points.add(floatToString(xExt2) + "," + floatToString(yExt2));
            if (prolongX1) points.add(" " + floatToString(0) + "," + floatToString(yExt2) + " ");
            points.add("z");

            WXmlUtils.setAttribute(path, "d", points.toString());
            WXmlUtils.setAttribute(path, "fill", CSSUtils.intToColor(color));

            // Stripes go to index 0 so the formula is painted over them.
            svg.insertChild(path, 0);
        }
    }

    /**
     * The first family group gets one list and Tahoma gets its own; any other name is returned
     * unchanged, so custom font names reach text elements unaltered.
     */
    private String getFontFamilyFallback(String fontFamily) {
        if (fontFamily.equals("Verdana") || fontFamily.equals("DejaVu LGC Sans") || fontFamily.equals("Geneva") || fontFamily.equals("sans-serif")) {
            return "Verdana, 'DejaVu LGC Sans', Geneva, sans-serif";
        }
        if (fontFamily.equals("Tahoma") || fontFamily.equals("DejaVu LGC Sans") || fontFamily.equals("Geneva") || fontFamily.equals("sans-serif")) {
            return "Tahoma, 'DejaVu LGC Sans', Geneva, sans-serif";
        }

        return fontFamily;
    }

    /**
     * Encodes the whole file, with no subsetting.
     */
    private String fontToBase64(String fontPath) {
        Storage storage= Storage.newResourceStorage(fontPath);
        Bytes data= Bytes.ofData(storage.readBinary());
        return new Base64().encodeBytes(data).toString();
    }

    /**
     * Like addCustomFont, but inlines the full file as base64 instead of linking its path; with
     * embedFonts it stores an empty placeholder.
     */
    private void addCustomFontBase64(String fontName, String fontPath, boolean bold, boolean italic) {
        String fontDescription= "";
        if (!embedFonts) {
            fontDescription= ""
                    + "@font-face"
                    + "{"
                    + "font-family:'" + fontName + "';"
                    + "src:url(data:font/truetype;charset=utf-8;base64," + fontToBase64(fontPath) + ")" + "format('truetype');"
                    + "font-weight:" + ((bold) ? "bold" : "normal") + ";"
                    + "font-style:" + ((italic) ? "italic" : "normal") + ";"
                    + "}";
            if (customFonts.exists(fontName)) {
                fontDescription= customFonts.get(fontName) + fontDescription;
            }
        }
        customFonts.set(fontName, fontDescription);
    }

    public String getIdentifier() {
        return "svg";
    }

}
