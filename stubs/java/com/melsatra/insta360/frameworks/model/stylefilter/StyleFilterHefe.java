/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Hefe" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterHefe extends StyleFilter {

    private static final StyleFilterHefe sInstance = new StyleFilterHefe();

    private StyleFilterHefe() {
        super("Hefe", "hefe");
    }

    public static StyleFilterHefe getInstance() {
        return sInstance;
    }
}
