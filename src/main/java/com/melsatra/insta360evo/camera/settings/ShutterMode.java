/*
 * Holds the two shutter modes with their localized names. The strings are resolved once, when the
 * enum class is first initialized, so later string lookups do not change mName.
 */
package com.melsatra.insta360evo.camera.settings;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360evo.R;

public enum ShutterMode {

    SPORT(FrameworksStringUtils.getInstance().getString(R.string.capture_setting_shutter_mode_high_speed)),
    AUTO(FrameworksStringUtils.getInstance().getString(R.string.capture_setting_shutter_mode_auto)),;

    public String mName;

    ShutterMode(String name) {
        mName = name;
    }
}
