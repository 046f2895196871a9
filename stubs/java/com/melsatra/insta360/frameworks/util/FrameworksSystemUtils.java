/*
 * Stand-in for the maker's frameworks library: phone facts the app asks for. Called members only.
 */
package com.melsatra.insta360.frameworks.util;

import android.provider.Settings;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

public class FrameworksSystemUtils {

    /** An id of this phone for this app: the Android id, else the app's local id. */
    public static String getCustomizedDeviceID() {
        FrameworksApplication app = FrameworksApplication.getInstance();
        String androidId = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(androidId) ? app.getFrameworksConfig().getAppLocalId() : androidId;
    }
}
