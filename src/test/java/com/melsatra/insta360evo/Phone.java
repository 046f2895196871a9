package com.melsatra.insta360evo;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.melsatra.insta360evo.camera.EvoCameraDetector;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part: the phone's radios and settings as the system would keep them. The camera's
 * access point is on this machine (127.0.0.1).
 */
public class Phone {

    /** The phone's Google account, which the system's account chooser offers. */
    public static final android.accounts.Account GOOGLE_ACCOUNT = new android.accounts.Account("person@example.com", "com.google");

    /** Wi-Fi, Bluetooth and location on; the app's permissions granted; a Google account. */
    public static void setUp() {
        shadowOf(android.accounts.AccountManager.get(context())).addAccount(GOOGLE_ACCOUNT);
        setWifiEnabled(true);
        setBluetoothEnabled(true);
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the phone's media player plays the app's sound files (the background music's preview)
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo());
    }

    /** The camera goes into the phone's USB adapter: the system lists it. */
    public static UsbDevice plugCamera() {
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", "/dev/bus/usb/001/002");
        ReflectionHelpers.setField(device, "mVendorId", EvoCameraDetector.CAMERA_USB_VENDOR_ID);
        shadowOf((UsbManager) context().getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    /** The system's account chooser, started for a result by activity: the person picks the Google account. */
    public static void chooseAccount(android.app.Activity activity, Intent chooser) {
        Intent picked = new Intent();
        picked.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT.name);
        picked.putExtra(android.accounts.AccountManager.KEY_ACCOUNT_TYPE, GOOGLE_ACCOUNT.type);
        shadowOf(activity).receiveResult(chooser, android.app.Activity.RESULT_OK, picked);
    }

    public static void setWifiEnabled(boolean enabled) {
        wifi().setWifiEnabled(enabled);
    }

    public static void setBluetoothEnabled(boolean enabled) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(enabled);
    }

    /** The phone joins the Wi-Fi network ssid (as a person does in the system's settings). */
    public static void joinWifi(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi()).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.serverAddress = 0x0100007F; // 127.0.0.1: the camera's access point is on this machine
        dhcp.gateway = 0x0100007F;
        shadowOf(wifi()).setDhcpInfo(dhcp);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        context().sendBroadcast(intent);
    }

    private static WifiManager wifi() {
        return (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
