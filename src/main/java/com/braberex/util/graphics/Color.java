/*
 * Holds an RGB colour with an 8-bit alpha and converts it between named colours, CSS-style hex
 * text, brace lists, packed ints and component arrays. A static table, built the first time it is
 * needed, maps fourteen names to RGB triples. The constructor and isValidTextColor build it before
 * use, and toColorName, toText and toKernelRGB find names in it only for fully opaque colours.
 * Each static from* factory starts from opaque black and then applies the matching setter.
 */
package com.braberex.util.graphics;

import com.braberex.std.Hash;
import com.braberex.std.Iterator;
import com.braberex.std.Std;
import com.braberex.std.StringBuf;
import com.braberex.std.StringTools;
import com.braberex.system.TypeTools;

public class Color {
    /**
     * Name-to-RGB table shared by all instances; it stays null until init first runs.
     */
    private static Hash<int[]> literals;

    /**
     * Fills the table once; later calls find it non-null and return at once, so every constructor
     * can call it.
     */
    private static void init() {
        if (literals == null) {
            literals = new Hash<int[]>();
            literals.set("white", new int[] { 255, 255, 255 });
            literals.set("black", new int[] { 0, 0, 0 });
            literals.set("red", new int[] { 255, 0, 0 });
            literals.set("green", new int[] { 0, 255, 0 });
            literals.set("blue", new int[] { 0, 0, 255 });
            literals.set("cyan", new int[] { 0, 255, 255 });
            literals.set("magenta", new int[] { 255, 0, 255 });
            literals.set("yellow", new int[] { 255, 255, 0 });
            literals.set("brown", new int[] { 180, 60, 0 });
            literals.set("orange", new int[] { 255, 200, 0 });
            literals.set("pink", new int[] { 255, 192, 203 });
            literals.set("grey", new int[] { 128, 128, 128 });
            literals.set("light_grey", new int[] { 192, 192, 192 });
            literals.set("dark_grey", new int[] { 64, 64, 64 });
        }
    }

    /**
     * Three channels, each expected in 0..255; setInt writes into this array in place.
     */
    private int[] rgb;
    private int alpha;

    public Color() {
        init();
        rgb = new int[] { 0, 0, 0 };
        alpha = 255;
    }

    public static Color fromText(String text) {
        Color thiz = new Color();
        thiz.setText(text);
        return thiz;
    }

    public static Color fromRGB(int[] rgb) {
        Color thiz = new Color();
        thiz.setRGB(rgb);
        return thiz;
    }

    public static Color fromARGB(int[] argb) {
        Color thiz = new Color();
        thiz.setARGB(argb);
        return thiz;
    }

    public static Color fromInt(int c) {
        Color thiz = new Color();
        thiz.setInt(c);
        return thiz;
    }

    public static Color fromIntARGB(int c) {
        Color thiz = new Color();
        thiz.setIntARGB(c);
        return thiz;
    }

    /**
     * Returns a fresh copy, so callers cannot change this colour through the result.
     */
    public int[] getRGB() {
        return new int[] { rgb[0], rgb[1], rgb[2] };
    }

    public int[] getARGB() {
        return new int[] { rgb[0], rgb[1], rgb[2], alpha };
    }

    /**
     * Two hex digits per channel, with alpha appended as a fourth pair only when it is not 255;
     * these are the 7- and 9-character forms setText reads back.
     */
    public String toCSSHex() {
        if (alpha == 255)
            return "#" + StringTools.hex(rgb[0], 2) + StringTools.hex(rgb[1], 2) + StringTools.hex(rgb[2], 2);
        else
            return "#" + StringTools.hex(rgb[0], 2) + StringTools.hex(rgb[1], 2) + StringTools.hex(rgb[2], 2) + StringTools.hex(alpha, 2);
    }

    public String toKernelRGB() {
        String name = toColorName();
        if (name != null)
            return name;
        else
            return "{" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "}";
    }

    /**
     * Translucent colours never get a name. The fourteen table entries all have distinct triples,
     * so at most one key can match, and the hash's key order does not change the result.
     */
    public String toColorName() {
        if (alpha != 255)
            return null;
        Iterator<String> keys = literals.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            int[] rgb2 = literals.get(key);
            if (rgb[0] == rgb2[0] && rgb[1] == rgb2[1] && rgb[2] == rgb2[2])
                return key;
        }
        return null;
    }

    public int toInt() {
        // Packs the channels as 0xRRGGBB, keeping only the low byte of each: (0x33, 0x66, 0xCC)
        // gives 0x3366CC.
        return (((rgb[0] & 0xFF) << 16) | ((rgb[1] & 0xFF) << 8) | ((rgb[2] & 0xFF)));
    }

    public int toIntARGB() {
        // Alpha goes in the top byte: alpha 0x80 with 0x3366CC gives 0x803366CC, which is a
        // negative int in Java.
        return (((alpha & 0xFF) << 24) | (toInt() & 0xFFFFFF));
    }

    public String toText() {
        String name = toColorName();
        if (name != null)
            return name;
        else
            return toCSSHex();
    }

    public void setRGB(int[] rgb) {
        // Keeps the caller's array itself rather than a copy, and resets alpha to opaque.
        this.rgb = rgb;
        this.alpha = 255;
    }

    public void setARGB(int[] rgba) {
        this.rgb = new int[] { rgba[0], rgba[1], rgba[2] };
        this.alpha = rgba[3];
    }

    public void setAlpha(double alpha) {
        // Scales 0..1 to 0..255 and keeps the low byte; 0.5 gives 127 because the cast truncates
        // 127.5.
        int intAlpha = ((int) (alpha * 0xFF) & 0xFF);
        if (intAlpha < 0 && intAlpha > 255) {
            throw new Error("Invalid alpha value: " + alpha);
        }
        this.alpha = intAlpha;
    }

    public double getAlpha() {
        // Maps the stored byte back to 0..1; alpha 128 reads back as about 0.502.
        return alpha / 255.0;
    }

    /**
     * Checks only the shape of the text: any '#' string of length 7 or 9, and anything starting
     * with '{', passes without its contents being parsed.
     */
    public static boolean isValidTextColor(String text) {
        init();
        if (literals.exists(text))
            return true;
        if (Std.charCodeAt(text, 0) == '#' && (text.length() == 7 || text.length() == 9))
            return true;
        if (Std.charCodeAt(text, 0) == '{')
            return true;
        return false;
    }

    public void setText(String text) {
        if (literals.exists(text)) {
            // Copies the table's array, so setInt cannot change the named colour; alpha is left
            // unchanged on this path.
            rgb = literals.get(text).clone();
        } else if (Std.charCodeAt(text, 0) == '#' && (text.length() == 7 || text.length() == 9)) {
            // Hex form: the channels come from characters 1-2, 3-4 and 5-6, each parsed with an 0x
            // prefix, so "#3366CC" gives 51, 102 and 204. A 9-character string takes alpha from
            // characters 7-8; otherwise alpha becomes 255.
            rgb = new int[3];
            rgb[0] = Std.parseInt("0x" + Std.substr(text, 1, 2));
            rgb[1] = Std.parseInt("0x" + Std.substr(text, 3, 2));
            rgb[2] = Std.parseInt("0x" + Std.substr(text, 5, 2));
            if (text.length() == 9) {
                alpha = Std.parseInt("0x" + Std.substr(text, 7, 2));
            } else {
                alpha = 255;
            }
        } else if (Std.charCodeAt(text, 0) == '{') {
            // Brace form: digit characters collect in buf, and each run is stored only when a
            // later non-digit ends it. In "{10,20,30}" the commas and the closing brace commit 10,
            // 20 and 30. Runs after the third go to setAlpha; with only three runs, alpha keeps
            // its previous value.
            int index = 0;
            rgb = new int[3];
            StringBuf buf = new StringBuf();
            for (int i = 1; i < text.length() && index < 4; ++i) {
                String ch = Std.substr(text, i, 1);
                if (TypeTools.isInteger(ch))
                    buf.add(ch);
                else {
                    if (buf.toString().length() > 0) {
                        if (index < 3)
                            rgb[index++] = Std.parseInt(buf.toString());
                        else
                            setAlpha((int) (0xFF * Std.parseFloat(buf.toString())));
                        buf = new StringBuf();
                    }
                }
            }
        } else {
            // Text that matches none of the three forms raises an Error.
            throw new Error("Unrecognized color string: " + text);
        }
    }

    /**
     * Fills the existing rgb array from the three low bytes and leaves alpha alone; 0x3366CC gives
     * 0x33, 0x66 and 0xCC.
     */
    public void setInt(int color) {
        rgb[0] = (color >> 2 * 8) & 0xFF;
        rgb[1] = (color >> 1 * 8) & 0xFF;
        rgb[2] = (color >> 0 * 8) & 0xFF;
    }

    public void setIntARGB(int color) {
        // Alpha is read from the top byte before setInt fills the colour bytes; 0x80FF0000 gives
        // alpha 128 and pure red.
        alpha = (color >> 3 * 8) & 0xFF;
        setInt(color);
    }

    public boolean isEqualTo(Color other) {
        if (other == null)
            return false;
        // Compares channel values and alpha, not array identity.
        return (rgb[0] == other.rgb[0] && rgb[1] == other.rgb[1] && rgb[2] == other.rgb[2] && alpha == other.alpha);
    }

    public int getBrightness() {
        // Weighted luma truncated to an int in 0..255; pure red (255, 0, 0) gives 76.
        return (int) (0.299 * rgb[0] + 0.587 * rgb[1] + 0.114 * rgb[2]);
    }

    public Color getBlackOrWhiteOpposite() {
        // Colours with brightness below 128 get opaque white and all others get opaque black, so
        // red at 76 gets white.
        if (getBrightness() < 128)
            return Color.fromInt(0xFFFFFF);
        else
            return Color.fromInt(0x000000);
    }
}
