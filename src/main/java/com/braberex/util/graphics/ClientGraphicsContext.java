package com.braberex.util.graphics;

/**
 * Drawing target used to render boxes. Coordinates and sizes are integers.
 */
public interface ClientGraphicsContext {
	public void beginTranslate(int p,int q, int w, int h);
	public void drawText(int x, String txt, String type, int t, int y, int w);
	public void drawHorizontalLine(int x1,int y, int x2, int type);
	public void drawVerticalLine(int x,int y1, int y2, int type);
	public void drawHorizontalLineWithType(int x1, int y, int x2,int type, String name);
	public void drawVerticalLineWithType(int x, int y1, int y2,int type, String name);
	public void drawLine(int x1,int y1, int y2, int w);
	public void endTranslate(int d,int s,int w, int h);
	public int [] getMetrics(String txt,String type);
	/**
	 * Receives both the box style and its parent style, so the implementation can resolve
	 * inherited values.
	 */
	public void setStyle(BoxStyleInterface bst, BoxStyleInterface parentbst);
	public boolean canDisplay(String command,int p);
	public String [] getFonts();
	public void drawPolyline(int xpos, int ypos, int [] points,int [] points2,int w);
	public int getLineWidth();
	public void drawArc(int y, int t, int y2, int y3, int t2, int y4);
	public void fillRect(int x,int y, int p,int q);
	public boolean fontExists(String type);
	public boolean selects(String type);
	public String getIdentifier();
}
