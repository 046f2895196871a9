package com.melsatra.insta360evo;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.melsatra.insta360evo";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Official";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "1.2.1";
}
