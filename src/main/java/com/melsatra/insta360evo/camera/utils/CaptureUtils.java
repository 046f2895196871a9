/*
 * Builds the display label for a capture resolution. LIVE and LIVE_ANIMATION modes use their own
 * labels for six resolutions, and every other case goes through the general switch.
 */
package com.melsatra.insta360evo.camera.utils;

import com.melsatra.insta360evo.camera.settings.CaptureResolution;
import com.melsatra.insta360evo.camera.ui.CaptureActivity;

public class CaptureUtils {

    public static String getCustomizedCaptureResolutionName(CaptureResolution resolution, CaptureActivity.CaptureMode captureMode, int sharpness) {
        if (captureMode == CaptureActivity.CaptureMode.LIVE ||
                captureMode == CaptureActivity.CaptureMode.LIVE_ANIMATION) {
            if (resolution == CaptureResolution.CAPTURE_720P) {
                return "720p";
            } else if (resolution == CaptureResolution.CAPTURE_960P) {
                // Only a sharpness of exactly 2 labels 960P as "960p" in live modes; any other
                // value gives "720p".
                if (sharpness == 2) {
                    return "960p";
                } else {
                    return "720p";
                }
            } else if (resolution == CaptureResolution.CAPTURE_1088P) {
                return "960p";
            } else if (resolution == CaptureResolution.CAPTURE_1280P) {
                return "1080p";
            } else if (resolution == CaptureResolution.CAPTURE_1520P) {
                return "1280p";
            } else if (resolution == CaptureResolution.CAPTURE_1920P) {
                return "1920p";
            }
        }
        // Live-mode resolutions not matched above also land here. Example: CAPTURE_1920P_50FPS in
        // LIVE mode returns "4k 50fps", and CAPTURE_2880P in LIVE mode returns "5.7k 30fps".
        switch (resolution) {
            case CAPTURE_1920P:
                return "4k 30fps";
            case CAPTURE_1920P_50FPS:
                return "4k 50fps";
            case CAPTURE_1920P_60FPS:
                return "4k 60fps";
            case CAPTURE_2880P:
                return "5.7k 30fps";
            case CAPTURE_1504P_100FPS:
                return "3k 100fps";
            default:
                // Keeps the enum's case, so a hypothetical CAPTURE_XYZ would show as "XYZ".
                return resolution.name().replaceFirst("CAPTURE_", "");
        }
    }
}
