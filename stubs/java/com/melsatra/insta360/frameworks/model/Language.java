/*
 * Stand-in for the maker's frameworks library: the languages the app is offered in.
 */
package com.melsatra.insta360.frameworks.model;

import java.util.Locale;

public enum Language {
    ENGLISH(Locale.ENGLISH),
    SIMPLIFIED_CHINESE(Locale.SIMPLIFIED_CHINESE),
    TRADITIONAL_CHINESE(Locale.TRADITIONAL_CHINESE),
    JAPANESE(Locale.JAPANESE),
    KOREAN(Locale.KOREAN),
    GERMAN(Locale.GERMAN),
    FRENCH(Locale.FRENCH),
    ITALIAN(Locale.ITALIAN);

    private final Locale mLocale;

    Language(Locale locale) {
        mLocale = locale;
    }

    public Locale getLocale() {
        return mLocale;
    }

    /** The language's name, written in that language. */
    public String getLanguageText() {
        String name = mLocale.getDisplayName(mLocale);
        return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(mLocale) + name.substring(1);
    }
}
