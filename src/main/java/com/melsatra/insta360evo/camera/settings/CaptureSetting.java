/*
 * Enumerates the capture-setting items, each pairing a drawable for its selected state with one
 * for its unselected state and an isSpecial flag, all fixed at construction and read through three
 * getters. The declaration order is the order values() returns, so code that iterates the enum
 * sees MODE first and DASHBOARD last.
 */
package com.melsatra.insta360evo.camera.settings;

import com.melsatra.insta360evo.R;

public enum CaptureSetting {

    MODE(R.drawable.ic_capture_mode_capture_checked,
         R.drawable.ic_capture_mode_capture_unchecked, false),
    BITRATE(R.drawable.ic_capture_bitrate_checked,
            R.drawable.ic_capture_bitrate_normal, false),
    EXPOSURE(R.drawable.ic_exposure_checked,
             R.drawable.ic_exposure_normal, false),
    LATENCY(R.drawable.ic_capture_latency_checked,
            R.drawable.ic_capture_latency_normal, false),
    EV(R.drawable.ic_capture_ev_checked,
       R.drawable.ic_capture_ev_normal, false),
    EV_INTERVAL(R.drawable.icon_capture_ev_interval_checked,
                R.drawable.icon_capture_ev_interval_normal, false),
    WB(R.drawable.ic_wb_checked,
       R.drawable.ic_wb_normal, false),
    SHUTTER(R.drawable.ic_shutter_checked,
            R.drawable.ic_shutter_normal, false),
    ISO(R.drawable.ic_capture_iso_checked,
        R.drawable.ic_capture_iso_normal, false),
    /**
     * Uses the same two drawables as ISO, so only the constant itself tells the two items apart.
     */
    ISO_TOP_LIMIT(R.drawable.ic_capture_iso_checked,
                  R.drawable.ic_capture_iso_normal, false),
    /**
     * Likewise shares both drawables with SHUTTER.
     */
    SHUTTER_MODE(R.drawable.ic_shutter_checked,
                 R.drawable.ic_shutter_normal, false),
    RESOLUTION(R.drawable.ic_capture_resolution_checked,
               R.drawable.ic_capture_resolution_normal, false),
    /**
     * isSpecial is true for exactly four constants: LOG, RAW, GSV and DASHBOARD.
     */
    LOG(R.drawable.ic_capture_log_checked,
        R.drawable.ic_capture_log_normal, true),
    RAW(R.drawable.ic_capture_raw_checked,
        R.drawable.ic_capture_raw_normal, true),
    INTERVAL(R.drawable.ic_capture_interval_checked,
             R.drawable.ic_capture_interval_unchecked, false),
    FPS(R.drawable.ic_capture_fps_checked,
        R.drawable.ic_capture_fps_unchecked, false),
    BURST_RATE(R.drawable.ic_capture_burst_rate_checked,
               R.drawable.ic_capture_burst_rate_unchecked, false),
    GSV(R.drawable.ic_capture_gsv_checked,
        R.drawable.ic_capture_gsv_unchecked, true),
    DASHBOARD(R.drawable.ic_capture_dashboard_checked,
              R.drawable.ic_capture_dashboard_unchecked, true);

    /**
     * Android drawable resource IDs from R, set once in the constructor and never changed by this
     * enum.
     */
    private int mImageSelectedResId, mImageUnSelectedResId;
    private boolean mIsSpecial;

    /**
     * Arguments run selected icon, unselected icon, then isSpecial, in the order each constant
     * passes them.
     */
    CaptureSetting(int selectedResId, int unSelectedResId, boolean isSpecial) {
        mImageSelectedResId = selectedResId;
        mImageUnSelectedResId = unSelectedResId;
        mIsSpecial = isSpecial;
    }

    public int getImageSelectedResId() {
        return mImageSelectedResId;
    }

    public int getImageUnSelectedResId() {
        return mImageUnSelectedResId;
    }

    public boolean isSpecial() {
        return mIsSpecial;
    }

}
