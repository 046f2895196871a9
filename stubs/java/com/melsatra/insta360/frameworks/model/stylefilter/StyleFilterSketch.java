/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Sketch" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterSketch extends StyleFilter {

    private static final StyleFilterSketch sInstance = new StyleFilterSketch();

    private StyleFilterSketch() {
        super("Sketch", "sketch");
    }

    public static StyleFilterSketch getInstance() {
        return sInstance;
    }
}
