/*
 * Records drawing calls as Encapsulated PostScript text and assembles a complete EPS document from
 * them. Lines, polylines, arcs, rectangles and text are turned into short PostScript commands
 * appended to a body buffer, offset by a translation origin changed with beginTranslate and
 * endTranslate. Font existence and metrics are delegated to a wrapped graphics context held at a
 * 1000-unit reference size, and the results are scaled to the current size. Cached "last used"
 * font, size, italic, colour and line width values keep repeated state commands out of the body.
 * getEPS comes last, because the prolog, font dictionaries, resource comments and optional
 * embedded font subsets are built from the fonts and characters gathered while drawing.
 */
package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;
import com.braberex.util.css.CSSUtils;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.type.Arrays;
import com.braberex.util.xml.WCharacterBase;

/**
 * Not thread-confined in any visible way: every drawing call mutates shared buffers and caches, so
 * one instance serves one document.
 */
public class EPSClientGraphicsContext implements ClientGraphicsContext {
    /**
     * Family names accepted as system output fonts; drawFontName maps only these through
     * fontOutMap and sends every other non-custom family to DEFAULT_FONT.
     */
    private String[] validOutputFonts;
    /**
     * Keyed by the uppercased four-digit hex code of a character, valued by a PostScript glyph
     * name, filled from the resource glyph list.
     */
    private Hash<String> glyphEquivalence;
    /**
     * Holds embedded Type 42 font resources; it stays empty unless embedFonts is set.
     */
    private StringBuf sbEpsFonts;
    private String fontBaseURL;
    private String mathML;
    /**
     * Translation origin in drawing units, starting at half a unit and moved by beginTranslate and
     * endTranslate.
     */
    private double x;
    private double y;
    private String currentFontFamily;
    private double currentP;
    private double currentZoom;
    private int currentFontSize;
    private boolean currentBold;
    private boolean currentItalic;
    private int currentColor;
    private int strokeWidth;
    /**
     * Effective font size, currentFontSize * currentZoom * currentP / 100 truncated to int, used
     * for setfont keys and metric scaling.
     */
    private int currentTotalFontSize;
    private static final int ANGLE_NORMAL = 0;
    /**
     * Wrapped context used for metrics, font lookups and resource loading; it is set to the
     * reference style before anything else uses it.
     */
    private ClientGraphicsContext graphics;
    /**
     * Metrics from the wrapped context come at this size and are scaled by currentTotalFontSize /
     * BASE_FONT_SIZE.
     */
    private static final int BASE_FONT_SIZE = 1000;
    private Hash<String> fontMap;
    private Hash<String> fontOutMap;
    /**
     * PostScript names of system fonts, each added once in order of first use; they drive findfont
     * definitions and the needed-resource comments.
     */
    private Array<String> systemFontsUsed;
    private Array<String> customFontsUsed;
    /**
     * Font dictionary keys of the form "F<name>-<size>" with an optional "-italic", each turned
     * into a makefont definition in the prolog.
     */
    private Array<String> cachingFontsArray;
    private StringBuf sbEpsBody;
    private StringBuf sbEpsInit;
    /**
     * Null until the first character is drawn, so the first visible character always emits a
     * setfont.
     */
    private String lastFontUsed;
    private String lastColorUsed;
    private int lastLineWidthUsed;
    private int lastFontSizeUsed;
    private boolean lastItalicsUsed;
    private boolean ellipseLoaded;
    private boolean embedFonts;
    private String backgroundColor;
    /**
     * Per font, the distinct character codes drawn, which become the glyph set of an embedded
     * subset.
     */
    private Hash<ArrayInt> characterCodes;
    private Array<String> customFonts;
    /**
     * Snapshot of the body taken in getEPS; updateFontName rewrites it before it is returned.
     */
    private String bodyEps;
    private String initEps;
    private String newLine;
    private final String DEFAULT_FONT = "ArialMT";
    private final String SYMBOL_FONT = "SymbolMT";

    public EPSClientGraphicsContext(ClientGraphicsContext graphics, String fontBaseURL, String mathML, boolean embedFonts, String backgroundColor) {
        super();
        this.graphics = graphics;
        this.fontBaseURL = fontBaseURL;
        this.mathML = mathML;
        BoxStyle refbox = new BoxStyle();
        refbox.setFontSize(BASE_FONT_SIZE);
        refbox.setZoom(1.0);
        refbox.setP(100.0);
        // Puts the wrapped context at the 1000-unit base size, zoom 1 and 100 percent, so
        // getMetrics can scale its answers linearly.
        graphics.setStyle(refbox, refbox);
        newLine = "\r\n";
        strokeWidth = 1;
        x = 0.5;
        y = 0.5;
        currentP = 100.0;
        currentZoom = 1.0;
        currentFontSize = 16;
        currentTotalFontSize = 16;
        currentBold = false;
        currentItalic = false;
        currentColor = 0x000000;
        lastFontSizeUsed = 0;
        lastItalicsUsed = false;
        lastColorUsed = "";
        lastLineWidthUsed = -1;
        this.embedFonts = embedFonts;
        this.backgroundColor = backgroundColor;
        sbEpsBody = new StringBuf();
        sbEpsInit = new StringBuf();
        // Writes the header with "X" placeholders that updateBoundingBox fills in once the size is
        // known.
        epsInit();
        ellipseLoaded = false;
        sbEpsFonts = new StringBuf();
        glyphEquivalence = new Hash<String>();
        // Reads a resource through the wrapped context, so it must run after graphics is assigned.
        initGlyphEquivalence();
        customFonts = UtilsClientGraphicsContext.getCustomFontsArray();
        characterCodes = new Hash<ArrayInt>();
// INITIALIZING FONTS DATA
        fontMap = new Hash<String>();
        validOutputFonts = new String[]{"Arial", "Shruti", "Times New Roman", "Courier", "Tahoma", "Courier New", "Verdana", "SymbolMT"};
        fontOutMap = new Hash<String>();
        fontOutMap.set("Arial", "ArialMT");
        fontOutMap.set("Shruti", "Shruti");
        fontOutMap.set("Times New Roman", "TimesNewRomanPSMT");
        fontOutMap.set("Courier", "CourierNewPSMT");
        fontOutMap.set("Tahoma", "Tahoma");
        fontOutMap.set("Courier New", "CourierNewPSMT");
        fontOutMap.set("Verdana", "Verdana");
        fontOutMap.set("SymbolMT", "SymbolMT");
        systemFontsUsed = new Array<String>();
        customFontsUsed = new Array<String>();
        cachingFontsArray = new Array<String>();
    }

    @Override
    public void drawHorizontalLine(int res, int x, int y, int w) {
        // The end point is pulled in by carry: x=5, w=10 gives a line from 5 to 14; w=0 gives a
        // line from x to x+1.
        drawLine(x, y, x + w + carry(w), y);
    }

    @Override
    public void drawVerticalLine(int res, int x, int y, int h) {
        drawLine(x, y, x, y + h + carry(h));
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        drawLineWithType(x1, y1, x2, y2, "solid");
    }

    @Override
    public void drawHorizontalLineWithType(int res, int x, int y, int w, String type) {
        drawLineWithType(x, y, x + w + carry(w), y, type);
    }

    @Override
    public void drawVerticalLineWithType(int res, int x, int y, int h, String type) {
        drawLineWithType(x, y, x, y + h + carry(h), type);
    }

    private void drawLineWithType(int x1, int y1, int x2, int y2, String type) {
        // Line width and colour are emitted only when they differ from the last values written.
        epsSetLineWidth(strokeWidth);
        epsSetColor();
        // "dashed" selects the pattern "[2] 1"; any other type that is not "solid" gets "[1] 0".
        // The pattern is cleared after the stroke so later strokes are solid again.
        if (!type.equals("solid")) addEpsLine((type.equals("dashed") ? "[2] 1" : "[1] 0") + " setdash");
        epsMoveTo(this.x + x1, this.y + y1);
        epsLineTo(this.x + x2, this.y + y2);
        epsStroke(false);
        if (!type.equals("solid")) addEpsLine("[] 0 setdash");
    }

    @Override
    public void drawPolyline(int x, int y, int[] xPoints, int[] yPoints, int nPoints) {
        // No points emits nothing; one point emits a moveto and an empty stroke.
        if (nPoints > 0) {
            epsSetLineWidth(strokeWidth);
            epsSetColor();
            // Each point is offset by both the call's (x, y) and the translation origin.
            epsMoveTo(this.x + xPoints[0] + x, this.y + yPoints[0] + y);
            for (int i = 1; i < nPoints; i++) {
                epsLineTo(this.x + xPoints[i] + x, this.y + yPoints[i] + y);
            }
            epsStroke(false);
        }
    }

    @Override
    public void drawArc(int x, int y, int w, int h, int a, int b) {
        double w2 = w / 2.0;
        double h2 = h / 2.0;
        // Shrinking the box by the stroke width keeps the stroke inside it: w=20 with strokeWidth
        // 2 gives a radius of 9 rather than 10.
        double w3 = w - strokeWidth;
        double h3 = h - strokeWidth;
        double w4 = w3 / 2.0;
        double h4 = h3 / 2.0;
        epsSetLineWidth(strokeWidth);
        epsSetColor();
        // A full 360-degree sweep uses the ellipse procedure so width and height radii can differ.
        if (b == 360) {
            epsEllipse(floatToString(w2 + this.x + x - 0.5), floatToString(h2 + this.y + y - 0.5), floatToString(w4), floatToString(h4));
        } else {
            // a is the start angle and b the sweep, so a=30, b=90 draws from 30 to 120 degrees.
            int angle2 = b + a;
            addEpsLine("gsave");
            // The local translate and "1 -1 scale" undo the page's global flip inside
            // gsave/grestore, so the arc is drawn with y pointing up from the bottom of the box
            // and takes w4 as its radius.
            addEpsLine(floatToString(x + this.x - 0.5) + " " + floatToString((h4 * 2) + y + this.y + 0.5) + " translate");
            addEpsLine("1 -1 scale");
            addEpsLine("newpath " + floatToString(w2) + " " + floatToString(h2) + " " + floatToString(w4) + " " + a + " " + angle2 + " arc s");
            addEpsLine("grestore");
        }
    }


    @Override
    public void drawText(int res, String font, String s, int x, int y, int baseline) {
        int nLength = Utf8.getLength(s);
        String character;
        int charCode;
        // The stix italic face is chosen once, before the loop, and its font keys are never
        // slanted in the prolog.
        if (font.equals("stix") && currentItalic) {
            font = "stix_italic";
        }
        String textFont = font;
        for (int i = 0; i < nLength; i++) {
            // The font is reset for every character because a Greek character switches it to
            // SymbolMT for that character only.
            font = textFont;
            character = Utf8.sub(s, i, 1);
            charCode = Utf8.charCodeAt(character, 0);
            if (UtilsClientGraphicsContext.isVisibleCharacter(charCode)) {
                if (embedFonts) {
                    // Codes are recorded under the requested font, before any switch to the symbol
                    // font.
                    updateCharacterCodes(charCode, font);
                }
                boolean isCustomFont = customFonts.contains$(font);
                boolean switchFont = false;
                // Greek characters in non-custom fonts are drawn from SymbolMT, with the code
                // converted to that font's encoding.
                if (WCharacterBase.isGreek(charCode) && !isCustomFont) {
                    font = SYMBOL_FONT;
                    switchFont = true;
                    charCode = UtilsClientGraphicsContext.convertGreekCharacterCodeToSymbolFont(charCode);
                }
                // A setfont is emitted only when the font, effective size or italic state changed
                // since the last one.
                if (!font.equals(lastFontUsed) || lastFontSizeUsed != currentTotalFontSize || currentItalic != lastItalicsUsed) {
                    drawFontSupport(drawFontName(font), currentTotalFontSize);
                    lastFontUsed = getActualFont(font);
                    lastFontSizeUsed = currentTotalFontSize;
                }
                epsSetColor();
                drawTextSupport(charCode, character, font, this.x + x, this.y + y + baseline, switchFont);
                // Bold is simulated by drawing the character a second time 0.3 units to the right.
                if (currentBold) {
                    double diffx = this.x + x;
                    diffx += 0.3;
                    drawTextSupport(charCode, character, font, diffx, this.y + y + baseline, switchFont);
                }
            }
            // Every character, visible or not, advances x by the width from getMetrics, using the
            // symbol font when the character was switched to it.
            x += getMetrics(font, character)[0];
        }
    }

    private void drawFontSupport(String code, int size) {
        StringBuf sb = new StringBuf();
        // For example, TimesNewRomanPSMT at size 16 in italic gives the key
        // "FTimesNewRomanPSMT-16-italic".
        sb.add("F" + code + "-" + size);
        // getItalics also updates lastItalicsUsed, which drawText compares on the next character.
        if (getItalics()) {
            sb.add("-italic");
        }
        String cachingFont = sb.toString();
        if (Arrays.indexOfElement(cachingFontsArray, sb.toString()) == -1) {
            cachingFontsArray.push(cachingFont);
        }
        addEpsLine(cachingFont + " setfont");
    }

    private void drawTextSupport(int charCode, String s, String font, double x, double y, boolean greek) {
        // Custom fonts are addressed by uniXXXX glyph names, matching the names used when the font
        // is subset.
        if (Arrays.indexOfElement(customFonts, font) != -1) {
            drawGlyphshow(toUniHex(s), x, y);
        } else {
            if (greek) {
                drawShowGreekSymbol(charCode, x, y);
            } else if (charCode >= 0x0030 && charCode <= 0x007E) {
                drawShowText(StringTools.replace(s, "\\", "\\\\"), x, y);
            } else {
                // Everything else goes through glyphshow, using the glyph list name or a uniXXXX
                // fallback.
                drawGlyphshow(glyphEquivalent(s), x, y);
            }
        }
    }

    private void drawGlyphshow(String hex, double x, double y) {
        addEpsLine("/" + hex + " " + floatToString(x) + " " + floatToString(y) + " gs");
    }

    private void drawShowText(String Text, double x, double y) {
        addEpsLine("(" + Text + ") " + floatToString(x) + " " + floatToString(y) + " sh");
    }

    private void drawShowGreekSymbol(int code, double x, double y) {
        // Two hex digits in angle brackets form a one-byte PostScript hex string: code 0x61
        // becomes "<61>".
        String hexCode = StringTools.hex(code, 2);
        addEpsLine("<" + hexCode + "> " + floatToString(x) + " " + floatToString(y) + " sh");
    }

    /**
     * Returns the PostScript name used in font keys and records the font in the custom or system
     * list, e.g. "Courier" becomes "CourierNewPSMT" and an unknown family becomes "ArialMT".
     */
    private String drawFontName(String font) {
        for (int i = 0; i < customFonts.length(); i++) {
            if (font.equals(customFonts.$(i))) {
                if (!Arrays.contains(customFontsUsed, font)) {
                    customFontsUsed.push(font);
                }
                return font;
            }
        }
        for (int i = 0; i < validOutputFonts.length; i++) {
            if (font.equals(validOutputFonts[i])) {
                if (fontOutMap.exists(font)) {
                    String outFont = fontOutMap.get(font);
                    if (!systemFontsUsed.contains$(outFont)) {
                        systemFontsUsed.push(outFont);
                    }
                    return outFont;
                }
            }
        }
        if (!systemFontsUsed.contains$(DEFAULT_FONT)) {
            systemFontsUsed.push(DEFAULT_FONT);
        }
        return DEFAULT_FONT;
    }

    @Override
    public void fillRect(int x, int y, int w, int h) {
        epsMoveTo(this.x + x, this.y + y);
        epsLineTo(this.x + x, this.y + y + h);
        epsLineTo(this.x + x + w, this.y + y + h);
        epsLineTo(this.x + x + w, this.y + y);
        // The path is closed before colour is set; setting colour does not clear the current path,
        // so fill uses it.
        addEpsLine("cp");
        epsSetColor();
        addEpsLine("fill");
        addEpsLine("s");
    }

    private void initGlyphEquivalence() {
        String path = "fonts/epsglyphlist.txt";
        Storage sto = Storage.newResourceStorage(path);
        sto.setResourceObject(graphics);
        String texto = sto.read();
        Array<String> lines = Std.split(texto, "\n");
        String line;
        for (Iterator<String> it = lines.iterator(); it.hasNext(); ) {
            line = it.next();
            Array<String> temp = Std.split(line, ";");
            // Each line is "name;hex": the second field, uppercased and trimmed, is the key, and
            // the first field, trimmed, is the glyph name.
            glyphEquivalence.set(temp.$(1).toUpperCase().trim(), temp.$(0).trim());
        }
    }

    private String toUniHex(String s) {
        // Code 0x3B1 becomes "uni03B1".
        String toTransform = StringTools.hex(Utf8.charCodeAt(s, 0), 4);
        return "uni" + toTransform.toUpperCase();
    }

    private String glyphEquivalent(String s) {
        String hex = StringTools.hex(Utf8.charCodeAt(s, 0), 4);
        String equivalent;
        if (glyphEquivalence.exists(hex)) {
            equivalent = glyphEquivalence.get(hex);
        } else {
            equivalent = "uni" + hex.toUpperCase();
        }
        return equivalent;
    }

    private void epsInit() {
        sbEpsInit.add("%!PS-Adobe-3.0 EPSF-3.0");
        sbEpsInit.add(newLine);
        sbEpsInit.add("%%BoundingBox: 0 0 X X");
        sbEpsInit.add(newLine);
        sbEpsInit.add("%%Creator: BRABEREX");
        sbEpsInit.add(newLine);
        sbEpsInit.add("%%Baseline: X");
        sbEpsInit.add(newLine);
    }

    private String initVariablesAndFonts(int topY) {
        StringBuf initVar = new StringBuf();
        // The prolog defines the short procedure names the body relies on; sh and gs each start a
        // new path at the point before showing.
        initVar.add(newLine + "%%BeginProlog" + newLine);
        initVar.add("/bdef {bind def} bind def" + newLine);
        initVar.add("/m {newpath moveto} bdef" + newLine);
        initVar.add("/l {lineto} bdef" + newLine);
        initVar.add("/cp {closepath} bdef" + newLine);
        initVar.add("/s {stroke} bdef" + newLine);
        initVar.add("/sg {setgray} bdef" + newLine);
        initVar.add("/srgb {setrgbcolor} bdef" + newLine);
        initVar.add("/sh {m show} bdef" + newLine);
        initVar.add("/gs {m glyphshow} bdef" + newLine);
        initVar.add("%%EndProlog" + newLine);
        initVar.add(newLine + "% Caching Font Dictionaries" + newLine);
        String font;
        String cachingFont;
        for (int i = 0; i < systemFontsUsed.length(); i++) {
            font = systemFontsUsed.$(i);
            // Binds "/F<name>" to the font so makefont can derive the sized dictionaries below.
            initVar.add("/F" + font + " /" + font + " findfont def" + newLine);
        }
        for (int i = 0; i < customFontsUsed.length(); i++) {
            font = customFontsUsed.$(i);
            initVar.add("/F" + font + " /" + font + " findfont def" + newLine);
        }
        for (int i = 0; i < cachingFontsArray.length(); i++) {
            cachingFont = cachingFontsArray.$(i);
            Array<String> tokens = new Array<String>();
            // "FArialMT-16-italic" splits into "FArialMT", "16" and "italic"; a third token marks
            // italic.
            tokens = Std.split(cachingFont, "-");
            String font2 = tokens.$(0);
            String size = tokens.$(1);
            int italicsAngle = ANGLE_NORMAL;
            if (cachingFont.indexOf("-italic") > -1) {
                // Every italic key gets the angle computed from the effective size current when
                // getEPS runs.
                italicsAngle = UtilsClientGraphicsContext.calcItalicAngle(this.currentTotalFontSize);
            }
            String angle2 = "0";
            if (tokens.length() == 3) {
                angle2 = italicsAngle + "";
            }
            // stix fonts are not slanted
            if (cachingFont.indexOf("stix_italic") != -1) {
                angle2 = "0";
            }
            // A font name starting "double-" carries one extra hyphen, so the name spans tokens 0
            // and 1, the size is token 2, and italic adds a fourth token.
            if (font2.equals("Fdouble")) {
                size = tokens.$(2);
                font2 = font2 + "-" + tokens.$(1);
                angle2 = "0";
                if (tokens.length() == 4) {
                    angle2 = italicsAngle + "";
                }
            }
            // The negative y scale in the matrix cancels the page's global flip so glyphs stand
            // upright; the third entry shears the font for italics.
            initVar.add("/" + cachingFont + " " + font2 + " [" + size + " 0 " + angle2 + " -" + size + " 0 0] makefont def" + newLine);
        }
        initVar.add(newLine + "% Rescaling and translate" + newLine);
        // Moves the origin to the top edge and flips y so drawing coordinates grow downward, as
        // they do for the callers.
        initVar.add("0 " + topY + " translate" + newLine);
        initVar.add("1 -1 scale" + newLine);
        initVar.add(newLine + "% Including resources" + newLine);
        // Only system fonts are declared for inclusion; custom fonts are supplied in the document
        // when embedded.
        if (systemFontsUsed.length() > 0) {
            initVar.add("%%BeginSetup" + newLine);
            initVar.add("%%IncludeResource: font " + systemFontsUsed.$(0) + newLine);
            for (int i = 1; i < systemFontsUsed.length(); i++) {
                initVar.add("%%IncludeResource: font " + systemFontsUsed.$(i) + newLine);
            }
            initVar.add("%%EndSetup");
            initVar.add(newLine);
        }
        return initVar.toString();
    }


    private void epsInitEllipse() {
        // Defined inline at first use, which places it in the body before its first call; it
        // scales a unit circle and restores the matrix so the stroke width is not distorted by the
        // scaling.
        addEpsLine("/ellipse {7 dict begin" + " /endangle exch def" + " /startangle exch def" + " /yradius exch def" + " /xradius exch def" + " /yC exch def" + " /xC exch def" + " /savematrix" + " matrix currentmatrix def" + " xC yC translate" + " xradius yradius scale 0 0 1" + " startangle endangle arc" + " savematrix setmatrix end }" + " def");
        ellipseLoaded = true;
    }

    /**
     * Public, so callers can inject raw PostScript into the body in drawing order.
     */
    public void addEpsLine(String line) {
        sbEpsBody.add(line);
        sbEpsBody.add(newLine);
    }

    private void epsSetColor() {
        String newColorUsed = this.getRGBCurrentColor() + " srgb";
        // The whole command string is compared; lastColorUsed starts empty, so the first call
        // always emits a colour.
        if (!lastColorUsed.equals(newColorUsed)) {
            addEpsLine(newColorUsed);
            lastColorUsed = newColorUsed;
        }
    }

    private String getRGBCurrentColor() {
        return UtilsClientGraphicsContext.getRGBCurrentColor(currentColor);
    }

    private void epsMoveTo(double x, double y) {
        // Shifts every point by one more unit on both axes, on top of the translation origin.
        addEpsLine(floatToString(x + 1.0) + " " + floatToString(y + 1.0) + " m");
    }

    private void epsLineTo(double x, double y) {
        // Every segment re-emits projecting square line caps before the lineto.
        addEpsLine("2 setlinecap " + floatToString(x + 1.0) + " " + floatToString(y + 1.0) + " l");
    }

    private void epsStroke(boolean close) {
        if (close) {
            addEpsLine("cp s");
        } else {
            addEpsLine("s");
        }
    }

    private void epsSetLineWidth(int width) {
        // lastLineWidthUsed starts at -1, so the first call always emits a width.
        if (lastLineWidthUsed != width) {
            addEpsLine(width + " setlinewidth");
            lastLineWidthUsed = width;
        }
    }

    private void epsEllipse(String x, String y, String xRadius, String yRadius) {
        if (!ellipseLoaded) {
            epsInitEllipse();
        }
        addEpsLine("newpath " + x + " " + y + " " + xRadius + " " + yRadius + " 0 360 ellipse stroke");
    }

    /**
     * Wraps text into PostScript comment lines: a break is forced after every 62 input characters
     * and at each CR, LF or form feed, with CRLF counted as one break, so "ab\r\ncd" becomes
     * "\r\n% ab\r\n% cd".
     */
    private String constrainLineInComments(String input) {
        String result = "\r\n% ";
        int maxLength = 62;
        for (int i = 0; i < input.length(); i++) {
            if (i > 0 && i % maxLength == 0) {
                result += "\r\n% ";
            }
            char c = input.charAt(i);
            if (c == '\r' || c == '\n' || c == '\f') {
                if (!(c == '\n' && i > 0 && input.charAt(i - 1) == '\r')) {
                    result += "\r\n% ";
                }
                continue;
            }
            result += c;
        }
        return result;
    }

    private void finishEps() {
        // The trailer goes into the body buffer, so it must be written before getEPS takes the
        // body snapshot.
        addEpsLine(newLine + "showpage");
        addEpsLine(newLine + "%Created by BRABEREX");
        addEpsLine("%MathML:" + constrainLineInComments(this.mathML));
        addEpsLine("%EOF");
    }

    private void updateCharacterCodes(int code, String font) {
        if (characterCodes.exists(font)) {
            ArrayInt list = characterCodes.get(font);
            // Keeps codes distinct and in first-use order.
            if (!list.contains(code)) {
                list.push(code);
            }
        } else {
            ArrayInt list = new ArrayInt();
            list.push(code);
            characterCodes.set(font, list);
        }
    }

    private void updateSubsetFont() {

        for (Iterator<String> it = characterCodes.keys(); it.hasNext(); ) {
            String key = it.next();

            // Only custom fonts are subset; codes recorded for system fonts are ignored here.
            if (Arrays.indexOfElement(customFonts, key) != -1) {

                // The font is read as a binary resource named after the font, through the wrapped
                // context.
                String path = "fonts/" + key + ".ttf";
                ArrayInt value = characterCodes.get(key);
                Storage sto = Storage.newResourceStorage(path);
                sto.setResourceObject(graphics);

                Bytes barray = Bytes.ofData(sto.readBinary());

                key = updateFontName(value, key);
                // Converts the TrueType data to a Type 42 font holding only the recorded codes,
                // under the possibly shortened name.
                String subsetFontOut = TrueTypeFont.subsetFontToType42(barray, value, key);
                sbEpsFonts.add(newLine + "%%BeginResource: font " + key + newLine);
                sbEpsFonts.add(subsetFontOut);
                sbEpsFonts.add("%%EndResource" + newLine);

            }


        }
    }

    private String updateFontName(ArrayInt characterCodes, String key) {
        String codeSequence = "";
        for (int i = 0; i < characterCodes.length(); i++) {
            codeSequence += characterCodes.$(i);
            if (i < characterCodes.length() - 1) {
                codeSequence += "_";
            }
        }

        String ret = key;
        // Names of 31 characters or more are cut to their first 31.
        if (ret.length() >= 31) {
            ret = Std.substr(ret, 0, 31);
        }

        // The body snapshot is rewritten so findfont references use the shortened name.
        bodyEps = StringTools.replace(bodyEps, "/" + key + " findfont", "/" + ret + " findfont");
        return ret;
    }

    @Override
    public void beginTranslate(int dx, int dy, int rx, int ry) {
        x += dx;
        y += dy;
    }

    @Override
    public void endTranslate(int dx, int dy, int rx, int ry) {
        x -= dx;
        y -= dy;
    }

    @Override
    public int getLineWidth() {
        return strokeWidth;
    }




    @Override
    public boolean fontExists(String name) {
        return (UtilsClientGraphicsContext.isFontMetricCompatible(name) || graphics.fontExists(name));
    }

    @Override
    public boolean canDisplay(String s, int n) {
        // A null name resolves to the current font family.
        return graphics.canDisplay(getActualFont(s), n);
    }

    @Override
    public String[] getFonts() {
        return graphics.getFonts();
    }




    public String getMetricCompatibleFont(String fontFamily) {
        if (graphics.fontExists(fontFamily)) {
            return fontFamily;
        } else {
            // A family the wrapped context lacks is replaced by a metric-compatible system font.
            return UtilsClientGraphicsContext.getComcompatibleMetricsSystemFont(fontFamily);
        }
    }

    @Override
    public int[] getMetrics(String fontFamily, String st) {
        String font = getMetricCompatibleFont(fontFamily);
        font = getActualFont(font);
        int[] d = graphics.getMetrics(font, st);
        // A width of 556 at base size with an effective size of 16 gives round(556 * 0.016) = 9.
        double factor = ((double) currentTotalFontSize) / BASE_FONT_SIZE;
        d[0] = (int) Math.round(d[0] * factor);
        d[1] = (int) Math.round(d[1] * factor);
        d[2] = (int) Math.round(d[2] * factor);
        return d;
    }


    @Override
    public void setStyle(BoxStyleInterface refbox, BoxStyleInterface box) {
        if (box.isFlagMask(BoxStyle.PROPORTIONAL_SIZE_FLAG)) {
            currentP = box.getP();
        }
        if (box.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG)) {
            currentFontSize = box.getFontSize();
        }
        if (box.isFlagMask(BoxStyle.ZOOM_FLAG)) {
            currentZoom = box.getZoom();
        }
        if (box.isFlagMask(BoxStyle.COLOR_FLAG)) {
            currentColor = box.getColor();
        }
        currentTotalFontSize = (int) (currentFontSize * currentZoom * currentP / 100.0);
        if (box.isFlagMask(BoxStyle.LINE_WIDTH_FLAG) || box.isFlagMask(BoxStyle.ZOOM_FLAG)) {
            // The width is truncated after the minimum of 1 is applied: line width 1 at zoom 1.5
            // gives 1.
            strokeWidth = (int) Math.max(refbox.getLineWidth() * currentZoom, 1.0);
        }
        BoxStyle s = new BoxStyle();



        // Bold and italic are taken from refbox, not box, on every call.
        currentBold = refbox.isFlag(BoxStyle.BOLD_FLAG);
        s.setFlag(BoxStyle.BOLD_FLAG, currentBold);
        currentItalic = refbox.isFlag(BoxStyle.ITALIC_FLAG);
        s.setFlag(BoxStyle.ITALIC_FLAG, currentItalic);
        if (box.isFlagMask(BoxStyle.FONT_FAMILY_FLAG)) {
            currentFontFamily = box.getFontFamily();
            currentFontFamily = getActualFont(currentFontFamily);
            s.setFontFamily(currentFontFamily);
        }
        // Only bold, italic and family are forwarded, so the wrapped context keeps the base size
        // set in the constructor.
        graphics.setStyle(s, s);
    }


    // Pulls a line end one pixel back towards its start.
    private int carry(int i) {
        // Zero and negative lengths get +1 so a zero-length line still covers one pixel.
        return i > 0 ? -1 : 1;
    }

    @Override
    public boolean selects(String format) {
        if (graphics.selects(format)) {
            return true;
        }
        return format.equals("eps");
    }

    private void updateBoundingBox(int width, int height, int baseline) {
        // Width and height arrive already incremented by getEPS.
        initEps = StringTools.replace(initEps, "BoundingBox: 0 0 X X", "BoundingBox: 0 0 " + width + " " + height);
        initEps = StringTools.replace(initEps, "Baseline: X", "Baseline: " + baseline);
    }

    private String initBackgroundColor(int width, int height) {
        // These increments come on top of those in getEPS, so the background rectangle extends two
        // units past the requested size.
        width++;
        height++;
        StringBuf bgInit = new StringBuf();
        // A null background colour produces no background commands.
        if (this.backgroundColor != null) {
            bgInit.add("0 0 m\n\r");
            bgInit.add("0 " + height + " l\n\r");
            bgInit.add(width + " " + height + " l\n\r");
            bgInit.add(width + " 0 l\n\r");
            bgInit.add("cp\n\r");
            // The CSS colour is normalised to "#rrggbb" before being split into channels.
            String color = getRGBColor(CSSUtils.intToColor(CSSUtils.colorToInt(this.backgroundColor)));
            bgInit.add(color + " srgb\n\r");
            bgInit.add("fill\n\r");
            bgInit.add("s\n\r");
        }
        return bgInit.toString();
    }

    private void updatePostScriptFontNames() {
        if (systemFontsUsed.length() > 0) {
            // Later fonts are listed on "%%+" continuation lines, as DSC comments require.
            sbEpsInit.add("%%DocumentNeededResources: font " + systemFontsUsed.$(0));
            sbEpsInit.add(newLine);
            for (int i = 1; i < systemFontsUsed.length(); i++) {
                sbEpsInit.add("%%+ font " + systemFontsUsed.$(i));
                sbEpsInit.add(newLine);
            }
        }
        if (customFontsUsed.length() > 0) {
            sbEpsInit.add("%%DocumentSuppliedResources: font " + customFontsUsed.$(0));
            sbEpsInit.add(newLine);
            for (int i = 1; i < customFontsUsed.length(); i++) {
                sbEpsInit.add("%%+ font " + customFontsUsed.$(i));
                sbEpsInit.add(newLine);
            }
        }
    }

    public String getEPS(int width, int height, int baseline) {
        // The bounding box is one unit larger than requested: 100 by 40 becomes "0 0 101 41".
        width++;
        height++;
        // Every call appends another trailer and another run of header lines, so one call finishes
        // one drawing.
        finishEps();
        String varsAndFonts = initVariablesAndFonts(height);
        String bgInit = initBackgroundColor(width, height);
        // The snapshot must come before updateSubsetFont, which rewrites bodyEps through
        // updateFontName.
        bodyEps = sbEpsBody.toString();
        updatePostScriptFontNames();
        sbEpsInit.add("%%EndComments");
        sbEpsInit.add(newLine);

        initEps = sbEpsInit.toString();
        updateBoundingBox(width, height, baseline);
        if (embedFonts) {
            updateSubsetFont();
        }

        // Output order is header, embedded fonts, prolog with font dictionaries and page
        // transform, background, then body.
        return initEps + sbEpsFonts.toString() + varsAndFonts + bgInit + bodyEps;
    }

    private String getRGBColor(String rgb) {
        // "#ff8000" gives 255/255, 128/255 and 0/255 for red, green and blue, each formatted by
        // floatToString.
        String result = "0x" + Std.substr(rgb, 1, 2);
        result = floatToString(Std.parseInt(result) / 255.0);
        String temp;
        temp = "0x" + Std.substr(rgb, 3, 2);
        temp = floatToString(Std.parseInt(temp) / 255.0);
        result += " " + temp;
        temp = "0x" + Std.substr(rgb, 5, 2);
        temp = floatToString(Std.parseInt(temp) / 255.0);
        result += " " + temp;
        return result;
    }

    private String floatToString(double d) {
        return UtilsClientGraphicsContext.floatToString(d);
    }





    /**
     * Returns the current italic state and records it as the last italic state used.
     */
    private boolean getItalics() {
        if (currentItalic) {
            lastItalicsUsed = true;
        } else {
            lastItalicsUsed = false;
            return false;
        }
        return true;
    }

    private String getActualFont(String s) {
        // A null family falls back to the current font family, which stays null until setStyle
        // sets one.
        if (s == null) {
            s = currentFontFamily;
        }
        return s;
    }

    @Override
    public String getIdentifier() {
        return "eps";
    }

}
