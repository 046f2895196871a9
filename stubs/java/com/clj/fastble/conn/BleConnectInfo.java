/*
 * Stand-in for the connect parameters of the maker's FastBle fork (com.clj.fastble; this class is
 * in no published version), not served by any registry. Called members only, plus the getters
 * OneBle reads them with: autoConnect as in BluetoothDevice.connectGatt, transport
 * BluetoothDevice.TRANSPORT_* and phy BluetoothDevice.PHY_LE_*_MASK (0 = not given).
 */
package com.clj.fastble.conn;

public class BleConnectInfo {

    private boolean mAutoConnect;
    private int mTransport;
    private int mPhy;

    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public void setTransport(int transport) {
        mTransport = transport;
    }

    public int getTransport() {
        return mTransport;
    }

    public void setPhy(int phy) {
        mPhy = phy;
    }

    public int getPhy() {
        return mPhy;
    }
}
