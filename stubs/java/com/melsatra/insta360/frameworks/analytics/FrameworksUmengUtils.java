/*
 * Stand-in for the maker's frameworks library, not served by any registry: helpers that build the
 * parameter maps of Umeng analytics events (see UmengAnalytics, which records them locally).
 */
package com.melsatra.insta360.frameworks.analytics;

import com.melsatra.insta360.frameworks.model.manager.LanguageManager;

import java.util.AbstractMap;
import java.util.Locale;
import java.util.Map;

public class FrameworksUmengUtils {

    private static final String KEY_LANGUAGE = "language";

    /** Puts one key-value pair into an event's parameter map; a null map or entry is ignored. */
    public static void addEntryToMap(Map<String, String> map, Map.Entry<String, String> entry) {
        if (map == null || entry == null) {
            return;
        }
        map.put(entry.getKey(), entry.getValue());
    }

    /** The phone's language and region, for example "language" = "en-US". */
    public static Map.Entry<String, String> getLanguage() {
        Locale locale = LanguageManager.getInstance().getSystemOriginalLocale();
        String value = locale == null ? "UnKnown" : locale.toLanguageTag();
        return new AbstractMap.SimpleEntry<>(KEY_LANGUAGE, value);
    }
}
