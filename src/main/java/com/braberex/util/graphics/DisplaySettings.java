/*
 * Wraps a string-keyed Hash of display options and names the keys and values the display reads.
 * defaultSettings fills an empty hash so that element names are shown never, element values are
 * shown on focus, and the magnetic grid is on. getSetting and setSetting read and write the
 * wrapped hash directly.
 */
package com.braberex.util.graphics;

import com.braberex.std.Hash;

public class DisplaySettings {
    public static final String MAGNETIC_GRID = "magnetic_grid";

    public static final String DISPLAY_ELEMENT_NAMES = "displayElementsName";

    public static final String DISPLAY_ELEMENT_VALUES = "displayElementsValue";

    /**
     * Values for the two element display keys.
     */
    public static final String ALWAYS = "always";

    public static final String FOCUS = "focus";

    public static final String NEVER = "never";

    public static final boolean DEFAULT_MAGNETIC_GRID = true;

    public static final String DEFAULT_DISPLAY_ELEMENT_NAMES = NEVER;

    public static final String DEFAULT_DISPLAY_ELEMENT_VALUES = FOCUS;

    /**
     * The caller's hash is kept as given, so writes made through setSetting are seen by anyone
     * else holding it.
     */
    private Hash<Object> data;

    public DisplaySettings(Hash<Object> data) {
        this.data = data;
    }

    public static DisplaySettings defaultSettings() {
        DisplaySettings ds = new DisplaySettings(new Hash<Object>());
        
        ds.setSetting(DISPLAY_ELEMENT_NAMES, DisplaySettings.DEFAULT_DISPLAY_ELEMENT_NAMES);
        ds.setSetting(DISPLAY_ELEMENT_VALUES, DisplaySettings.DEFAULT_DISPLAY_ELEMENT_VALUES);
        ds.setSetting(MAGNETIC_GRID, DisplaySettings.DEFAULT_MAGNETIC_GRID);

        return ds;
    }

    public Object getSetting(String key) {
        return data.get(key);
    }

    public void setSetting(String key, Object v) {
        data.set(key, v);
    }
}
