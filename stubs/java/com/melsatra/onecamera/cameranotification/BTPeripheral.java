/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: a
 * Bluetooth peripheral (a remote control) that the camera found. Called members only.
 */
package com.melsatra.onecamera.cameranotification;

public class BTPeripheral {

    private final String mName;

    /** Made by the camera when a scan finds the peripheral. */
    public BTPeripheral(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
