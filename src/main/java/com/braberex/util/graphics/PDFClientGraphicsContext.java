/*
 * Turns the drawing calls of a MathML layout into a one-page PDF document built as text. Each draw
 * method appends content-stream operators to content, offsetting coordinates by the x/y
 * translation that beginTranslate and endTranslate accumulate, flipping y with realPosY, and
 * skipping font and colour operators that repeat the last ones written. Text metrics come from the
 * wrapped graphics context, measured at a base size of 1000 and scaled to the current style, while
 * the fonts and custom-font characters actually drawn are recorded for later embedding.
 * setWidthHeightBaseline must run before drawing, since realPosY and the MediaBox depend on its
 * size. getPDF then numbers and writes the objects, the content stream, the cross-reference table
 * and the trailer.
 */
package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.std.ArrayInt;
import com.braberex.std.Bytes;
import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.Storage;
import com.braberex.system.Utf8;
import com.braberex.util.css.CSSUtils;
import com.braberex.util.graphics.ttf.PDFCIDFontType2;
import com.braberex.util.graphics.ttf.PDFTrueTypeFont;
import com.braberex.util.graphics.ttf.TrueTypeFont;
import com.braberex.util.xml.WCharacterBase;

import java.nio.charset.StandardCharsets;

/**
 * Graphics context to render MathML into PDF.
 */
public class PDFClientGraphicsContext implements ClientGraphicsContext
{	
	/**
	 * Page width, set from setWidthHeightBaseline plus one and then only grown by
	 * recalculateMediaBox as text and lines reach further right; written into the MediaBox.
	 */
	private double width;
	/**
	 * Drawing height read by realPosY to flip y-down drawing coordinates into PDF's y-up space;
	 * the MediaBox adds 2 * shiftY to it.
	 */
	private double height;
	private double maxUsedHeight;
	private int baseline;
	/**
	 * Running translation added to every drawing coordinate: beginTranslate adds to it and
	 * endTranslate subtracts, so the calls must be paired with equal values. Starts at half a
	 * unit.
	 */
	private double x;
	private double y;
	private double lastX;
	private double lastY;
	private String currentFontFamily;
	/**
	 * Size percentage from the style, combined with currentFontSize and currentZoom into
	 * currentTotalFontSize.
	 */
	private double currentP;
	private double currentZoom;
	private int currentFontSize;
	/**
	 * Text size used both as the Tm scale in pdfText and as the factor that scales metrics from
	 * BASE_FONT_SIZE; setStyle recomputes it on every call.
	 */
	private int currentTotalFontSize;
	private boolean currentBold;
	private boolean currentItalic;
	private int currentColor;
	/**
	 * Line width written before each stroked line, polyline or arc; kept at 1 or more.
	 */
	private int strokeWidth;
	private ClientGraphicsContext graphics;
	/**
	 * The wrapped context is set to this size, so its metrics come back per 1000 units and
	 * getMetrics rescales them. E.g. a width of 500 at total size 16 gives 500 * 16 / 1000 = 8.
	 */
	private static final int BASE_FONT_SIZE = 1000;
	private String newLine;

	/**
	 * Output font name of the last Tf written; drawText only writes Tf when this changes. The size
	 * is never part of Tf because each Tm carries it.
	 */
	private String lastFontUsed;
	/**
	 * Last colour strings written with RG and rg. The empty string forces the next colour to be
	 * written, which fillRect relies on after its Q.
	 */
	private String lastStrokeColorUsed;
	private String lastFillColorUsed;
	private int lastFontSizeUsed;
	/**
	 * Operators of the drawn content, wrapped between BT and ET by doContents after the
	 * custom-font placeholders are replaced.
	 */
	private StringBuf content;

	/**
	 * Parts of the output built by getPDF in this order; xref and trailer compute byte offsets by
	 * searching the parts built before them.
	 */
	private StringBuf header;
	private StringBuf body;
	private StringBuf xref;
	private StringBuf trailer;

	private Hash<String> fontMap;
	/**
	 * Maps each output font name to the number in its /F resource name, assigned from 1 in
	 * first-use order; includeFonts walks these keys to build the page's font resources.
	 */
	private Hash<String> fontReplaceNameToNumber;

	/**
	 * Maps requested family names to output font names. Names absent here fall back to a custom
	 * font or Helvetica in getOutputFont, but pass through unchanged in getActualFont.
	 */
	private Hash<String> fontOutMap;

	/**
	 * For each custom font, the distinct code points drawn, in first-use order. A code's position
	 * in its list sets its glyph index in mappingCharacterGlyphIndex, and the list is passed to
	 * the subsetting call.
	 */
	private Hash<ArrayInt> characterCodes;
	/**
	 * Standard Type1 names written by name without embedding; drawText builds bold and italic
	 * variants only for these.
	 */
	private final Array<String> pdfGuaranteedFonts;
	/**
	 * Fonts embedded from fonts/<name>.ttf, whose text is written as glyph-index placeholders.
	 */
	private final Array<String> customFonts;

	private ArrayInt countingBytes;
	private int replaceFontIndex;

	/**
	 * PDF object bodies keyed by object number as a string. writeObjects emits them in the Hash's
	 * key order, which doXref does not depend on because it searches for each object's header.
	 */
	private Hash<String> objects;
	/**
	 * Object-number counter during assembly. updateObject increments it after each store, so
	 * writers decrement it again when the object they stored had a number reserved earlier.
	 */
	private int indexObject;
	/**
	 * Added by realPosY to every flipped y, and twice to the MediaBox height.
	 */
	private int shiftY = 1;
	private String mathml;

	private final String DEFAULT_FONT = "Helvetica";
	private final String SYMBOL_FONT = "Symbol";
	private final boolean FLAG_EMBED_FONT = true;

	private final int TYPE_TRUETYPEFONT = 0;
	private final int TYPE_CIDFONTYPE2 = 1;
	/**
	 * Selects the embedding branch in getPDFCustomFont; with this value custom fonts go through
	 * doPDFCIDFontType2.
	 */
	private final int TYPE_EMBED_FONT = TYPE_CIDFONTYPE2;

	/**
	 * -1 means no watermark; any other value is the colour of the stripes drawn by paintWaterMark.
	 * backgroundColor is a CSS colour string painted under everything, or null for none.
	 */
	private int watermarkColor = -1;
	private String backgroundColor = null;

	public PDFClientGraphicsContext(ClientGraphicsContext graphics, String mathml, String backgroundColor, int watermarkColor)
	{
		this.graphics = graphics;
		this.mathml = mathml;
		this.backgroundColor = backgroundColor;

		this.watermarkColor = watermarkColor;

		newLine = "\r\n";

		// The wrapped context measures at BASE_FONT_SIZE with zoom 1 and 100 percent, so
		// getMetrics can scale its results linearly.
		BoxStyle b = new com.braberex.util.graphics.BoxStyle();
		b.setFontSize(BASE_FONT_SIZE);
		b.setZoom(1);
		b.setP(100);
		this.graphics.setStyle(b, b);

		strokeWidth = 1;
		currentP = 100;
		currentZoom = 1.0;
		currentFontSize = 16;
		currentTotalFontSize = 16;

		x = 0.5;
		y = 0.5;
		lastX = 0;
		lastY = 0;

		maxUsedHeight = 0;

		fontReplaceNameToNumber = new Hash<String>();

		countingBytes = new ArrayInt();

		lastFontSizeUsed = -1;


		lastFontUsed = "";

		lastStrokeColorUsed = "";
		lastFillColorUsed = "";

		content = new StringBuf();

		fontMap = new Hash<String>();

		fontReplaceNameToNumber = new Hash<String>();
		// Resource numbers start at 1, so the first font drawn becomes /F1.
		replaceFontIndex = 1;


		fontOutMap = new Hash<String>();
		fontOutMap.set("Arial", "Helvetica");
		fontOutMap.set("Shruti", "Shruti");
		fontOutMap.set("Times New Roman", "Times-Roman");
		fontOutMap.set("Courier", "Courier");
		fontOutMap.set("Tahoma", "Helvetica");
		fontOutMap.set("Courier New", "Courier");
		fontOutMap.set("Verdana", "Helvetica");
		fontOutMap.set("TimesNewRomanForZ", "Times-Roman");

		pdfGuaranteedFonts = new Array<String>();
		pdfGuaranteedFonts.push("Times-Roman");
		pdfGuaranteedFonts.push("Times-Italic");
		pdfGuaranteedFonts.push("Times-Bold");
		pdfGuaranteedFonts.push("Times-BoldItalic");
		pdfGuaranteedFonts.push("Courier");
		pdfGuaranteedFonts.push("Courier-Oblique");
		pdfGuaranteedFonts.push("Courier-Bold");
		pdfGuaranteedFonts.push("Courier-BoldOblique");
		pdfGuaranteedFonts.push("Helvetica");
		pdfGuaranteedFonts.push("Helvetica-Oblique");
		pdfGuaranteedFonts.push("Helvetica-Bold");
		pdfGuaranteedFonts.push("Helvetica-BoldOblique");
		pdfGuaranteedFonts.push("Symbol");

		customFonts = UtilsClientGraphicsContext.getCustomFontsArray();
		
		objects = new Hash<String>();

		characterCodes = new Hash<ArrayInt>();
	}

	/**
	 * Only the offset is used; width and height are ignored. Each call must be matched by
	 * endTranslate with the same x and y to restore the offset.
	 */
	public void beginTranslate(int x, int y, int width, int height)
	{
		this.x += x;
		this.y += y;
	}

	/**
	 * Records a code point once per font and keeps first-use order, because that order decides
	 * each character's glyph index in the subset. E.g. drawing b, a, b in a custom font stores
	 * [98, 97].
	 */
	private void updateCharacterCodes(int characterCode, String font)
	{
		if(characterCodes.exists(font))
		{
			// Adding a new character code, font was already used:
			ArrayInt characterCodesUsedFont = characterCodes.get(font);

			if(!characterCodesUsedFont.contains(characterCode))
			{
				characterCodesUsedFont.push(characterCode);
			}
		}
		else
		{
			// Adding a new character code for a NEW font:
			ArrayInt characterCodesUsedFont = new ArrayInt();

			characterCodesUsedFont.push(characterCode);

			characterCodes.set(font, characterCodesUsedFont);
		}
	}

	/**
	 * Draws a string one code point at a time at (x, y + b) relative to the current translation,
	 * choosing the output font per character, writing Tf only when it changes and advancing x by
	 * each character's measured width. Afterwards the media box is widened to the end position.
	 */
	public void drawText(int id, String fontName, String t, int x, int y, int b)
	{
		String originalFontName = fontName;

		int len = Utf8.getLength(t);

		/*
		** If the string is a single invisible character we do nothing
		*/
		if(len == 1)
		{
			int characterCode = Utf8.charCodeAt(t, 0);

			if(! UtilsClientGraphicsContext.isVisibleCharacter(characterCode))
			{
				return;
			}             
		}

		/*
		** Italic STIX text is drawn with the dedicated stix_italic font.
		*/

		if(fontName.equals("stix") && currentItalic)
		{
			fontName = "stix_italic";
		}

		for(int k = 0; k < len; k++)
		{
			String tSub = Utf8.sub(t, k, 1);
			int characterCode = Utf8.charCodeAt(tSub, 0);

			// Invisible characters inside longer strings write nothing but still advance x below.
			if(UtilsClientGraphicsContext.isVisibleCharacter(characterCode))
			{
				String outputFontName = getOutputFont(fontName);

				boolean customFont = customFonts.contains$(fontName);
				boolean greekFont = WCharacterBase.isGreek(characterCode);

				// For non-custom fonts, Greek letters always go to Symbol with remapped codes;
				// otherwise a standard font gets its style variant, e.g. Helvetica bold and italic
				// becomes Helvetica-BoldOblique, while Times uses its own names because its base
				// name ends in -Roman.
				if(!customFont)
				{
					if(greekFont)
					{
						/*
						** Update strings to display text correctly, manually changing font to Symbol
						*/
						outputFontName = SYMBOL_FONT;
						characterCode = UtilsClientGraphicsContext.convertGreekCharacterCodeToSymbolFont(characterCode);
					}
					else if(pdfGuaranteedFonts.contains$(outputFontName))
					{
						/*
						** Use the correct PDF Internal Font: {Times-Roman|Helvetica|Courier}
						*/
						boolean isTimes = StringTools.startsWith(outputFontName, "Times"); 
						if(currentItalic && currentBold)
						{
							outputFontName = isTimes ? "Times-BoldItalic" : outputFontName + "-BoldOblique";
						}
						else if(currentItalic)
						{
							outputFontName = isTimes ? "Times-Italic" : outputFontName + "-Oblique";
						}
						else if(currentBold)
						{
							outputFontName = isTimes ? "Times-Bold" : outputFontName + "-Bold";
						}
					} // If the font is not guaranteed and is not a custom font then isn't a compatible font
				}

				// The first use of an output font assigns it the next resource number.
				if(!fontReplaceNameToNumber.exists(outputFontName))
				{
					fontReplaceNameToNumber.set(outputFontName, replaceFontIndex + "");

					replaceFontIndex++;
				}

				String replacedFontName = fontReplaceNameToNumber.get(outputFontName);

				if(!lastFontUsed.equals(outputFontName))
				{
					// Size 1 in Tf because pdfText puts the real size into the Tm matrix.
					content.add("/F" +  replacedFontName + " 1 Tf" + newLine);
					lastFontUsed = outputFontName;
				}
				
				// Only custom fonts record codes; their text is written as placeholders resolved
				// when the content stream is assembled.
				if(customFont)
				{
					updateCharacterCodes(characterCode, outputFontName);
				}

				// Writes rg only when the current colour differs from the last fill colour
				// written.
				pdfSetColorFill(null);

				pdfText(characterCode, this.x + x, realPosY(this.y + y + b), customFont, greekFont, outputFontName);
			}

			// The advance uses the font name before Greek or style substitution, so widths come
			// from the requested family, or from stix_italic for italic stix.
			x += getMetrics(fontName, tSub)[0];
		}
		recalculateMediaBox(this.x + x);
	}

    /**
     * Keeps width at least 1.5 past the furthest x drawn and never shrinks it. E.g. width 100 and
     * candidate 99: 99 > 98.5, so width becomes 100.5.
     */
    private void recalculateMediaBox(double candidateWidth)
    {
        if(candidateWidth > (width - 1.5))
        {
            width = candidateWidth + 1.5;
        }
    }

	/**
	 * Uses a projecting cap and shortens the length by one unit through carry: w 10 draws 9, w -10
	 * draws -9, and w 0 draws 1.
	 */
	public void drawHorizontalLine(int id, int x, int y, int w)
	{
		pdfSetLineCap(2);
		drawPDFLine(x, y, w + carry(w), 0);
	}

	public void drawVerticalLine(int id, int x, int y, int h)
	{
		pdfSetLineCap(2);

		drawPDFLine(x, y, 0, h + carry(h));
	}

	/**
	 * The dash pattern is reset to solid afterwards so later lines are not dashed.
	 */
	public void drawHorizontalLineWithType(int id, int x, int y, int w, String type)
	{
		pdfSetLineType(type);
		drawHorizontalLine(id, x, y, w);
		content.add("[] 0 d" + newLine);
	}

	private void pdfSetLineType(String type)
	{
		// "[1] 0" gives 1-unit dashes and gaps. "[2] 1" gives 2-unit dashes and gaps, starting 1
		// unit into the pattern. "solid" writes nothing; the typed line methods write "[] 0 d" after drawing.
		if(!type.equals("solid"))
		{
			String typeLine = "";

			if(type.equals("dotted"))
			{
				typeLine = "[1] 0";
			}
			else if(type.equals("dashed"))
			{
				typeLine = "[2] 1";
			}

			content.add(typeLine + " d" + newLine);
		}
	}

	public void drawVerticalLineWithType(int id, int x, int y, int h, String type)
	{
		pdfSetLineType(type);
		drawVerticalLine(id, x, y, h);
		content.add("[] 0 d" + newLine);
	}

	/**
	 * Round caps; converts the end point into the offsets drawPDFLine expects.
	 */
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		pdfSetLineCap(1);

		drawPDFLine(x1, y1, x2 - x1, y2 - y1);
	}

	/**
	 * Despite their names, x2 and y2 are offsets from (x1, y1). Writes the stroke colour only when
	 * it changed, then the line width, a move, a line and S, and widens the media box to the end
	 * x.
	 */
	public void drawPDFLine(int x1, int y1, int x2, int y2)
	{    
		pdfSetColorStroke(null);
		pdfSetLineWidth();

		pdfMoveTo(this.x + (x1), this.y + (y1));
		pdfLineTo(this.x + (x1) + (x2), this.y + (y1) + (y2));
		pdfStroke(false, false);

		recalculateMediaBox(this.x + (x1) + (x2));
	}

	/**
	 * Ends with a space, not a newline, so the next operator follows on the same line.
	 */
	private void pdfSetLineWidth()
	{
		content.add(strokeWidth + " w ");
	}

	public void endTranslate(int x, int y, int width, int height)
	{
		this.x -= x;
		this.y -= y;
	}

	/**
	 * Prefers the requested font when the wrapped context has it, otherwise a substitute with
	 * matching metrics from the utility class.
	 */
	public String getMetricCompatibleFont(String fontName)
	{
		if(graphics.fontExists(fontName))
		{
			return fontName;
		}

		return UtilsClientGraphicsContext.getComcompatibleMetricsSystemFont(fontName);
	}

	/**
	 * Measures with the wrapped context at BASE_FONT_SIZE and scales the first three entries by
	 * currentTotalFontSize / 1000 with rounding. E.g. [600, 800, 200] at size 16 gives 9.6, 12.8
	 * and 3.2, so [10, 13, 3]. The array returned by the wrapped context is changed in place.
	 */
	public int[] getMetrics(String fontName, String str)
	{
		fontName = getMetricCompatibleFont(fontName);
		String fontMetrics = getActualFont(fontName);

		int[] m = graphics.getMetrics(fontMetrics, str);

		double factor = (double) (currentTotalFontSize) / BASE_FONT_SIZE;
		m[0] = (int) Math.round(m[0] * factor);
		m[1] = (int) Math.round(m[1] * factor);
		m[2] = (int) Math.round(m[2] * factor);
		return m;
	}

	/**
	 * The flags of c say which values to take: percentage, pixel size, zoom and colour change only
	 * when flagged, while bold and italic are always read from s. E.g. size 16, zoom 1.5 and 90
	 * percent give (int) 21.6 = 21. The stroke width is rederived when line width or zoom is
	 * flagged: line width 1.5 at zoom 2 gives 3, and 0.4 at zoom 1 is raised to 1.
	 */
	public void setStyle(BoxStyleInterface s, BoxStyleInterface c)
	{
		if (c.isFlagMask(BoxStyle.PROPORTIONAL_SIZE_FLAG))
		{
			currentP = c.getP();
		}
		if (c.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG))
		{
			currentFontSize = c.getFontSize();
		}
		if (c.isFlagMask(BoxStyle.ZOOM_FLAG))
		{
			currentZoom = c.getZoom();
		}
		if (c.isFlagMask(BoxStyle.COLOR_FLAG))
		{
			currentColor = c.getColor();
		}

		currentTotalFontSize = (int) ((currentFontSize * currentZoom * currentP) / 100.0);

		if (c.isFlagMask(BoxStyle.LINE_WIDTH_FLAG) || c.isFlagMask(BoxStyle.ZOOM_FLAG))
		{
			strokeWidth = (int) Math.max(s.getLineWidth() * currentZoom, 1.0);
		}
		BoxStyle b = new BoxStyle();

		currentBold = s.isFlag(BoxStyle.BOLD_FLAG);
		b.setFlag(BoxStyle.BOLD_FLAG, currentBold);

		currentItalic = s.isFlag(BoxStyle.ITALIC_FLAG);
		b.setFlag(BoxStyle.ITALIC_FLAG, currentItalic);

		if (c.isFlagMask(BoxStyle.FONT_FAMILY_FLAG)) 
		{
			currentFontFamily = getActualFont(c.getFontFamily());

			b.setFontFamily(currentFontFamily);
		}

		// Forwards bold, italic and the mapped family to the wrapped context so later metrics
		// match the current style.
		graphics.setStyle(b, b);
	}

	/**
	 * A null font name means the current family.
	 */
	public boolean canDisplay(String fontName, int c)
	{
		return graphics.canDisplay(getCanDisplayFont(fontName), c);
	}

	public String[] getFonts()
	{
		return graphics.getFonts();
	}

	/**
	 * Butt caps; points are offset by (x0, y0) plus the translation. Nothing is written for a
	 * length of 0 or less, and the media box is not widened.
	 */
	public void drawPolyline(int x0, int y0, int[] px, int[] py, int length)
	{
		if (length > 0)
		{
			pdfSetLineCap(0);
			pdfSetColorStroke(null);
			pdfSetLineWidth();
			pdfMoveTo(this.x + (px[0]) + x0, this.y + (py[0]) + y0);
			for (int i = 1; i < length; i++)
			{
				pdfLineTo(this.x + (px[i]) + x0, this.y + (py[i]) + y0);
			}
			pdfStroke(false, false);
		}
	}

	public int getLineWidth()
	{
		return strokeWidth;
	}

	/**
	 * Arcs are split into Bezier segments of at most this many degrees.
	 */
	private double maxAnglePerCurve()
	{
		return 90;
	}

	/**
	** Approximates an elliptic arc with a cubic Bezier curve.
	** Returns: Array{ (p1) , (q1) , (q2) , (p2) } from Bezier Curve
	*/
	private double[] bezierCurve(double x, double y, double width, double height, double startAngle, double arcAngle)
	{   
		// Points are computed in the y-down drawing space with angles counted counterclockwise,
		// hence the minus before the sine terms; d1 and d2 are the tangents at the two ends.
		double pi = 3.141592;

		double a = width / 2.0;
		double b = height / 2.0;

		double xc = x + a;
		double yc = y + b;

		double cos1 = Math.cos(startAngle * pi / 180);        
		double sin1 = Math.sin(startAngle * pi / 180);
		
		double cos2 = Math.cos((startAngle + arcAngle) * pi / 180);
		double sin2 = Math.sin((startAngle + arcAngle) * pi / 180);

		double p1x = xc + a * cos1;
		double p1y = yc - b * sin1;

		double d1x = -a * sin1;
		double d1y = -b * cos1; 

		double p2x = xc + a * cos2;
		double p2y = yc - b * sin2;

		double d2x = -a * sin2;
		double d2y = -b * cos2;

		double aux = Math.tan(((arcAngle / 2) * pi) / 180);
		// Control-point distance for a segment of angle theta: sin(theta) * (sqrt(4 + 3
		// tan^2(theta / 2)) - 1) / 3. For 90 degrees this is (sqrt(7) - 1) / 3, about 0.549.
		double alpha = Math.sin((arcAngle * pi) / 180) * (Math.sqrt(4 + 3 * aux * aux) - 1) / 3;

		double q1x = p1x + alpha * d1x;
		double q1y = p1y + alpha * d1y;

		double q2x = p2x - alpha * d2x;
		double q2y = p2y - alpha * d2y;

		// p1 stays unflipped because pdfArc hands it to pdfMoveTo, which flips y itself; the other
		// points go straight to pdfCurveTo, which does not.
		return new double[] {p1x, p1y, q1x, realPosY(q1y), q2x, realPosY(q2y), p2x, realPosY(p2y)};
	}

	/**
	 * Skips p1, which is already the current point from the move or the previous segment.
	 */
	private void drawBezierCurve(double[] c)
	{
		pdfCurveTo(c[2], c[3], c[4], c[5], c[6], c[7]);
	}

	/**
	 * Coordinates are written as given, so callers pass them already in PDF space.
	 */
	private void pdfCurveTo(double x1, double y1, double x2, double y2, double x3, double y3)
	{
		content.add(floatToString(x1) + " " + floatToString(y1) + " " + floatToString(x2) + " " + floatToString(y2) + " " + floatToString(x3) + " " + floatToString(y3) + " c");		
		content.add(newLine);
	}

	private void pdfSetLineCap(int linecap)
	{
		content.add(linecap + " J" + newLine);
	}

	private void pdfSetLineJoin(int linejoin)
	{
		content.add(linejoin + " j" + newLine);    
	}

	/**
	 * Draws four quarter-ellipse Bezier curves around an origin translated to the centre, with
	 * 0.551784 as the control-point factor; cx and cy are already in PDF space. The stroke colour
	 * is set before q, so the colour cache still matches after Q.
	 */
	private void pdfEllipse(double cx, double cy, double rx, double ry)
	{
		double magic = 0.551784;
		double xmagic = rx * magic;
		double ymagic = ry * magic;

		pdfSetColorStroke(null);
		pdfSaveGraphicsState();
		pdfTranslate(cx, cy);
		// realPosY here and again inside pdfMoveTo cancel out: realPosY(0) is height + 1, and
		// realPosY(height + 1) is 0, so the path starts at (-rx, 0).
		pdfMoveTo(-rx, realPosY(0));
		pdfCurveTo(-rx, ymagic, -xmagic, ry, 0, ry);
		pdfCurveTo(xmagic, ry, rx, ymagic, rx, 0);
		pdfCurveTo(rx, -ymagic, xmagic, -ry, 0, -ry);
		pdfCurveTo(-xmagic, -ry, -rx, -ymagic, -rx, 0);
		pdfStroke(false, false);
		pdfRestoreGraphicsState();
	}

	/**
	 * Splits the sweep into ceil(|arcAngle / 90|) equal segments, e.g. 270 degrees gives three of
	 * 90 and 100 gives two of 50. An arcAngle of 0 gives no segments, so only the line settings
	 * and S are written.
	 */
	private void pdfArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		width -= 1;
		height -= 1;

		int n = (int)Math.ceil(Math.abs(arcAngle / maxAnglePerCurve()));
		double currentStartAngle = startAngle;
		double actualArcAngle = arcAngle / (double) n;

		pdfSetLineCap(2);
		pdfSetColorStroke(null);
		pdfSetLineWidth();
		for (int i = 0; i < n; i++)
		{
			double[] bezier = bezierCurve(this.x + x, this.y + y, width, height, currentStartAngle, actualArcAngle);

			if (i == 0)
			{
				pdfMoveTo(bezier[0], bezier[1]);
			}
			drawBezierCurve(bezier);
			currentStartAngle += actualArcAngle;
		}
		pdfStroke(false, false);
	}

	/**
	 * Writes RG when the current colour differs from the last one written, or always when a colour
	 * is forced, and records what was written.
	 */
	private void pdfSetColorStroke(String forceRGBColor)
	{
		String newColor = getNewStrokeColor();

		if(forceRGBColor != null)
		{
			newColor = forceRGBColor;
		}

		if(newColor != null)
		{
			content.add(newColor + " RG" + newLine);

			lastStrokeColorUsed = newColor;
		}
	}

	private void pdfSetColorFill(String forceRGBColor)
	{   
		String newColor = getNewFillColor();

		if(forceRGBColor != null)
		{
			newColor = forceRGBColor;
		}
		if(newColor != null)
		{
			content.add(newColor + " rg" + newLine);
			lastFillColorUsed = newColor;
		}
	}

	private void pdfRestoreGraphicsState()
	{
		content.add("Q" + newLine);
	}

	private void pdfSaveGraphicsState()
	{
		content.add("q" + newLine);
	}

	private void pdfTranslate(double x, double y)
	{
		content.add("1 0 0 1 " + floatToString(x) + " " + floatToString(y) + " cm" + newLine);
	}

	/**
	 * A full 360-degree sweep becomes a closed ellipse with radii reduced by the stroke width,
	 * e.g. width 20 and stroke 2 give rx 9; any other sweep goes through pdfArc.
	 */
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (arcAngle == 360)
		{
			double midX = width / 2.0;
			double midY = height / 2.0;

			double parsedWidth = width - strokeWidth;
			double parsedHeight = height - strokeWidth;

			double rx = parsedWidth / 2.0;
			double ry = parsedHeight / 2.0;            

			// The centre is flipped here because pdfEllipse translates to it directly.
			pdfEllipse(midX + this.x + x - 1.5, realPosY(midY + this.y + y + 0.5), rx, ry);
		}
		else
		{
			this.pdfArc(x, y, width, height, startAngle, arcAngle);
		}
	}


	/**
	 * Fills and strokes the rectangle in one colour: the stroke is forced to lastFillColorUsed,
	 * which holds the current colour whether or not rg was just written, and b closes the
	 * four-corner path.
	 */
	public void fillRect(int x, int y, int width, int height)
	{
		pdfSaveGraphicsState();

		pdfSetLineJoin(0);
		pdfSetColorFill(null);

		pdfSetColorStroke(lastFillColorUsed);

	 	pdfFillRect(x, y, width, height);

		pdfStroke(true, true);
		pdfRestoreGraphicsState();
		lastFillColorUsed = lastStrokeColorUsed = ""; // Q restored the old colours
	}


	/**
	 * Builds the open four-corner path; the closing edge comes from the caller's close operator.
	 */
	private void pdfFillRect(int x, int y, int width, int height)
	{
		pdfMoveTo(this.x + (x), this.y + (y));
		pdfLineTo(this.x + (x), this.y + (y) + (height));
		pdfLineTo(this.x + (x) + (width), this.y + (y) + (height));
		pdfLineTo(this.x + (x) + (width), this.y + (y));
	}

	public boolean fontExists(String fontFamily)
	{
		return UtilsClientGraphicsContext.isFontMetricCompatible(fontFamily) || graphics.fontExists(fontFamily);
	}

	/**
	 * Also accepts the "pdf" selector, matching getIdentifier.
	 */
	public boolean selects(String selector)
	{
		boolean selects = graphics.selects(selector);

		if (selects)
		{
			return true;
		}
		return selector.equals("pdf");
	}

	private String getCanDisplayFont(String fontName)
	{
		if (fontName == null)
		{
			fontName = currentFontFamily;
		}
		return fontName;
	}

	private String getActualFont(String fontName)
	{
		if (fontName == null)
		{
			fontName = currentFontFamily;
		}

		if (fontOutMap.exists(fontName))
		{
			fontName = fontOutMap.get(fontName);
		}

		return fontName;
	}

	/**
	 * Must be called before drawing: realPosY reads height and recalculateMediaBox compares
	 * against width.
	 */
	public void setWidthHeightBaseline(int width, int height, int baseline)
	{
		this.width = width + 1;
		this.height = height;
		this.baseline = baseline;
	}

	/**
	 * Flips a y-down coordinate to PDF's y-up origin; e.g. height 50 and y 10 give 41.
	 */
	private double realPosY(double posY)
	{
		return height - posY + shiftY;
	}

	private int carry(int l)
	{
		return (l > 0 ? -1 : 1);
	}

	/**
	 * Resolution order is fontOutMap, then the custom font list, then Helvetica; e.g. Verdana
	 * becomes Helvetica, and an unknown family also becomes Helvetica.
	 */
	private String getOutputFont(String fontName)
	{
		if (fontOutMap.exists(fontName))
		{
			return fontOutMap.get(fontName);
		}
		else if (customFonts.contains$(fontName))
		{
			return fontName;
		}
		return DEFAULT_FONT;
	}

	/**
	 * Adds one unit before formatting, so every coordinate written through it, and the MediaBox
	 * size, is shifted by one.
	 */
	private String floatToString(double d)
	{   
		return UtilsClientGraphicsContext.floatToString(d + 1);
	}

	private String getRGBCurrentColor()
	{
		return UtilsClientGraphicsContext.getRGBCurrentColor(currentColor);
	}

	/**
	 * Writes one glyph with Tm and Tj. Custom fonts get a <fontName + code> placeholder, e.g.
	 * <stix120>, replaced later with a glyph index; other fonts get their WinAnsi byte as two hex
	 * digits, e.g. A as <41>.
	 */
	private void pdfText(int characterCode, double x, double y, boolean customFont, boolean greekFont, String fontName)
	{
		String drawT;
	
		if(customFont)
		{	
			drawT = "<" + fontName + characterCode + ">";
		}
		else
		{
			int pdfCharCode = codepointToPdfWinEncoding(characterCode);
			drawT = "<" +  StringTools.hex(pdfCharCode, 2) + ">";
		}

		// Standard fonts already carry bold and italic in the chosen variant, so an unsheared
		// matrix is enough.
		if(!customFont && !greekFont)
		{
			/*
			** Important use this parameters for rendering correctly the text of the MathML
			*/
			content.add(currentTotalFontSize + " 0 0 " + currentTotalFontSize + " "   
					+ floatToString(x) + " " + floatToString(y) + " Tm "
					+ drawT + " Tj"
					+ newLine);   
		}
		else
		{
			/*
			** Custom or Symbol font: apply the ItalicAngle manually and simulate the bold
			*/
			int angleItalicValue = 0;

			// Italic is simulated by the shear term of the Tm matrix, derived from the text size.
			if(currentItalic)
			{
				angleItalicValue = UtilsClientGraphicsContext.calcItalicAngle(currentTotalFontSize);
			}

			// stix_italic is already slanted, so no extra shear is added.
			if(fontName.equals("stix_italic"))
			{
				angleItalicValue = 0;
			}

			/*
			** Important use this parameters for rendering correctly the text of the MathML
			*/
			content.add(currentTotalFontSize + " 0 " + angleItalicValue + " " + currentTotalFontSize + " " 
					+ floatToString(x) + " "
					+ floatToString(y) + " Tm "
					+ drawT + " Tj"
					+ newLine);
					
			if(currentBold)
			{
				/*
				** Add bold in Symbol Font
				*/

				/*
				** Important use this parameters for rendering correctly the text of the MathML
				** First we copy the same line and allow a shift to improve the bold in Symbol font
				*/
				content.add(currentTotalFontSize + " 0 " + angleItalicValue + " " + currentTotalFontSize + " " 
						+ floatToString(x + 0.2) + " "
						+ floatToString(y) + " Tm "
						+ drawT + " Tj"
						+ newLine);
				/*
				** Important use this parameters for rendering correctly the text of the MathML
				** Second we copy the same line and allow a shift to improve the bold in Symbol font
				*/
				content.add(currentTotalFontSize + " 0 " + angleItalicValue + " " + currentTotalFontSize + " " 
						+ floatToString(x - 0.2) + " "
						+ floatToString(y) + " Tm "
						+ drawT + " Tj"
						+ newLine);
			}
		}   
	}

	/*
	** Converts a Unicode codepoint to its PDF WinAnsiEncoding code.
	*/
	private int codepointToPdfWinEncoding(int codepoint)
	{
		// Maps the code points whose WinAnsiEncoding byte differs from Unicode. Other code points up
		// to 0xFF pass through, which matches for ASCII and 0xA0-0xFF; higher ones become '?'. The combining macron, diaeresis
		// and cedilla become their spacing forms.
		if(codepoint == 0x20AC)
		{
			return 0x80; // Euro Symbol
		}
		else if(codepoint == 0x152)
		{
			return 0x8C; // OE
		}
		else if(codepoint == 0x153)
		{
			return 0x9C; // oe
		}
		else if(codepoint == 0x160)
		{
			return 0x8A; // Scaron
		}
		else if(codepoint == 0x161)
		{
			return 0x9A; // scaron
		}
		else if(codepoint == 0x178)
		{
			return 0x9F; // Ydieresis
		}
		else if(codepoint == 0x17D)
		{
			return 0x8E; // Zcaron
		}
		else if(codepoint == 0x17E)
		{
			return 0x9E; // zcaron
		}
		else if(codepoint == 0x192)
		{
			return 0x83; // florin
		}
		else if(codepoint == 0x2013)
		{
			return 0x96; // endash
		}
		else if(codepoint == 0x2030)
		{
			return 0x89; // perthousand (per thousand sign)
		}
		else if(codepoint == 0x304)
		{
			return 0xAF;
		}
		else if(codepoint == 0x308)
		{
			return 0xA8;
		}
		else if(codepoint == 0x327)
		{
			return 0xB8;
		}
		else if(codepoint == 0x2014)
		{
			return 0x97; // emdash
		}
		else if(codepoint == 0x2018)
		{
			return 0x91; // quoteleft
		}
		else if(codepoint == 0x2019)
		{
			return 0x92; // quoteright
		}
		else if(codepoint == 0x201C)
		{
			return 0x93; // quotedblleft
		}
		else if(codepoint == 0x201D)
		{
			return 0x94; // quotedblright
		}
		else if(codepoint == 0x2022)
		{
			return 0x95; // bullet
		}
		else if(codepoint == 0x2026)
		{
			return 0x85; // ellipsis
		}
		else if(codepoint > 0xFF)
		{
			return 0x3F; // question mark, no single-byte code
		}

		return codepoint;
	}

	/**
	 * null means the colour is already in effect and nothing needs writing.
	 */
	private String getNewStrokeColor()
	{
		String newColor = getRGBCurrentColor();

		return (lastStrokeColorUsed.equals(newColor) ? null : newColor);
	}

	private String getNewFillColor()
	{   
		String newColor = getRGBCurrentColor();

		return (lastFillColorUsed.equals(newColor) ? null : newColor);
	}

	/**
	 * Flips y; there is no newline, so the following l shares the line.
	 */
	private void pdfMoveTo(double x, double y)
	{
		content.add(floatToString(x) + " " + floatToString(realPosY(y)) + " m ");
	}

	private void pdfLineTo(double x, double y)
	{ 
		content.add(floatToString(x) + " " + floatToString(realPosY(y)) + " l");
		content.add(newLine);
	}

	/**
	 * Maps the two flags to S, s, B or b; the fill variants use the nonzero winding rule.
	 */
	private void pdfStroke(boolean closepath, boolean fill)
	{       
		String op = "S";

		if(fill && closepath)
		{ 
			op = "b"; 
		} // fill + closepath
		else if(fill && !closepath)
		{
			op = "B"; 
		} // fill
		else if(!fill && closepath)
		{
			op = "s"; 
		} // closepath

		content.add(op + newLine);
	}

	/**
	 * The MathML goes into a % comment line, so carriage returns and line feeds become spaces: a
	 * line break would end the comment and leave the rest as PDF syntax. It also keeps the doXref
	 * search for a newline followed by an object header from matching inside the header. A null
	 * MathML prints as null.
	 */
	private void doHeader()
	{
		header = new StringBuf();
		header.add("%PDF-1.6" + newLine);
		header.add("%Creator: BRABEREX" + newLine);
		header.add("%MathML: " + (mathml == null ? null : mathml.replace('\r', ' ').replace('\n', ' ')) + newLine);
	}

	/**
	 * Storing again under the same number replaces the earlier body; the counter rises on every
	 * call.
	 */
	private void updateObject(int nObject, String strObject)
	{
		objects.set(nObject + "", strObject);

		indexObject++;
	}

	/**
	 * Numbering restarts at 1: the catalog is object 1 and points at Pages as object 2.
	 */
	private void doCatalog()
	{
		indexObject = 1;

		StringBuf catalog = new StringBuf();
		catalog.add("<< /Type /Catalog /Pages " + (indexObject + 1) + " 0 R >>");
		updateObject(indexObject, catalog.toString());
	}

	/**
	 * Object 2, whose only kid is the page, object 3.
	 */
	private void doPages()
	{
		StringBuf pages = new StringBuf();
		pages.add("<< /Type /Pages /Kids [" + (indexObject + 1) + " 0 R] /Count 1 /MediaBox [0 0 " + floatToString(width) + " " + floatToString(height + shiftY * 2) + "]  >>");
		updateObject(indexObject, pages.toString());
	}

	/**
	 * The page is object 3. The counter is bumped before the resources are written to make up for
	 * the updateObject of the page at the end; font and ExtGState objects take the numbers in
	 * between, and /Contents names the next free number. With no fonts: ExtGState 4, Contents 5.
	 */
	private void doPage()
	{
		StringBuf page = new StringBuf();

		int tmpIndex = indexObject;
		page.add("<< /Type /Page /Parent " + (tmpIndex - 1) + " 0 R ");

		indexObject++;

		includeResources(page);
		page.add("/Contents " + indexObject + " 0 R >>");

		updateObject(tmpIndex, page.toString());
	}
	
	/**
	 * Background, then watermark, then the drawn content, so drawings sit on top. The stream is
	 * stored under indexObject - 1, the number /Contents named, leaving the counter one above the
	 * object count that doXref and the trailer use.
	 */
	private void doContents()
	{
        String extras = "";

        if(backgroundColor != null)
        {
            extras += paintBackgroundColor((int) width, (int) height);
        }

        if(watermarkColor != -1)
        {
            extras += paintWaterMark((int) width, (int) height);
        }   

		String contentDrawText = mappingCharacterGlyphIndex(this.content.toString());
 
		String content = extras + contentDrawText;

		StringBuf contents = new StringBuf();
		String stream =  newLine + "BT" + newLine
		+ "/GS0 gs" + newLine
		+ content    
		+ "ET";

		// The length is taken with countBytes over the stream text, which begins with the newline
		// after the stream keyword.
		int lengthContent = countBytes(stream); 
 
 		contents.add("<< /Length " + lengthContent + " >> " + newLine);
        contents.add("stream" + stream + newLine + "endstream");

        updateObject(indexObject - 1, contents.toString());
 	}

	/**
	 * Fonts come before ExtGState, and each takes the next object numbers as it is written.
	 */
	private void includeResources(StringBuf page)
	{
		page.add("/Resources << ");
		includeFonts(page);
		includeExtGState(page); // Extended Graphics State.       
		includeProcSet(page);
		page.add(">> ");
	}

	private void includeProcSet(StringBuf page)
	{
		page.add("/ProcSet [/PDF /Text] ");
	}

	/**
	 * One entry per font drawn; each font writer leaves the counter at the next free number.
	 */
	private void includeFonts(StringBuf page)
	{
		page.add("/Font << ");

		Iterator<String> it = fontReplaceNameToNumber.keys();

		while(it.hasNext())
		{
			String fontName = it.next();
			includeFont(fontName, page);
		}

		page.add(">> ");
	}

	/**
	 * Fonts that are neither standard nor custom get no resource entry.
	 */
	private void includeFont(String fontName, StringBuf page)
	{   
		int referenceFont = -1;

		if(pdfGuaranteedFonts.contains$(fontName))
		{
			referenceFont = getPDFGuaranteedFont(fontName);
		}
		else if(customFonts.contains$(fontName))
		{
			referenceFont = getPDFCustomFont(fontName);
		}

		/*
		** Only insert the font in the page resources if this exists:
		*/
		if (referenceFont != -1)
		{
			page.add("/F" + fontReplaceNameToNumber.get(fontName) + " " + referenceFont + " 0 R ");
		}
	}

    /**
     * Reads fonts/<name>.ttf as a resource through the wrapped context, subsets it to the recorded
     * code points and writes it with the embedding chosen by TYPE_EMBED_FONT.
     */
    private int getPDFCustomFont(String outputFontName)
	{
		// Custom font need embed this then is necessary read the font:
		String file = "fonts/" + outputFontName + ".ttf";

		ArrayInt characterCodesUsed = characterCodes.get(outputFontName);

		Storage storage = Storage.newResourceStorage(file);
		storage.setResourceObject(graphics);

		Bytes bytes = Bytes.ofData(storage.readBinary());
		
		int referenceFont = -1;

		if(TYPE_EMBED_FONT == TYPE_TRUETYPEFONT)
		{
			PDFTrueTypeFont pdfFont = TrueTypeFont.embedFontToPDFTrueTypeFont(bytes, outputFontName, characterCodesUsed);
			referenceFont = doPDFTrueTypeFont(pdfFont);		
		}
		else if (TYPE_EMBED_FONT == TYPE_CIDFONTYPE2)
		{
			PDFCIDFontType2 pdfFont = TrueTypeFont.embedFontToPDFCIDFontType2(bytes, outputFontName, characterCodesUsed);
			referenceFont = doPDFCIDFontType2(pdfFont);		
		}

		return referenceFont;
	}

	/*
	** Embeds the font as a Type0 font with a CIDFontType2 descendant.
	** Returns the object reference to the Type0 font.
	*/
	private int doPDFCIDFontType2(PDFCIDFontType2 pdfFont)
	{
		StringBuf s;

		// Create the Type0 Font (Type0 Fonts)
		int fontType0ObjectReference = indexObject;
		indexObject++;

			s = new StringBuf();
			s.add("<<" + newLine);
			s.add(" /BaseFont " + pdfFont.getBaseFont() + newLine);
			pdfFont.setDescendantFontsReference(indexObject);
			indexObject++;
			s.add(" /DescendantFonts [ " + pdfFont.getDescendantFontsReference() + " 0 R ]" + newLine);
			s.add(" /Encoding " + pdfFont.getEncoding() + newLine);
			s.add(" /Subtype " + pdfFont.getSubtype() + newLine);
			s.add(" /Type " + pdfFont.getTypeFont() + newLine);
			s.add(">>");
				updateObject(fontType0ObjectReference, s.toString());
				indexObject--;

			s = new StringBuf();
			s.add("<<" + newLine);
			s.add(" /BaseFont " + pdfFont.getBaseFont() + newLine);
			pdfFont.setCIDSystemInfoReference(indexObject);
			indexObject++;
			s.add(" /CIDSystemInfo " + pdfFont.getCIDSystemInfoReference() + " 0 R" + newLine);
			s.add(" /CIDToGIDMap " + pdfFont.getCIDToGIDMap() + newLine);
			s.add(" /DW " + pdfFont.getDW() + newLine);	
			pdfFont.setFontDescriptor(indexObject);
			indexObject++;
			s.add(" /FontDescriptor " + pdfFont.getFontDescriptor() + " 0 R" + newLine);
			s.add(" /Subtype " + pdfFont.getSubtypeCID() + newLine);
			s.add(" /Type " + pdfFont.getTypeFont() + newLine);		
			s.add(">>");
				updateObject(pdfFont.getDescendantFontsReference(), s.toString());
				indexObject--;

			s = new StringBuf();
			s.add("<<" + newLine);
			s.add(" /Ordering " + pdfFont.getOrdering() + newLine);
			s.add(" /Registry " + pdfFont.getRegistry() + newLine);
			s.add(" /Supplement " + pdfFont.getSupplement() + newLine);		
			s.add(">>");
				updateObject(pdfFont.getCIDSystemInfoReference(), s.toString());
				indexObject--;

			s = new StringBuf();
			s.add("<<" + newLine);
			s.add(" /Ascent " + pdfFont.getAscent() + newLine);
			s.add(" /CapHeight " + pdfFont.getCapHeight() + newLine);
			s.add(" /Descent " + pdfFont.getDescent() + newLine);
			s.add(" /Flags " + pdfFont.getFlags() + newLine);
			s.add(" /FontBBox " + pdfFont.getFontBBox() + newLine);

			s.add(" /FontFamily " + pdfFont.getFontFamily() + newLine);
			pdfFont.setFontFile2(indexObject);

			s.add(" /FontFile2 " + pdfFont.getFontFile2() + " 0 R" + newLine);
			s.add(" /FontName " + pdfFont.getBaseFont() + newLine);
			s.add(" /ItalicAngle " + pdfFont.getItalicAngle() + newLine);
			s.add(" /StemV " + pdfFont.getStemV() + newLine);			
			s.add(" /Type " + pdfFont.getTypeFontDescriptor() + newLine);
			s.add(">>");
				updateObject(pdfFont.getFontDescriptor(), s.toString());
				indexObject--;

			s = new StringBuf();
			s.add("<<" + newLine);
			s.add(" /Length1 " + pdfFont.getLength1FontFile2() + newLine);
			s.add(" /Length " + pdfFont.getLengthFontFile2() + newLine);
			
			if(pdfFont.getFilter() != null) // Add Filter only if needed
			{
				s.add(" /Filter " + pdfFont.getFilter() + newLine);
			}
			
			s.add(">>" + newLine);
			s.add("stream" + newLine);
			s.add(pdfFont.getStreamFontFile2() + newLine);
			s.add("endstream");
				updateObject(pdfFont.getFontFile2(), s.toString());

		return fontType0ObjectReference;
	}


	/*
	** Return the object reference to the embeded font
	*/
	private int doPDFTrueTypeFont(PDFTrueTypeFont pdfFont)
	{
		StringBuf s = new StringBuf();

		s.add("<<" + newLine);
		s.add(" /BaseFont " + pdfFont.getBaseFont() + newLine);
		s.add(" /FirstChar " + pdfFont.getFirstChar() + newLine);
		pdfFont.setFontDescriptor(indexObject);
		indexObject++;
		s.add(" /FontDescriptor " + pdfFont.getFontDescriptor() + " 0 R" + newLine);
		s.add(" /LastChar " + pdfFont.getLastChar() + newLine);
		s.add(" /Subtype " + pdfFont.getSubtype() + newLine);
		s.add(" /Type " + pdfFont.getTypeFont() + newLine);		
		s.add(" /Widths " + pdfFont.getWidths() + newLine);

		pdfFont.setToUnicodeReference(indexObject);
		indexObject++;
		s.add(" /ToUnicode " + pdfFont.getToUnicodeReference() + " 0 R" + newLine);
		
		s.add(">>");

		int fontObjectReference = indexObject;
			updateObject(indexObject, s.toString());

		s = new StringBuf();
		s.add("<<" + newLine);
		s.add(" /Ascent " + pdfFont.getAscent() + newLine);
		s.add(" /CapHeight " + pdfFont.getCapHeight() + newLine);
		s.add(" /Descent " + pdfFont.getDescent() + newLine);
		s.add(" /Flags " + pdfFont.getFlags() + newLine);
		s.add(" /FontBBox " + pdfFont.getFontBBox() + newLine);

		pdfFont.setFontFile2(indexObject);

		s.add(" /FontFile2 " + pdfFont.getFontFile2() + " 0 R" + newLine);
		s.add(" /FontName " + pdfFont.getBaseFont() + newLine);
		s.add(" /ItalicAngle " + pdfFont.getItalicAngle() + newLine);
		s.add(" /StemV " + pdfFont.getStemV() + newLine);			
		s.add(" /Type " + pdfFont.getTypeFontDescriptor() + newLine);
		s.add(">>");
		
			updateObject(pdfFont.getFontDescriptor(), s.toString());
			indexObject--;
			
		s = new StringBuf();
		s.add("<<" + newLine);
		s.add(" /Length1 " + pdfFont.getLength1FontFile2() + newLine);
		s.add(" /Length " + pdfFont.getLengthFontFile2() + newLine);

			
		if(pdfFont.getFilter() != null) // Add Filter only if needed
		{
			s.add(" /Filter " + pdfFont.getFilter() + newLine);
		}
		
		s.add(">>" + newLine);
		s.add("stream" + newLine);
		s.add(pdfFont.getStreamFontFile2() + newLine);
		s.add("endstream");
		
			updateObject(pdfFont.getFontFile2(), s.toString());
			
		s = new StringBuf();
		s.add("<<" + newLine);
		s.add(" /Length " + countBytes(pdfFont.getToUnicode()) + newLine);
		s.add(">>" + newLine);
		s.add("stream");
		s.add(pdfFont.getToUnicode());
		s.add(newLine + "endstream");

			updateObject(pdfFont.getToUnicodeReference(), s.toString());
			
			indexObject--;

		return fontObjectReference;
	}

	private int getPDFGuaranteedFont(String outputFontName)
	{
		// Standard Type1 fonts are referenced by name with WinAnsiEncoding, matching the
		// single-byte codes from codepointToPdfWinEncoding. Symbol keeps its built-in encoding.
		String pdfGuaranteedFont = "/Type /Font /Subtype /Type1 /BaseFont /" + outputFontName + (outputFontName.equals(SYMBOL_FONT) ? "" : " /Encoding /WinAnsiEncoding");
		updateObject(indexObject, "<< " + pdfGuaranteedFont + " >> ");

		// updateObject already advanced the counter, so the font's number is one less.
		return indexObject - 1; // returns the index of the font object
	}

	/**
	 * The content stream selects this state as /GS0; it sets overprint mode 1, butt caps and round
	 * joins as the starting state.
	 */
	private void includeExtGState(StringBuf page)
	{   
		page.add("/ExtGState << /GS0 " + indexObject + " 0 R ");
		updateObject(indexObject, "<< /Type /ExtGState /OPM 1 /LC 0 /LJ 1 >>");
		page.add(">> ");
	}

	/**
	 * The call order fixes the object numbers: catalog 1, pages 2, page 3, then resources and
	 * contents.
	 */
	private void prepareBody()
	{
		body = new StringBuf();

		doCatalog();
		doPages();
		doPage();
		doContents();
	}

	/**
	 * Each object is preceded by a newline, the marker doXref searches for to find its offset.
	 */
	private void writeObjects()
	{
		Iterator<String> i = objects.keys();

		while(i.hasNext())
		{
			String nObject = i.next();
			String obj = objects.get(nObject);

			body.add(newLine + nObject + " 0 obj" + newLine
			+ obj + newLine
			+ "endobj" + newLine
			);
		}
	}

	/**
	 * Counts one byte per character plus one more for each code above 128; e.g. a followed by
	 * e-acute gives 3. Used for stream /Length values.
	 */
	public static int countBytes(String str)
	{
		int cont = 0;
		int i = 0;
		int n = Utf8.getLength(str);
		for ( ; i < n; i++)
		{
			int charcode = Utf8.charCodeAt(str, i);
			if (charcode  > 128)
			{
				cont++;
			}		 
		}
		return i + cont;
	}

	/**
	 * One subsection from object 0 with indexObject - 1 entries: the free head entry, then for
	 * each object from 1 to n - 1 the UTF-8 length of the text before its header, where + 2 skips
	 * the leading CRLF. Offsets are padded to ten digits, e.g. 523 becomes 0000000523.
	 */
	private void doXref()
	{
		xref = new StringBuf();
		xref.add(newLine + "xref" + newLine
		);

		int n = indexObject - 1;
		xref.add("0 " + n + newLine);
		xref.add("0000000000 65535 f" + newLine);
		String str = header.toString() + body.toString();

		for (int i = 1; i <= n - 1; i++)
		{
			// Skip the leading newline before the object number. Offsets count the bytes of the PDF
			// written as UTF-8, where the MathML in the header keeps every character.
			String nBytes = "" + str.substring(0, str.indexOf(newLine + i + " 0 obj") + 2).getBytes(StandardCharsets.UTF_8).length;

			while (nBytes.length() < 10)
			{
				nBytes = "0" + nBytes;
			}

			xref.add(nBytes + " 00000 n" + newLine);
		}
	}

	/**
	 * Size equals the xref entry count. startxref is the UTF-8 byte length before the last
	 * occurrence of xref, which is the xref keyword itself.
	 */
	private void doTrailer()
	{
		trailer = new StringBuf();
		trailer.add(newLine + "trailer << /Root 1 0 R /Size " + (indexObject - 1) + " >>" + newLine);
		String str = header.toString() + body.toString() + xref.toString();
		trailer.add("startxref " + str.substring(0, str.lastIndexOf("xref")).getBytes(StandardCharsets.UTF_8).length + newLine);
		trailer.add(newLine + "%%EOF");
	}
   
	/**
	 * Header and body must exist before doXref, and xref before doTrailer, because each of these
	 * searches the text assembled so far for offsets. The offsets are those of the text written
	 * as UTF-8.
	 */
	public String getPDF()
	{
		countingBytes = new ArrayInt();

		doHeader();
		prepareBody();
		writeObjects();

		doXref();
		doTrailer();

		return header.toString() + body.toString() + xref.toString() + trailer.toString();
	}

	/*
	** Replaces the custom font placeholders <FONTNAMECODE> with the hexadecimal glyph index
	** of the character in the embedded font subset.
	*/
	private String mappingCharacterGlyphIndex(String content)
	{
		// Position j in a font's list becomes glyph index j + 1 in four hex digits; e.g. the third
		// recorded code of a font becomes <0003>.
		Iterator<String> i = characterCodes.keys();

		while(i.hasNext())
		{
			String font = i.next();
			ArrayInt characterCodesUsedFont = characterCodes.get(font);
			
			for(int j = 0; j < characterCodesUsedFont.length(); j++)
			{
				String characterCode = characterCodesUsedFont.$(j) + "";
				// +1 because the 1st character has the glyph index 0001 instead of 0000
				int glyphIndex = j + 1;

				content = StringTools.replace(content, "<" + font + characterCode + ">", "<" + StringTools.hex(glyphIndex, 4) + ">");
			}
		}

		return content;
	}

	/**
	 * Fills and strokes the whole MediaBox in raw page coordinates inside q and Q; it overwrites
	 * currentColor with the background colour.
	 */
	private String paintBackgroundColor(int width, int height)
	{
		// Adds 2 * shiftY to cover the full MediaBox height.
		height += 2 * shiftY;

        StringBuf background = new StringBuf();

        currentColor = CSSUtils.colorToInt(backgroundColor);                                                            
        background.add( "q" + newLine);
        background.add( this.getRGBCurrentColor() + " rg" + newLine);
        background.add( this.getRGBCurrentColor() + " RG" + newLine);
        background.add( "0 0 m" + newLine);
        background.add( "0 " + height + " l" + newLine);
        background.add( width + " " + height + " l" + newLine);
        background.add( width + " 0 l" + newLine);
        background.add( "b" + newLine);
        background.add( "Q" + newLine);
		
		return background.toString();
	}

    /**
     * Draws diagonal stripes across the page. Points every 10 units are laid along each edge; each
     * iteration takes two consecutive points from the left-then-bottom run and two from the
     * top-then-right run and fills the quadrilateral between them, so stripes and gaps alternate.
     * The alpha byte is set before conversion, e.g. 0x336699 becomes 0xff336699, and currentColor
     * is overwritten.
     */
    private String paintWaterMark(int width, int height){

		height += 2 * shiftY;

        StringBuf watermark = new StringBuf();

        currentColor = watermarkColor | 0xff000000;    

        int shift = 10;

        Array<Integer> verticalLeft = new Array<Integer>();
        Array<Integer> verticalRight = new Array<Integer>();
        Array<Integer> horizontalTop = new Array<Integer>();
        Array<Integer> horizontalBottom = new Array<Integer>();

        // Place initial points in the sides
        int p = 0;
        int i = 0;
        while(p <= height){
            verticalLeft.push(p);
            i++;
			p = verticalLeft.$((i - 1)).intValue() + shift;
        }
        p = 0;
        i = 0;
        while(p <= width){
            horizontalTop.push(p);
            i++;
			p = horizontalTop.$((i - 1)).intValue() + shift;
        }
		
        // Counting adaptive shift
        p = shift - (height - verticalLeft.$((verticalLeft.length() - 1)).intValue());
        i = 0;
        while(p <= width){
            horizontalBottom.push(p);
            i++;
			p = horizontalBottom.$((i - 1)).intValue() + shift;
        }

        // Counting adaptive shift
        p = shift - (width - horizontalTop.$((horizontalTop.length() - 1)).intValue());
        i = 0;
        while(p <= height){
            verticalRight.push(p);
            i++;
			p = verticalRight.$((i - 1)).intValue() + shift;
        }
        // Initialize temporal variables
        double pointX1 = 0;
        double pointY1 = 0;
        double pointX2 = 0;
        double pointY2 = 0;
        double pointX3 = 0;
        double pointY3 = 0;
        double pointX4 = 0;
        double pointY4 = 0;
        int iHorizontalTop = 0;
        int iHorizontalBottom = 0;
        int iVerticalLeft = 0;
        int iVerticalRight = 0;
        boolean flagTop = false;
        boolean flagBottom = false;

        while(iHorizontalTop < horizontalTop.length() || iHorizontalBottom < horizontalBottom.length() ||iVerticalLeft < verticalLeft.length() ||iVerticalRight < verticalRight.length() ){
            if(iVerticalLeft < verticalLeft.length()){
                pointY1 = verticalLeft.$(iVerticalLeft).intValue();
                pointX1 = 0;
                iVerticalLeft++;
                flagBottom = true;
            }else{
                pointX1 = horizontalBottom.$(iHorizontalBottom).intValue();
                pointY1 = height;
                iHorizontalBottom++;
                flagBottom = false;
            }
            if(iHorizontalTop < horizontalTop.length()){
                pointX2 = horizontalTop.$(iHorizontalTop).intValue();
                pointY2 = 0;
                iHorizontalTop++;
                flagTop = true;
            }else{
                pointY2 = verticalRight.$(iVerticalRight).intValue();
                pointX2 = width;
                iVerticalRight++;
                flagTop = false;
            }
            // When top and right points are used up, the height is appended so the read of the
            // third point below finds an entry at the bottom-right corner; the bottom gets width
            // likewise.
            if(iVerticalRight >= verticalRight.length() && iHorizontalTop >= horizontalTop.length())
            {
                verticalRight.push(height);
            }
            if(iHorizontalBottom >= horizontalBottom.length() && iVerticalLeft >= verticalLeft.length())
            {
                horizontalBottom.push(width);
            }
            if(iHorizontalTop < horizontalTop.length()){
                pointX3 = horizontalTop.$(iHorizontalTop).intValue();
                pointY3 = 0;
                iHorizontalTop++;
                flagTop = false;
            }else{
                pointY3 = verticalRight.$(iVerticalRight).intValue();
                pointX3 = width;
                iVerticalRight++;
                if(flagTop == false)
                {
					flagTop = false;
                }
            }
            if(iVerticalLeft < verticalLeft.length()){
                pointY4 = verticalLeft.$(iVerticalLeft).intValue();
                pointX4 = 0;
                iVerticalLeft++;
                flagBottom = false;
            }else{
                pointX4 = horizontalBottom.$(iHorizontalBottom).intValue();
                pointY4 = height;
                iHorizontalBottom++;
                if(flagBottom == false)
                {
                    flagBottom = false;
                }
            }

			watermark.add("q" + newLine);
			watermark.add("0 J 0 j" + newLine);
            // The local height includes 2 * shiftY, and subtracting shiftY before realPosY maps y
            // 0 to the top of the MediaBox and the local height to 0.
            watermark.add(floatToString(pointX1) + " " + floatToString(realPosY(pointY1 - shiftY)) + " m " + newLine);
            watermark.add(floatToString(pointX2) + " " + floatToString(realPosY(pointY2 - shiftY)) + " l" + newLine);
            // True only when point 2 lies on the top edge and point 3 on the right edge: the
            // stripe wraps the top-right corner, which is added between them.
            if(flagTop == true)
            {
                watermark.add(floatToString(width) + " " + floatToString(realPosY(0 - shiftY)) + " l" + newLine);
            }
            watermark.add(floatToString(pointX3) + " " + floatToString(realPosY(pointY3 - shiftY)) + " l" + newLine);
            watermark.add(floatToString(pointX4) + " " + floatToString(realPosY(pointY4 - shiftY)) + " l" + newLine);
            // True only when point 1 lies on the left edge and point 4 on the bottom edge; pointY4
            // is then the height, so this adds the bottom-left corner.
            if(flagBottom == true)
            {
                watermark.add(floatToString(0) + " " + floatToString(realPosY(pointY4 - shiftY)) + " l" + newLine);
            }
            watermark.add(this.getRGBCurrentColor() + " rg" + newLine);
            watermark.add(this.getRGBCurrentColor() + " RG" + newLine);
            watermark.add("b" + newLine);
			watermark.add("Q" + newLine);
        }
		

		return watermark.toString();
    }

	public String getIdentifier()
	{
		return "pdf";
	}
}
