/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: one
 * video stream of a preview stream request. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class VideoParam {

    public int width;
    public int height;
    public int fps;
    /** Bits per second; 0 lets the camera choose. */
    public int bitrate;
    public boolean enableGyro;
}
