/*
 * Stand-in for the maker's frameworks library (not served by any registry): the tagged logger.
 * Called members only; writes to android.util.Log under the class's simple name.
 */
package com.melsatra.insta360.frameworks.log;

import android.util.Log;

public class Logger {

    private final String mTag;

    private Logger(String tag) {
        mTag = tag;
    }

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    public void d(String msg) {
        Log.d(mTag, String.valueOf(msg));
    }

    public void i(String msg) {
        Log.i(mTag, String.valueOf(msg));
    }

    public void v(String msg) {
        Log.v(mTag, String.valueOf(msg));
    }

    public void e(String msg) {
        Log.e(mTag, String.valueOf(msg));
    }
}
