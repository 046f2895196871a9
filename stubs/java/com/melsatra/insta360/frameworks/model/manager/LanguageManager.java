/*
 * Stand-in for the maker's frameworks library: the app's language, the one its resources use
 * (the phone's language until the app's language setting switches them), among those the app
 * offers (English otherwise).
 */
package com.melsatra.insta360.frameworks.model.manager;

import android.content.res.Resources;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.model.Language;

import java.util.Locale;

public class LanguageManager {

    private static final LanguageManager sInstance = new LanguageManager();

    public static LanguageManager getInstance() {
        return sInstance;
    }

    /** The phone's own language setting. */
    public Locale getSystemOriginalLocale() {
        return Resources.getSystem().getConfiguration().getLocales().get(0);
    }

    public Language getCurrentLanguage() {
        Locale locale = FrameworksApplication.getInstance() == null ? getSystemOriginalLocale()
                : FrameworksApplication.getInstance().getResources().getConfiguration().getLocales().get(0);
        if (Locale.CHINESE.getLanguage().equals(locale.getLanguage())) {
            boolean traditional = "TW".equals(locale.getCountry()) || "HK".equals(locale.getCountry())
                    || "Hant".equals(locale.getScript());
            return traditional ? Language.TRADITIONAL_CHINESE : Language.SIMPLIFIED_CHINESE;
        }
        for (Language language : Language.values()) {
            if (language.getLocale().getLanguage().equals(locale.getLanguage())) {
                return language;
            }
        }
        return Language.ENGLISH;
    }

    public boolean isCurrentLanguage(Language language) {
        return getCurrentLanguage() == language;
    }
}
