/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: pair
 * the camera with a Bluetooth peripheral that a scan found. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

import com.melsatra.onecamera.cameranotification.BTPeripheral;

public class ConnectToBTPeripheral {

    public BTPeripheral peripheral;
}
