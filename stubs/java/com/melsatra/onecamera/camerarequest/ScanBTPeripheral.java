/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: let
 * the camera look for Bluetooth peripherals. Called members only.
 */
package com.melsatra.onecamera.camerarequest;

public class ScanBTPeripheral {

    /** 1: remote controls. */
    public int peripheral_type;
}
