/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Rise" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterRise extends StyleFilter {

    private static final StyleFilterRise sInstance = new StyleFilterRise();

    private StyleFilterRise() {
        super("Rise", "rise");
    }

    public static StyleFilterRise getInstance() {
        return sInstance;
    }
}
