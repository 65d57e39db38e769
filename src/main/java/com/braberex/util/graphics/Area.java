package com.braberex.util.graphics;

/**
 * Crop bounds of an image icon (ImageIcon.getCropBounds/setCropBounds). Only the type is used.
 */
public class Area {
}
