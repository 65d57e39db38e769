package com.braberex.util.graphics;

import com.braberex.std.Bytes;

/**
 * Interface to be implemented by graphic frameworks. Only has to handle raster images.
 */
public interface ImageInterface {
    // Basic image operations.
    public int getWidth();

    public int getHeight();

    public int getRGB(int x, int y);

    public void setRGB(int x, int y, int value);

    public void clearWithColor(int color);

    /**
     * Reports whether the pixel at (x, y) belongs to the background.
     */
    public boolean isBackground(int x, int y);

    // Graphics context methods.
    public ClientGraphicsContext getClientGraphics();

    public ClientGraphicsContext2D getClientGraphics2D();

    public void destroy();

    // Subimages.
    public ImageInterface subImage(int x, int y, int width, int height);

    public Bytes save(String mimeType);
}
