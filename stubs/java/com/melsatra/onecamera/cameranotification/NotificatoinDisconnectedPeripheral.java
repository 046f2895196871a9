/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: a
 * paired Bluetooth peripheral went away (type 14). Called members only.
 */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDisconnectedPeripheral {

    public BTPeripheral peripheral;

    public NotificatoinDisconnectedPeripheral(BTPeripheral peripheral) {
        this.peripheral = peripheral;
    }
}
