/*
 * Stand-in for FastBle's scan result (com.clj.fastble, the maker's modified fork), not served by
 * any registry: one advertising BLE peripheral as a scan reports it. Called members only.
 * getDevice() gives a small peripheral record instead of android.bluetooth.BluetoothDevice, which is
 * final and whose getName() asks the phone's Bluetooth service; the app reads only its name,
 * address and type.
 */
package com.clj.fastble.data;

public class ScanResult {

    private final Device mDevice;

    public ScanResult(Device device) {
        mDevice = device;
    }

    public Device getDevice() {
        return mDevice;
    }

    /** The advertising peripheral: its advertised name, MAC address and BluetoothDevice.DEVICE_TYPE_*. */
    public static final class Device {
        private final String mName;
        private final String mAddress;
        private final int mType;

        public Device(String name, String address, int type) {
            mName = name;
            mAddress = address;
            mType = type;
        }

        public String getName() {
            return mName;
        }

        public String getAddress() {
            return mAddress;
        }

        public int getType() {
            return mType;
        }
    }
}
