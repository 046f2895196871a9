/*
 * Stand-in for the maker's frameworks library: reads the app's strings through the application's
 * resources, so that code without a Context can use them.
 */
package com.melsatra.insta360.frameworks.app;

public class FrameworksStringUtils {

    private static final FrameworksStringUtils sInstance = new FrameworksStringUtils();

    public static FrameworksStringUtils getInstance() {
        return sInstance;
    }

    public String getString(int resId) {
        return FrameworksApplication.getInstance().getString(resId);
    }

    public String getString(int resId, Object... formatArgs) {
        return FrameworksApplication.getInstance().getString(resId, formatArgs);
    }
}
