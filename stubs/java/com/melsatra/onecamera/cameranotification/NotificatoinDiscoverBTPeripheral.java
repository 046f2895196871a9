/*
 * Stand-in for the camera maker's SDK (com.melsatra.onecamera), not served by any registry: the
 * peripherals a Bluetooth scan found (type 12). Called members only.
 */
package com.melsatra.onecamera.cameranotification;

public class NotificatoinDiscoverBTPeripheral {

    public BTPeripheral[] peripherals;

    public NotificatoinDiscoverBTPeripheral(BTPeripheral[] peripherals) {
        this.peripherals = peripherals;
    }
}
