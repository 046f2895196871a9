package com.melsatra.insta360evo.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;

/**
 * Tells from the phone's USB and Wi-Fi state how the camera can be reached: plugged into the USB
 * adapter, as the Wi-Fi access point the phone is joined to, or as the owner of a Wi-Fi P2P group
 * the phone is in.
 */
public class EvoCameraDetector {

    /** The USB vendor id the camera shows on the adapter. */
    public static final int CAMERA_USB_VENDOR_ID = 0x2E1A;

    /** Part of every camera's name, and so of the SSID of its access point. */
    private static final String CAMERA_NAME_KEYWORD = "EVO";

    private static volatile WifiP2pInfo sWifiP2pInfo;

    /**
     * Starts following the phone's Wi-Fi P2P connection, which the system only tells by broadcast.
     */
    public static void init(Context context) {
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sWifiP2pInfo = intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_INFO);
            }
        }, new IntentFilter(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION));
    }

    public static boolean isConnectCameraWithAdapter() {
        UsbManager usbManager = (UsbManager) FrameworksApplication.getInstance().getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return false;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == CAMERA_USB_VENDOR_ID) {
                return true;
            }
        }
        return false;
    }

    /** True while the phone is joined to the camera's access point. */
    public static boolean isConnectCameraWithWifiAP() {
        WifiManager wifiManager = getWifiManager();
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info != null && info.getNetworkId() != -1 && info.getSSID() != null
                && info.getSSID().toUpperCase().contains(CAMERA_NAME_KEYWORD);
    }

    /** The camera's address on its access point: the server that gave the phone its address. */
    public static String getWifiAPIp() {
        WifiManager wifiManager = getWifiManager();
        DhcpInfo dhcpInfo = wifiManager == null ? null : wifiManager.getDhcpInfo();
        if (dhcpInfo == null) {
            return null;
        }
        int address = dhcpInfo.serverAddress != 0 ? dhcpInfo.serverAddress : dhcpInfo.gateway;
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "." + ((address >> 16) & 0xFF) + "." + ((address >> 24) & 0xFF);
    }

    /** True while the phone is a client in a P2P group, whose owner is the camera. */
    public static boolean isConnectCameraWithWifiP2p() {
        WifiP2pInfo info = sWifiP2pInfo;
        return info != null && info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null;
    }

    /** The camera's address in the P2P group, or null when there is none. */
    public static String getWifiP2pIp() {
        WifiP2pInfo info = sWifiP2pInfo;
        return info != null && info.groupFormed && !info.isGroupOwner && info.groupOwnerAddress != null
                ? info.groupOwnerAddress.getHostAddress() : null;
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
