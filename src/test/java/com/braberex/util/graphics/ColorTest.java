/*
 * Checks that changing a colour that Color.fromText returned for a name does not change what a
 * later lookup of that name gives.
 */
package com.braberex.util.graphics;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ColorTest {

    @Test
    public void changingANamedColourLeavesTheNameTable() {
        Color.fromText("red").setInt(0x00FF00);
        assertEquals("#FF0000", Color.fromText("red").toCSSHex());
    }
}
