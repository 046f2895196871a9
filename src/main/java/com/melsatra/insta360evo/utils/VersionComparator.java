/*
 * Orders dotted three-part version strings numerically. parseVersion() turns each string into
 * three Longs, and compare() checks them from left to right, so 1.10.0 sorts after 1.9.5. A null
 * string, a string without exactly three parts, or a string with a non-numeric part is treated as
 * 0.0.0.
 */
package com.melsatra.insta360evo.utils;

import java.util.Comparator;

public class VersionComparator implements Comparator<String> {

    @Override
    public int compare(String s1, String s2) {
        Long[] version1 = parseVersion(s1);
        Long[] version2 = parseVersion(s2);
        // Both arrays always have length 3, so indexing version2 by version1's length stays in
        // bounds.
        for (int i = 0; i < version1.length; i++) {
            if (version1[i] < version2[i]) {
                return -1;
            }
            if (version1[i] > version2[i]) {
                return 1;
            }
        }
        return 0;
    }
    private Long[] parseVersion(String s) {
        Long[] result = new Long[3];
        boolean valid = s != null;
        String[] versions = s == null ? new String[0] : s.split("\\.");
        valid &= versions.length == 3;
        try {
            for (int i = 0; i < versions.length; i++) {
                result[i] = Long.parseLong(versions[i]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
        // Invalid input falls back to zeros, so "abc" and "0.0.0" compare as equal.
        return valid ? result : new Long[]{0L, 0L, 0L};
    }
}
