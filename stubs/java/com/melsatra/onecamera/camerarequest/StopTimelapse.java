/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: stop a
 * timelapse video or interval photos. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class StopTimelapse {

    /** The mode that was started. */
    public int mode;
    /** Metadata written with the timelapse video. */
    public byte[] extraData;
}
