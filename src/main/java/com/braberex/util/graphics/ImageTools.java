/*
 * Loads, saves and compares raster images through an ImageBuilderInterface, using its first listed
 * format for file input and output. compare and difference both reject images of different sizes
 * before scanning pixels. countPixels counts nonzero values, so counting a difference image gives
 * the number of pixels whose packed values differ.
 */
package com.braberex.util.graphics;

import com.braberex.std.Bytes;
import com.braberex.util.sys.Store;

public class ImageTools {
    ImageBuilderInterface ibi;

    public ImageTools(ImageBuilderInterface ibi) {
        this.ibi = ibi;
    }

    public ImageInterface loadFromFile(String filename) {
        Bytes b = Store.newStore(filename).readBinary();
        // The first entry of getFormats sets the decoding type, so the builder must list at least
        // one format.
        return ibi.load(b, ibi.getFormats()[0]);
    }

    public void saveToFile(ImageInterface image, String filename) {
        // Encodes with the same first format that loadFromFile decodes.
        Bytes b = image.save(ibi.getFormats()[0]);
        Store.newStore(filename).writeBinary(b);
    }

    public boolean compare(ImageInterface image1, ImageInterface image2) {
        int width = image1.getWidth();
        int height = image1.getHeight();
        if (image2.getWidth() != width)
            return false;
        if (image2.getHeight() != height)
            return false;
        // Stops at the first pixel whose packed value differs.
        for (int x = 0; x < width; ++x)
            for (int y = 0; y < height; ++y)
                if (image1.getRGB(x, y) != image2.getRGB(x, y))
                    return false;
        return true;
    }

    public ImageInterface difference(ImageInterface image1, ImageInterface image2) {
        int width = image1.getWidth();
        int height = image1.getHeight();
        // Returns null instead of an image when the sizes differ.
        if (image2.getWidth() != width)
            return null;
        if (image2.getHeight() != height)
            return null;
        ImageInterface result = ibi.newImage(width, height);
        for (int x = 0; x < width; ++x)
            for (int y = 0; y < height; ++y) {
                int color1 = image1.getRGB(x, y);
                int color2 = image2.getRGB(x, y);
                // Subtracts whole packed ints, not channel by channel: 0xFF0000 minus 0x00FF00
                // gives 0xFE0100, and equal pixels give 0.
                result.setRGB(x, y, color1 - color2);
            }
        return result;
    }

    public int countPixels(ImageInterface image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int result = 0;
        for (int x = 0; x < width; ++x)
            for (int y = 0; y < height; ++y) {
                int color = image.getRGB(x, y);
                // Any nonzero value returned by getRGB counts as a pixel.
                if (color != 0)
                    ++result;
            }
        return result;
    }

    public ImageBuilderInterface getImageBuilderInterface() {
        return ibi;
    }
}
