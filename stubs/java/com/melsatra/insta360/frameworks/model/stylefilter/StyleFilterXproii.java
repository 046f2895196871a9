/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "X-Pro II" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterXproii extends StyleFilter {

    private static final StyleFilterXproii sInstance = new StyleFilterXproii();

    private StyleFilterXproii() {
        super("X-Pro II", "xproii");
    }

    public static StyleFilterXproii getInstance() {
        return sInstance;
    }
}
