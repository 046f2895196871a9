package com.melsatra.insta360evo.camera;

import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.utils.EvoAppConstants;

/**
 * What the app remembers of the last camera that became ready (EvoCamera stores it).
 */
public class EvoCameraUtils {

    public static String getCameraLastConnectedSerial() {
        return SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.CAMERA_LAST_CONNECT_SERIAL, null);
    }

    public static String getCameraLastConnectedFirmwareVersion() {
        return SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.CAMERA_LAST_CONNECT_FIRMWARE_VERSION, null);
    }
}
