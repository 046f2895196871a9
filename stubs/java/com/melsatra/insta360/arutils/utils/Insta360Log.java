/*
 * Stand-in for the maker's AR utilities library (com.melsatra.insta360.arutils), not served by any
 * registry: the library's log, written to the Android log. Called members only.
 */
package com.melsatra.insta360.arutils.utils;

import android.util.Log;

public class Insta360Log {

    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }
}
