/*
 * Stand-in for the maker's BLE SDK (com.melsatra.ble), not served by any registry: the scan and
 * link callbacks of OneBle, delivered on the Handler given to OneBle. Only the callbacks the
 * stand-in link produces (EvoCameraBle implements these and more).
 */
package com.melsatra.ble;

import com.clj.fastble.data.ScanResult;

public interface OneBleCallbacks {
    void onStartScan();

    void onScanning(ScanResult scanResult);

    void onScanComplete();

    /** A scan was asked for while this link's scan was still running. */
    void onScanFail();

    void onConnecting();

    void onConnectFail();

    void onServicesDiscovered();

    /** The camera dropped the link (it went out of range); not called for closeConnect. */
    void onDisConnected();
}
