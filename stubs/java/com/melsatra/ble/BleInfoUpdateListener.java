/*
 * Stand-in for the maker's BLE SDK (com.melsatra.ble), not served by any registry: the listener
 * that gets the camera's answers and notifications over BLE. type is the message number the app
 * switches on (53 set options, 54 get options, 69/70 open/close Wi-Fi, 72 capture status, 78/79
 * check/cancel authorization, 80 authorization notification), error 0 on success, response the
 * com.melsatra.onecamera object of that message (or null).
 */
package com.melsatra.ble;

public interface BleInfoUpdateListener {
    void onCameraInfoNotify(int type, int error, Object response);
}
