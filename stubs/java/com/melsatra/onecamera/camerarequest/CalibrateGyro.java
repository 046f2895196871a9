/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * gyro calibration request: how many samples the camera averages while it lies still. Called
 * members only.
 */
package com.melsatra.onecamera.camerarequest;

public class CalibrateGyro {

    public int gyro_count;
}
