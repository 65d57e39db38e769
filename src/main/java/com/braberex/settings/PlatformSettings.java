/*
 * Compile-time flags that mark this build as the Java target, plus two platform queries used for
 * operating-system and layout decisions.
 */
package com.braberex.settings;

public abstract class PlatformSettings {
  // Indicates whether or not we need to catch
  // Javascript expressions like &#32;.
  public static final boolean PARSE_XML_ENTITIES = false;
  public static final boolean IS_CSHARP = false;
  public static final boolean IS_JAVA = true;
  public static final boolean IS_JAVASCRIPT = false;
  public static final boolean IS_FLASH = false;

  public static final boolean UTF8_CONVERSION = false;

  public static boolean isWinXP() {
    // The whole os.name value is compared, ignoring case, so any other Windows name returns false.
    return System.getProperty("os.name").equalsIgnoreCase("Windows XP");
  }

  public static boolean evenTokensBoxWidth() {
    return false;
  }
}
