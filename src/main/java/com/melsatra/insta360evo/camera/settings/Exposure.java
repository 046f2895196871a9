/*
 * Exposure modes, each holding an integer code in mValue, a string resource for its name and two
 * drawables for the checked and normal icon states.
 */
package com.melsatra.insta360evo.camera.settings;

import com.melsatra.insta360evo.R;

public enum Exposure {

    AUTO(0, R.string.exposure_auto, R.drawable.ic_exposure_auto_checked, R.drawable.ic_exposure_auto_normal),
    ISO_FIRST(1, R.string.exposure_iso, R.drawable.ic_exposure_iso_checked, R.drawable.ic_exposure_iso_normal),
    SHUTTER_FIRST(2, R.string.exposure_shutter, R.drawable.ic_exposure_shutter_checked, R.drawable.ic_exposure_shutter_normal),
    MANUAL(3, R.string.exposure_manual, R.drawable.ic_exposure_manual_checked, R.drawable.ic_exposure_manual_normal);

    public int mValue, mNameResId, mIconResIdEnabled, mIconResIdDisabled;

    Exposure(int value, int nameResId, int iconResIdEnabled, int iconResIdDisabled) {
        mValue = value;
        mNameResId = nameResId;
        mIconResIdEnabled = iconResIdEnabled;
        mIconResIdDisabled = iconResIdDisabled;
    }

    /**
     * Maps a code back to its mode, 0 to AUTO through 3 to MANUAL, and any other value to null.
     * The cases repeat each mValue by hand, so a new constant also needs a case here.
     */
    public static Exposure getExposureForValue(int value) {
        Exposure exposure = null;
        switch (value) {
            case 0:
                exposure = AUTO;
                break;
            case 1:
                exposure = ISO_FIRST;
                break;
            case 2:
                exposure = SHUTTER_FIRST;
                break;
            case 3:
                exposure = MANUAL;
                break;
        }

        return exposure;
    }
}
