/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: a
 * range of gyro samples by index; without bounds, all of them. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class GyroOptionIndexRange {
}
