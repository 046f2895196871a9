/*
 * Counts camera-settings events for SD card formatting, firmware upgrade and stitch calibration.
 * Each public method passes one enum constant to a private helper, which tags the event with the
 * camera's current connection method before reporting it.
 */
package com.melsatra.insta360evo.statistic.setting;

import com.melsatra.insta360.frameworks.analytics.IAnalyticsEvent;
import com.melsatra.insta360.frameworks.analytics.UmengAnalytics;
import com.melsatra.insta360evo.camera.EvoCamera;

import java.util.HashMap;
import java.util.Map;

/**
 * Analytics of the camera settings: SD card formatting, firmware upgrade, stitch calibration.
 */
public class SettingUmengAnalystic {

    /**
     * The event id reported is the constant's own name, so renaming a constant changes the id that
     * is recorded.
     */
    private enum Event implements IAnalyticsEvent {
        SDCard_ConfirmFormat, SDCard_FormatSuccess, Setting_DoCameraSDCardFormat, Setting_CameraSDCardFormatSuccess,
        Setting_DoFirmwareUpgrade, Setting_FirmwareUpgradeSuccess,
        Setting_StitchEntered, Setting_DoStitch, Setting_StitchSuccess, Setting_StitchError;

        @Override
        public String getEventId() {
            return name();
        }
    }

    /**
     * The connection method is read again for each event, so it reflects the state at the moment
     * of the call; a null connect method would throw on name().
     */
    private static void count(Event event) {
        Map<String, String> map = new HashMap<>();
        // Stores the enum constant's name as the value, for example the text of the constant
        // itself rather than a number.
        map.put("connect_method", EvoCamera.getInstance().getConnectMethod().name());
        UmengAnalytics.count(event, map);
    }

    public static void sdCardConfirmFormat() {
        count(Event.SDCard_ConfirmFormat);
    }

    public static void sdCardFormatSuccess() {
        count(Event.SDCard_FormatSuccess);
    }

    public static void settingDoCameraSDCardFormat() {
        count(Event.Setting_DoCameraSDCardFormat);
    }

    public static void settingCameraSDCardFormatSuccess() {
        count(Event.Setting_CameraSDCardFormatSuccess);
    }

    public static void settingDoFirmwareUpgrade() {
        count(Event.Setting_DoFirmwareUpgrade);
    }

    public static void settingFirmwareUpgradeSuccess() {
        count(Event.Setting_FirmwareUpgradeSuccess);
    }

    public static void settingStitchEntered() {
        count(Event.Setting_StitchEntered);
    }

    public static void settingDoStitch() {
        count(Event.Setting_DoStitch);
    }

    public static void settingStitchSuccess() {
        count(Event.Setting_StitchSuccess);
    }

    /**
     * Carries the same connect_method tag as every other event in this class.
     */
    public static void settingStitchError() {
        count(Event.Setting_StitchError);
    }
}
