/*
 * Declares named integer Unicode code points as public constants: Latin letters and ligatures,
 * combining marks, dashes and currency signs. Callers can then compare character codes by name
 * rather than by raw hexadecimal number.
 */
package com.braberex.util.unicode;

public class PDFUtils {
    
    public static final int CURRENCY_SIGN = 0xA4;
    public static final int LATIN_CAPITAL_LIGATURE_OE = 0x152;
    public static final int LATIN_SMALL_LIGATURE_OE = 0x153;
    public static final int LATIN_CAPITAL_LETTER_S_WITH_CARON = 0x160;
    public static final int LATIN_SMALL_LETTER_S_WITH_CARON = 0x161;
    public static final int LATIN_CAPITAL_LETTER_Y_WITH_DIAERESIS = 0x178;
    public static final int LATIN_CAPITAL_LETTER_Z_WITH_CARON = 0x17D;
    public static final int LATIN_SMALL_LETTER_Z_WITH_CARON = 0x17E;
    public static final int LATIN_SMALL_LETTER_F_WITH_HOOK = 0x192;
    
    /**
     * Combining marks have no width of their own and attach to the preceding base character, so
     * they are grouped apart from the standalone letters above.
     */
    public static final int COMBINING_CEDILLA = 0x327; 
    public static final int COMBINING_DIAERESIS = 0x308;
    public static final int COMBINING_MACRON = 0x304;
    public static final int EN_DASH = 0x2013;
    public static final int PER_MILLE_SIGN = 0x2030;
    public static final int EURO_SIGN = 0x20AC;
    
    public static final int LATIN_CAPITAL_LETTER_L_WITH_STROKE = 0x141;
    public static final int LATIN_SMALL_LETTER_L_WITH_STROKE = 0x142;
    
}
