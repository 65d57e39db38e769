/*
 * Declares the double-precision drawing operations a 2D client surface offers on top of
 * ClientGraphicsContext. These are layer selection and clearing, lines, arcs, ellipses, polygons
 * and polylines, plus a path that addPath builds and fillRegion fills. Polygon, polyline and path
 * calls take parallel x and y coordinate arrays together with a point count.
 */
package com.braberex.util.graphics;

public interface ClientGraphicsContext2D extends ClientGraphicsContext {
    public int getNumberLayers();

    public void setLayer(int i);

    public void clearLayer();

    /**
     * Drawing methods.
     */
    public void drawLine2D(double x1, double y1, double x2, double y2);

    public void fillArc2D(double x, double y, double width, double height, double startAngle, double arcAngle);

    public void drawArc2D(double x, double y, double width, double height, double startAngle, double arcAngle);

    public void fillEllipse2D(double x, double y, double width, double height);

    public void drawEllipse2D(double x, double y, double width, double height);

    public void fillPolygon2D(double[] xs, double[] ys, int length);

    public void drawPolyline2D(double[] xs, double[] ys, int length);

    public void addPath(double[] xs, double[] ys, int length);

    public void fillRegion();

    public void finish();

    public void setAntialiasingEnabled(boolean antialiasing);
}
