/*
 * Stand-in for the maker's frameworks library, not served by any registry: the camera's look-up
 * table applied to the video (one instance).
 */
package com.melsatra.insta360.frameworks.model.lutfilter;

public class LutFilterLut extends LutFilter {

    private static final LutFilterLut sInstance = new LutFilterLut();

    private LutFilterLut() {
        super("LUT");
    }

    public static LutFilterLut getInstance() {
        return sInstance;
    }
}
