/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: start
 * a timelapse video or interval photos. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class StartTimelapse {

    /** 1: timelapse video, 2: interval photos. */
    public int mode;
    /** Metadata written with each interval photo. */
    public byte[] extraData;
}
