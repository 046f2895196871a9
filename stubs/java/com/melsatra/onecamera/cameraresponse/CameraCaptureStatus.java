/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: what
 * the camera is doing. Called members only.
 */
package com.melsatra.onecamera.cameraresponse;

public class CameraCaptureStatus {

    /**
     * 0: idle, 1: recording, 2: timelapse video, 3: interval photos, 4: taking a picture, 5: HDR
     * bracket, 6: live, 7: bullet time, 9: HDR video.
     */
    public int state;
    /** Seconds since the work started; for interval photos, the pictures taken. */
    public int capture_time;

    public CameraCaptureStatus(int state, int capture_time) {
        this.state = state;
        this.capture_time = capture_time;
    }
}
