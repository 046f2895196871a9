/*
 * Sends capture-screen analytics through UmengAnalytics.count: each public method builds a new
 * string-to-string map of parameters and pairs it with one CaptureAnalyticsEvent constant. The
 * four mode-switch methods go through switchMode and the three live-stop methods through
 * countLiveDuration, so each group sends the same keys. No state is kept between calls, and every
 * value is an enum name or a decimal string.
 */
package com.melsatra.insta360evo.statistic.camera;

import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.settings.Mode;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the capture screen: entering it, switching its mode, shooting and recording and
 * how they ended, and the steps of a live stream. Durations are sent in whole seconds.
 */
public class CaptureUmengAnalytics {

    /**
     * These keys are shared across events: mode holds a Mode name, capture_mode a
     * CaptureActivity.CaptureMode name and evo_mode an EvoCamera.EvoStatusMode name. Renaming a
     * key changes what every event using it reports.
     */
    private static final String KEY_MODE = "mode";
    private static final String KEY_CAPTURE_MODE = "capture_mode";
    private static final String KEY_EVO_MODE = "evo_mode";
    private static final String KEY_ERROR_CODE = "error_code";
    private static final String KEY_DURATION = "duration";

    public static void captureActivityEntered() {
        // Events without parameters still get an empty map, not null.
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_Enter, new HashMap<>());
    }

    public static void captureModeSwitchToCapture() {
        switchMode(CaptureActivity.CaptureMode.CAPTURE);
    }

    public static void captureModeSwitchToRecord() {
        switchMode(CaptureActivity.CaptureMode.RECORD);
    }

    public static void captureModeSwitchToLive() {
        switchMode(CaptureActivity.CaptureMode.LIVE);
    }

    public static void captureModeSwitchToLiveAnimation() {
        switchMode(CaptureActivity.CaptureMode.LIVE_ANIMATION);
    }

    /**
     * Records the mode being switched to by its enum name; switching to live sends
     * capture_mode=LIVE.
     */
    private static void switchMode(CaptureActivity.CaptureMode captureMode) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_CAPTURE_MODE, captureMode.name());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_SwitchMode, map);
    }

    public static void captureDoCapture(Mode mode) {
        Map<String, String> map = new HashMap<>();
        // A null mode makes name() throw NullPointerException before anything is sent.
        map.put(KEY_MODE, mode.name());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_DoCapture, map);
    }

    public static void captureDoRecord(Mode mode, EvoCamera.EvoStatusMode evoMode) {
        Map<String, String> map = new HashMap<>();
        // Both the capture setting and the camera's status mode go into one event, under separate
        // keys.
        map.put(KEY_MODE, mode.name());
        map.put(KEY_EVO_MODE, evoMode.name());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_DoRecord, map);
    }

    public static void captureCaptureSuccess() {
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_CaptureSuccess, new HashMap<>());
    }

    public static void captureCaptureFail(int errorCode) {
        Map<String, String> map = new HashMap<>();
        // The code is sent as its decimal string, so -1 becomes "-1".
        map.put(KEY_ERROR_CODE, String.valueOf(errorCode));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_CaptureFail, map);
    }

    public static void captureRecordSuccess(long recordTimeMillis) {
        Map<String, String> map = new HashMap<>();
        // Integer division truncates to whole seconds: 2999 ms is sent as 2, and any recording
        // under 1000 ms as 0.
        map.put(KEY_DURATION, String.valueOf(recordTimeMillis / 1000));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_RecordSuccess, map);
    }

    public static void captureRecordFail(int errorCode) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_ERROR_CODE, String.valueOf(errorCode));
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_RecordFail, map);
    }

    /**
     * Unlike the methods above, the live methods are named exactly after their events.
     */
    public static void CameraPage_ClickShutter(CaptureActivity.CaptureMode captureMode) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_CAPTURE_MODE, captureMode.name());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_ClickShutter, map);
    }

    public static void CameraPage_LivePushSuccess(CaptureActivity.CaptureMode captureMode) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_CAPTURE_MODE, captureMode.name());
        UmengAnalytics.count(CaptureAnalyticsEvent.CameraPage_LivePushSuccess, map);
    }

    /**
     * Ends the live steps; liveSeconds is already in seconds and is not converted.
     */
    public static void CameraPage_LiveStop(CaptureActivity.CaptureMode captureMode, int liveSeconds) {
        countLiveDuration(CaptureAnalyticsEvent.CameraPage_LiveStop, captureMode, liveSeconds);
    }

    public static void CameraPage_StopLive(CaptureActivity.CaptureMode captureMode, int liveSeconds) {
        countLiveDuration(CaptureAnalyticsEvent.CameraPage_StopLive, captureMode, liveSeconds);
    }

    public static void CameraPage_StopLiveSuccess(CaptureActivity.CaptureMode captureMode, int liveSeconds) {
        countLiveDuration(CaptureAnalyticsEvent.CameraPage_StopLiveSuccess, captureMode, liveSeconds);
    }

    /**
     * Used by the three live-stop events, so each sends capture_mode and duration with the same
     * meaning, e.g. LIVE and 95.
     */
    private static void countLiveDuration(CaptureAnalyticsEvent event, CaptureActivity.CaptureMode captureMode, int liveSeconds) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_CAPTURE_MODE, captureMode.name());
        map.put(KEY_DURATION, String.valueOf(liveSeconds));
        UmengAnalytics.count(event, map);
    }
}
