/*
 * Creates blank raster images, decodes bytes of a given MIME type into images, and lists the
 * formats it supports.
 */
package com.braberex.util.graphics;

import com.braberex.std.Bytes;

public interface ImageBuilderInterface {
    // Image generation.
    public ImageInterface newImage(int width, int height);

    // Image parsing.
    public ImageInterface load(Bytes buffer, String mimeType);

    // Capabilities.
    public String[] getFormats();
}
