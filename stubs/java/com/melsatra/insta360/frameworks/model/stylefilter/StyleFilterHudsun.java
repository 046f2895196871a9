/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Hudson" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterHudsun extends StyleFilter {

    private static final StyleFilterHudsun sInstance = new StyleFilterHudsun();

    private StyleFilterHudsun() {
        super("Hudson", "hudson");
    }

    public static StyleFilterHudsun getInstance() {
        return sInstance;
    }
}
