/*
 * Lets code look up one display setting value by its key.
 */
package com.braberex.util.graphics;

public interface DisplaySettingsProvider {
    Object getDisplaySetting(String key);
}
