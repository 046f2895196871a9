/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * timelapse options of a mode. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class TimelapseOptionsInfo {

    /** How long the camera shoots, in seconds; 0: until stopped. */
    public int durationS;
    /** Time between two shots, in milliseconds. */
    public int lapseTimeMs;
}
