/*
 * Maps each capture or record mode to its name string, its checked and unchecked icons, and the
 * integer the camera uses for it, and turns a camera integer back into a mode. The same integer
 * means a different mode depending on whether the camera is recording, so the lookup needs both
 * values.
 */
package com.melsatra.insta360evo.camera.settings;

import com.melsatra.insta360evo.R;

public enum Mode {

    CAPTURE_NORMAL(R.string.capture_mode_capture_normal, R.drawable.ic_capture_mode_capture_checked, R.drawable.ic_capture_mode_capture_unchecked, 0),
    HDR_CAPTURE(R.string.capture_mode_hdr, R.drawable.ic_capture_mode_hdr_checked, R.drawable.ic_capture_mode_hdr_unchecked, 1),
    /**
     * BURST, LIVE and LIVE_ANIMATION carry -1 as their camera value, and the live modes also carry
     * -1 for every resource id, so they never match any case in getMode.
     */
    BURST(R.string.capture_mode_burst, R.drawable.ic_capture_mode_burst_checked, R.drawable.ic_capture_mode_burst_unchecked, -1),
    INTERVAL(R.string.capture_mode_interval, R.drawable.ic_capture_mode_interval_checked, R.drawable.ic_capture_mode_interval_unchecked, 2),
    RECORD_NORMAL(R.string.capture_mode_record, R.drawable.ic_capture_mode_record_checked, R.drawable.ic_capture_mode_record_unchecded, 0),
    BULLETTIME(R.string.capture_mode_bullettime, R.drawable.ic_capture_mode_bullettime_checked, R.drawable.ic_capture_mode_bullettime_unchecked, 1),
    TIMELAPSE(R.string.capture_mode_timelapse, R.drawable.ic_capture_mode_timelapse_checked, R.drawable.ic_capture_mode_timelapse_unchecked, 2),
    HDR_RECORD(R.string.capture_mode_hdr, R.drawable.ic_capture_mode_hdr_checked, R.drawable.ic_capture_mode_hdr_unchecked, 3),
    LIVE(-1, -1, -1, -1),
    LIVE_ANIMATION(-1, -1, -1, -1)
    ;

    public int mNameResId;
    public int mIconCheckedResId;
    public int mIconUncheckedResId;
    public int mValueInCamera;

    Mode(int nameResId, int iconCheckedResId, int iconUncheckedResId, int valueInCamera) {
        mNameResId = nameResId;
        mIconCheckedResId = iconCheckedResId;
        mIconUncheckedResId = iconUncheckedResId;
        mValueInCamera = valueInCamera;
    }

    /**
     * isRecord picks the table, and value picks the entry in it: getMode(2, true) gives TIMELAPSE,
     * while getMode(2, false) gives INTERVAL. Only 0, 1 and 2 are matched. Any other value returns
     * null, which callers must handle, and HDR_RECORD (3) is never returned.
     */
    public static Mode getMode(int value, boolean isRecord) {
        if (isRecord) {
            switch (value) {
                case 0:
                    return RECORD_NORMAL;
                case 1:
                    return BULLETTIME;
                case 2:
                    return TIMELAPSE;
            }
        } else {
            switch (value) {
                case 0:
                    return CAPTURE_NORMAL;
                case 1:
                    return HDR_CAPTURE;
                case 2:
                    return INTERVAL;
            }
        }
        return null;
    }
}
