/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Inkwell" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterInkwell extends StyleFilter {

    private static final StyleFilterInkwell sInstance = new StyleFilterInkwell();

    private StyleFilterInkwell() {
        super("Inkwell", "inkwell");
    }

    public static StyleFilterInkwell getInstance() {
        return sInstance;
    }
}
