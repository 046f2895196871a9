/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * gyro calibration finished (type 65); the notification's error code tells how. Called members
 * only.
 */
package com.melsatra.onecamera.cameraresponse;

public class CalibrateGyroResp {
}
