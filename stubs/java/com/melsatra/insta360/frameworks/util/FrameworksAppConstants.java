/*
 * Stand-in for the maker's frameworks library: the app's folders, relative to the storage root,
 * under the directory that the app's config names.
 */
package com.melsatra.insta360.frameworks.util;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FrameworksAppConstants {

    public static class Constants {
        public static final String DIR_MAIN = FrameworksApplication.getInstance().getFrameworksConfig().getAppDirectory();
        public static final String DIR_MAIN_CACHE = DIR_MAIN + "cache/";
        public static final String DIR_MAIN_CACHE_SERVER_ANALYTICS = DIR_MAIN_CACHE + "serverAnalytics/";
    }
}
