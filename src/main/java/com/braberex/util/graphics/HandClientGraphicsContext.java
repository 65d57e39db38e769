/*
 * Records polylines drawn during layout as handwriting strokes in absolute integer coordinates and
 * returns them as a JSON string. beginTranslate and endTranslate keep a running offset that
 * drawPolyline adds to each point, and setStyle tracks the font size that getMetrics scales.
 * getStrokes joins strokes whose ends touch, then encodes the list and caches the text, so strokes
 * added after that first call are not reflected. Text, line, arc and rectangle drawing throw an
 * Error, and the typed line methods do nothing.
 */
package com.braberex.util.graphics;

import com.braberex.std.Array;
import com.braberex.util.json.JSon;
import com.braberex.util.type.Arrays;

public class HandClientGraphicsContext implements ClientGraphicsContext {
    /**
     * Code points the bracket fonts can render in this context; canDisplay checks membership.
     */
    private static int[] HANDWRITTEN_BRACKETS = new int[] {
        // Bracket pieces.
        0x239B, 0x239C, 0x239D, 0x239E, 0x239F, 0x23A0, 0x23A1, 0x23A2, 0x23A3, 0x23A4, 0x23A5, 0x23A6, 0x23A7, 0x23AA,
        0x23A9, 0x23A8, 0x23AB, 0x23AE, 0x23AD, 0x23AC, 0xF402, 0xF403, };

    private static int[] HANDWRITTEN_HORIZONTAL = new int[] {
        // Horizontal.
        0xF20B, 0xF20C, 0x23AF, 0xF200, 0xF201, 0xF306, 0xF307, 0xF20F, 0xF210, 0xF211, 0xF212, 0xF213, 0xF214, 0xF215,
        0xF216, 0xF217, };

    /**
     * Largest difference per axis, in pixels, for two points to count as the same when joining
     * strokes.
     */
    private static final int STROKE_JOIN_TOLERANCE = 1;

    /**
     * Message for each drawing call this context rejects by throwing an Error.
     */
    private static final String NOT_IMPLEMENTED = "This method should never be called. Check if <math> has the \"wrs_handwritten\" class.";

    /**
     * One entry per non-empty drawPolyline call, each a list of {x, y} points.
     */
    private Array<Array<int[]>> strokes;

    /**
     * JSON cached by getStrokes; null until its first call.
     */
    private String result;

    private boolean strokeDrawn;

    /**
     * Running translation offset added to every recorded point.
     */
    private int x;

    private int y;

    private int currentFontSize;

    /**
     * Effective size used by getMetrics: the font size times the zoom times P percent.
     */
    private int currentTotalFontSize;

    private double currentP;

    private double currentZoom;

    private boolean strokeOpen;

    public HandClientGraphicsContext() {
        strokes = new Array<Array<int[]>>();
        result = null;
        strokeDrawn = false;
        x = 0;
        y = 0;
        currentFontSize = 16;
        currentP = 100.0;
        currentZoom = 1.0;
        currentTotalFontSize = currentFontSize;
        strokeOpen = false;
    }

    public String getStrokes() {
        if (result != null)
            return result;

        // Joins strokes whose end point touches the start point of another one.
        for (int i = 0; i < strokes.length(); i++) {
            // Compares the end of stroke i with the start of every other stroke. For A ending at
            // (10, 10) and B starting at (11, 9), both axes differ by at most 1, so they join.
            Array<int[]> stroke1 = strokes.$(i);
            int[] p1 = Arrays.lastElement(stroke1);
            for (int j = 0; j < strokes.length(); j++) {
                if (i == j)
                    continue;

                Array<int[]> stroke2 = strokes.$(j);
                int[] p2 = Arrays.firstElement(stroke2);
                if (samePoint(p1[0], p1[1], p2[0], p2[1])) {
                    // Drops the end point of stroke1 so the shared point appears once, taken from
                    // the start of stroke2.
                    stroke1.pop();
                    // The merged stroke takes the lower index and the higher one is removed. i
                    // moves down to j when the merged stroke went there.
                    if (i > j) {
                        strokes.$(j, stroke1.concat(stroke2));
                        strokes.splice(i, 1);
                        i = j;
                    } else {
                        strokes.$(i, stroke1.concat(stroke2));
                        strokes.splice(j, 1);
                    }
                    // Reloads the merged stroke so that further matches extend its new end.
                    stroke1 = strokes.$(i);
                    p1 = Arrays.lastElement(stroke1);
                    // Continues with index i + 1 after the loop increment.
                    j = i;
                }
            }
        }

        // Caches the encoding; later calls return it without joining again.
        result = JSon.encode(this.strokes);
        return result;
    }

    @Override
    public void beginTranslate(int x, int y, int width, int height) {
        // Adds the offset; endTranslate must later subtract the same dx and dy to restore the
        // previous origin.
        this.x += x;
        this.y += y;
    }

    @Override
    public void drawText(int availableWidth, String font, String text, int x, int y, int baseline) {
        throw new Error(NOT_IMPLEMENTED);
    }

    @Override
    public void drawHorizontalLine(int x, int y, int width, int thickness) {
        throw new Error(NOT_IMPLEMENTED);
    }

    @Override
    public void drawVerticalLine(int x, int y, int height, int thickness) {
        throw new Error(NOT_IMPLEMENTED);
    }

    /**
     * Typed lines are accepted and ignored, so they add no strokes.
     */
    @Override
    public void drawHorizontalLineWithType(int x, int y, int width, int thickness, String type) {
    }

    @Override
    public void drawVerticalLineWithType(int x, int y, int height, int thickness, String type) {
    }

    @Override
    public void drawLine(int x1, int y1, int x2, int y2) {
        throw new Error(NOT_IMPLEMENTED);
    }

    @Override
    public void endTranslate(int dx, int dy, int width, int height) {
        x -= dx;
        y -= dy;
    }

    @Override
    public boolean fontExists(String name) {
        // Reports every font as present.
        return true;
    }

    @Override
    public int getLineWidth() {
        return 1;
    }

    @Override
    public int[] getMetrics(String font, String str) {
        // Three values scaled from the effective font size and rounded; size 16 gives 31, 80 and
        // 67.
        return new int[] { (int) Math.round(this.currentTotalFontSize * 1.94), (int) Math.round(this.currentTotalFontSize * 5.0),
                (int) Math.round(this.currentTotalFontSize * 4.16) };
    }

    @Override
    public void setStyle(BoxStyleInterface style, BoxStyleInterface changes) {
        // Flags for P, font size and zoom.
        if (changes.isFlagMask(BoxStyle.PROPORTIONAL_SIZE_FLAG))
            currentP = changes.getP();
        if (changes.isFlagMask(BoxStyle.PIXELS_SIZE_FLAG))
            currentFontSize = changes.getFontSize();
        if (changes.isFlagMask(BoxStyle.ZOOM_FLAG))
            currentZoom = changes.getZoom();
        // Only flags set in changes update a value, but the total is recomputed on every call;
        // font size 16, zoom 2 and P 75 give 24, truncated toward zero.
        currentTotalFontSize = (int) (currentFontSize * currentZoom * currentP / 100.0);
    }

    @Override
    public boolean selects(String accesibilityTag) {
        return false;
    }

    @Override
    public boolean canDisplay(String font, int codePoint) {
        // Bracket and horizontal fonts are limited to their tables; any other font name is assumed
        // to render every code point.
        if (font.equals("brackets") || font.equals("brack_sm")) {
            return (Arrays.containsInt(HANDWRITTEN_BRACKETS, codePoint));
        } else if (font.equals("horizontal")) {
            return (Arrays.containsInt(HANDWRITTEN_HORIZONTAL, codePoint));
        }
        return true;
    }

    @Override
    public String[] getFonts() {
        return new String[] { "rootFont", "drawFont", "horizontal", "brack_sm", "brackets" };
    }

    @Override
    public void drawPolyline(int x, int y, int[] xpoints, int[] ypoints, int length) {
        // Skipping empty input keeps every stored stroke at one point or more, so getStrokes
        // always has a first and last point to compare.
        if (length == 0) {
            // Nothing to draw.
            return;
        }

        // Each point adds the running translation, the call's x and y, and the given offsets;
        // translation 5, x 10 and xpoints[0] 2 give 17.
        Array<int[]> stroke = new Array<int[]>();
        for (int i = 0; i < length; ++i)
            stroke.push(new int[] { this.x + x + xpoints[i], this.y + y + ypoints[i] });
        strokes.push(stroke);
    }

    private boolean samePoint(int x1, int y1, int x2, int y2) {
        // Inclusive box test: with tolerance 1, (10, 10) and (11, 9) match, but (10, 10) and (12,
        // 10) do not.
        return x1 - STROKE_JOIN_TOLERANCE <= x2 && x1 + STROKE_JOIN_TOLERANCE >= x2
                && y1 - STROKE_JOIN_TOLERANCE <= y2 && y1 + STROKE_JOIN_TOLERANCE >= y2;
    }

    @Override
    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        throw new Error(NOT_IMPLEMENTED);
    }

    @Override
    public void fillRect(int x, int y, int width, int height) {
        throw new Error(NOT_IMPLEMENTED);
    }

    @Override
    public String getIdentifier() {
        return "hand";
    }
}
