/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Walden" style
 * filter (one instance).
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterWalden extends StyleFilter {

    private static final StyleFilterWalden sInstance = new StyleFilterWalden();

    private StyleFilterWalden() {
        super("Walden", "walden");
    }

    public static StyleFilterWalden getInstance() {
        return sInstance;
    }
}
