/*
 * Declares the drawing operations a client surface must supply for laying out boxes: translated
 * regions bracketed by beginTranslate and endTranslate, which take the same offset and size
 * arguments, along with text, line, polyline, arc and filled-rectangle drawing, text measurement,
 * font queries and style updates.
 */
package com.braberex.util.graphics;

public interface ClientGraphicsContext {
	public void beginTranslate(int dx,int dy, int w, int h);
	public void drawText(int availableWidth, String font, String text, int x, int y, int baseline);
	public void drawHorizontalLine(int space,int x, int y, int w);
	public void drawVerticalLine(int space,int x, int y, int h);
	public void drawHorizontalLineWithType(int space, int x, int y,int w, String type);
	public void drawVerticalLineWithType(int space, int x, int y,int h, String type);
	public void drawLine(int x1,int y1, int x2, int y2);
	public void endTranslate(int dx,int dy,int w, int h);
	public int [] getMetrics(String font,String text);
	/**
	 * Receives the computed box style and the style of what changed; implementations update only
	 * the values whose flags are in the changed style's mask.
	 */
	public void setStyle(BoxStyleInterface computedStyle, BoxStyleInterface changedStyle);
	/**
	 * Takes a whole code point as an int, so characters outside the Basic Multilingual Plane can
	 * be checked without splitting them into surrogate pairs.
	 */
	public boolean canDisplay(String font,int codePoint);
	public String [] getFonts();
	public void drawPolyline(int x, int y, int [] xPoints,int [] yPoints,int nPoints);
	public int getLineWidth();
	public void drawArc(int x, int y, int w, int h, int startAngle, int arcAngle);
	public void fillRect(int x,int y, int w,int h);
	public boolean fontExists(String font);
	public boolean selects(String type);
	public String getIdentifier();
}
