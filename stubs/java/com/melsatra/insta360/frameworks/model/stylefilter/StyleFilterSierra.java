/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Sierra" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterSierra extends StyleFilter {

    private static final StyleFilterSierra sInstance = new StyleFilterSierra();

    private StyleFilterSierra() {
        super("Sierra", "sierra");
    }

    public static StyleFilterSierra getInstance() {
        return sInstance;
    }
}
