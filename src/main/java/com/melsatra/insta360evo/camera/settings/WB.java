/*
 * Lists the white balance presets. Each one holds the integer the camera uses for it, a name
 * string, and icons for the enabled and disabled states, and getWBForValue maps a camera integer
 * back to its preset.
 */
package com.melsatra.insta360evo.camera.settings;

import com.melsatra.insta360evo.R;

// 白平衡
public enum WB {

    AUTO(0, R.string.wb_auto, R.drawable.ic_wb_auto_checked, R.drawable.ic_wb_auto_normal),
    INCANDESCENT(1, R.string.wb_incandescent, R.drawable.ic_wb_daylight_checked, R.drawable.ic_wb_daylight_normal),
    SUNRISE(2, R.string.wb_outdoor, R.drawable.ic_wb_outdoor_checked, R.drawable.ic_wb_outdoor_normal),
    FLUORESCENT(3, R.string.wb_fluorescent, R.drawable.ic_wb_light_checked, R.drawable.ic_wb_light_normal),
    SUNNY(4, R.string.wb_sunny, R.drawable.ic_wb_sun_checked, R.drawable.ic_wb_sun_normal),
    CLOUDY(5, R.string.wb_cloud, R.drawable.ic_wb_cloud_checked, R.drawable.ic_wb_cloud_normal),;

    public int mValue;
    public int mNameResId;
    public int mIconResIdEnabled;
    public int mIconResIdDisabled;

    WB(int value, int nameResId, int iconResIdEnabled, int iconResIdDisabled) {
        mValue = value;
        mNameResId = nameResId;
        mIconResIdEnabled = iconResIdEnabled;
        mIconResIdDisabled = iconResIdDisabled;
    }

    /**
     * Scans the presets in declaration order and returns the first whose camera value equals the
     * argument. A value with no preset, such as 6, returns null.
     */
    public static WB getWBForValue(int value) {
        WB[] wbs = WB.values();
        for (WB wb : wbs) {
            if (wb.mValue == value) {
                return wb;
            }
        }
        return null;
    }
}
