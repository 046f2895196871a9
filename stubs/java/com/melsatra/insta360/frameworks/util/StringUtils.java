/*
 * Stand-in for the maker's frameworks library, not served by any registry: string helpers.
 */
package com.melsatra.insta360.frameworks.util;

public class StringUtils {

    /** True when str ends with suffix, ignoring case; false when either is null. */
    public static boolean endsWithIgnoreCase(String str, String suffix) {
        if (str == null || suffix == null) {
            return false;
        }
        if (suffix.length() > str.length()) {
            return false;
        }
        return str.regionMatches(true, str.length() - suffix.length(), suffix, 0, suffix.length());
    }
}
