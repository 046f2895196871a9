/*
 * Stand-in for the maker's frameworks library, not served by any registry: no look-up table, the
 * colours as recorded (one instance).
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

public class LutFilterOriginal extends LutFilter {

    private static final LutFilterOriginal sInstance = new LutFilterOriginal();

    private LutFilterOriginal() {
        super("Original");
    }

    public static LutFilterOriginal getInstance() {
        return sInstance;
    }
}
