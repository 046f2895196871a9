/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: a
 * range of gyro samples by time, in milliseconds from the start of the file. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class GyroOptionTimeRange {

    public long start;
    /** 0: to the end of the file. */
    public long duration;
}
