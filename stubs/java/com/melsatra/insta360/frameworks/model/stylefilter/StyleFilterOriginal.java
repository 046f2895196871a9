/*
 * Stand-in for the maker's frameworks library, not served by any registry: the "Original" style
 * filter (one instance): the picture as it was shot.
 */
package com.melsatra.insta360.frameworks.model.stylefilter;

public class StyleFilterOriginal extends StyleFilter {

    private static final StyleFilterOriginal sInstance = new StyleFilterOriginal();

    private StyleFilterOriginal() {
        super("Original", "original");
    }

    public static StyleFilterOriginal getInstance() {
        return sInstance;
    }
}
