package com.braberex.system;

import java.util.prefs.Preferences;

/**
 * Key-value store kept for the user across runs (the Java user preferences).
 */
public class LocalStorage
{
    private static Preferences getNode()
    {
        // One node for the whole package, so every key shares one namespace.
        return Preferences.userNodeForPackage(LocalStorage.class);
    }

    /**
     * Returns the stored value, or null when the key was never set.
     */
    public static String getItem(String key)
    {
        return getNode().get(key, null);
    }

    public static void setItem(String key, String value)
    {
        // Preferences.put throws NullPointerException for a null key or value.
        getNode().put(key, value);
    }
}
