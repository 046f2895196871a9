/*
 * Returns a "local" key paired with the country from the application's fetched location data, or
 * "UnKnown" if no data has been fetched; the country itself may still be null.
 */
package com.melsatra.insta360evo.utils;

import com.melsatra.insta360evo.app.EvoApplication;

import java.util.AbstractMap;
import java.util.Map;

public class EvoUmengUtils {

    private static final String KEY_LOCAL = "local";

    public static Map.Entry<String, String> getLocal() {
        String countryName = "UnKnown";
        if (EvoApplication.getInstance().mFetchLocationResultData != null) {
            countryName = EvoApplication.getInstance().mFetchLocationResultData.country;
        }
        return new AbstractMap.SimpleEntry<>(EvoUmengUtils.KEY_LOCAL, countryName);
    }

}
