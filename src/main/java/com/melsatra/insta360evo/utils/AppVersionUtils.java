package com.melsatra.insta360evo.utils;

import android.text.TextUtils;

import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;

/**
 * The app's own version against the newest one offered to it, the app counterpart of
 * FirmwareVersionUtils. The newest version is the one an app-upgrade check stored under
 * {@link #KEY_LATEST_APP_VERSION_NAME} ("major.minor.patch"); while none was stored the app counts
 * as up to date.
 */
public class AppVersionUtils {

    /** Where an app-upgrade check keeps the newest app version name it was offered. */
    public static final String KEY_LATEST_APP_VERSION_NAME = "app_latest_version_name";

    /**
     * Whether the reminder (the red dot on the about row) for a normal app upgrade is still due in
     * this run of the app. Cleared once the person has opened the app upgrade.
     */
    private static volatile boolean sIsAppNormalUpgradeNeedNotify = true;

    /**
     * True only when a newest version is known and it is strictly newer than the installed one.
     */
    public static boolean hasLaterAppVersion() {
        String latest = getLatestAppVersionName();
        String installed = FrameworksSystemUtils.getAppVersionName();
        if (TextUtils.isEmpty(latest) || TextUtils.isEmpty(installed)) {
            return false;
        }
        return new VersionComparator().compare(latest, installed) > 0;
    }

    /**
     * A later version exists, the person did not choose "don't remind me" for that version (the
     * APP_UPGRADE_NOT_PROMPT_VERSION_NAME preference) and has not opened the upgrade since.
     */
    public static boolean isNeedAppNormalUpgradeNotify() {
        return hasLaterAppVersion()
                && !getLatestAppVersionName().equalsIgnoreCase(SharedPreferenceUtils.getString(
                EvoAppConstants.SharePreferenceKey.APP_UPGRADE_NOT_PROMPT_VERSION_NAME, ""))
                && sIsAppNormalUpgradeNeedNotify;
    }

    /**
     * The person opened the app upgrade: no more reminder in this run of the app.
     */
    public static void setAppNormalUpgradeNotified() {
        sIsAppNormalUpgradeNeedNotify = false;
    }

    /** The newest app version offered, or null when none is known. */
    public static String getLatestAppVersionName() {
        return SharedPreferenceUtils.getString(KEY_LATEST_APP_VERSION_NAME, null);
    }
}
