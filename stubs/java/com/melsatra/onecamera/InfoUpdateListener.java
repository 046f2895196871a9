/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * camera's answers to requests and its own notifications, delivered on the listener's Handler.
 * Called members only.
 */
package com.melsatra.onecamera;

public interface InfoUpdateListener {

    /**
     * A request's answer or a notification. updateType says which (for example 53 SET_OPTIONS,
     * 54 GET_OPTIONS, 77 CAMERA_STATUS_NOTIFY); cameraInfo is the matching response object, or
     * null for types that carry none.
     */
    void onCameraInfoNotify(int updateType, int errorCode, Object cameraInfo);

    /** The live stream reached its push address. */
    void onLivePushStarted(String url);

    /** The frame rate of the recording that just started. */
    void onRecordFpsUpdate(int fps);
}
