/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: change
 * the timelapse options of a mode. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class SetTimelapseOptions {

    /** 1: timelapse video, 2: interval photos. */
    public int mode;
    public TimelapseOptionsInfo timelapse_options;
}
