/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Sutro" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterSutro extends StyleFilter {

    private static final StyleFilterSutro sInstance = new StyleFilterSutro();

    private StyleFilterSutro() {
        super("Sutro", "sutro");
    }

    public static StyleFilterSutro getInstance() {
        return sInstance;
    }
}
