/*
 * Runs the connect-camera screen as a small state machine held in mStatus. The user starts a BLE
 * scan, the scan results fill a list with one entry per device name, and tapping an entry starts a
 * BLE connection with authorization; a completed BLE connect opens the country-code screen. A
 * Wi-Fi AP path joins the camera's hotspot, and a delayed handler message reports failure if the
 * camera has not become READY within 15 seconds. The BLE, Wi-Fi P2P and EventBus callbacks all
 * compare mStatus with the step they belong to, and ignore events that arrive after the user has
 * cancelled or moved on. start must run before scanning so that these callbacks are registered,
 * and destroy undoes that registration.
 */
package com.melsatra.insta360evo.camera.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksStringUtils;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.ui.view.toast.InstaToast;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.R;
import com.melsatra.insta360evo.app.EvoApplication;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraBle;
import com.melsatra.insta360evo.camera.EvoCameraWifiP2pManager;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.statistic.camera.EvoCameraUmengAnalytics;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.clj.fastble.data.ScanResult;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The class is both the view's presenter and the listener for BLE and P2P events, so one instance
 * receives user actions and transport results on the same mStatus.
 */
public class ConnectCameraPresenter implements ConnectCameraContract.IPresenter, EvoCameraBle.IBleConnectCallback, EvoCameraWifiP2pManager.IWifiP2pConnectCallback {

    private static final Logger sLogger = Logger.getLogger(ConnectCameraPresenter.class);

    private ConnectCameraContract.IView mView;
    /**
     * Holds at most one entry per BLE device name. The entry for the currently connected camera is
     * inserted at index 0, and the others are appended in the order they arrive.
     */
    private ArrayList<ConnectCameraAdapter.ConnectCameraData> mScanResultList;
    /**
     * Posts the Wi-Fi AP timeout message. The message is removed when the camera reaches READY and
     * in destroy, so it only fires if neither happens first.
     */
    private WifiAPConnectTimeOutHandler mWifiAPConnectTimeOutHandler;
    private Status mStatus;
    /**
     * The scan result the user chose in connectCamera. Later steps read its device name for the
     * authorization dialog and to save the last connected device. Failure paths and
     * disconnectCamera set it back to null.
     */
    private ScanResult mConnectDevice;
    /**
     * Set when disconnectCamera stops a scan that is still running. onScanComplete then clears it
     * and starts exactly one new scan after the BLE layer reports that the old scan has ended.
     */
    private boolean mNeedRestartScan;

    private static final int MSG_WIFI_AP_CONNECT_TIME_OUT = 1;
    /**
     * Milliseconds, so the timeout is 15 seconds.
     */
    private static final int WIFI_AP_CONNECT_TIME_OUT_TIME = 15000;

    public ConnectCameraPresenter(ConnectCameraContract.IView view) {
        mView = view;
        mView.setPresenter(this);
        mScanResultList = new ArrayList<>();
        // The no-argument Handler constructor binds to the Looper of the constructing thread, so
        // the presenter must be created on a thread that has a Looper, such as the main thread.
        mWifiAPConnectTimeOutHandler = new WifiAPConnectTimeOutHandler(this);
        mStatus = Status.IDLE;
        mNeedRestartScan = false;
    }

    @Override
    public void start() {
        // The BLE and P2P managers are singletons that each hold one callback. Registering here
        // replaces any earlier listener, so every scan and connect result is delivered to this
        // presenter.
        EvoCameraBle.getInstance().setBleConnectCallback(this);
        EvoCameraWifiP2pManager.getInstance().setWifiP2pConnectCallback(this);
        EventBus.getDefault().register(this);
        mStatus = Status.IDLE;
    }

    @Override
    public void destroy() {
        // Clearing the callbacks keeps late BLE or P2P events from reaching a view that has been
        // destroyed.
        EventBus.getDefault().unregister(this);
        EvoCameraBle.getInstance().setBleConnectCallback(null);
        EvoCameraWifiP2pManager.getInstance().setWifiP2pConnectCallback(null);
        EvoCameraBle.getInstance().stopScan();

        // 摧毁 activity 时，取消 BLE 连接
        EvoCameraBle.getInstance().disconnectDevice();

        // Only a P2P attempt that is still CONNECTING is cancelled here. A P2P link that is
        // already established is left up.
        if (EvoCameraWifiP2pManager.getInstance().getConnectStatus() == EvoCameraWifiP2pManager.ConnectStatus.CONNECTING) {
            EvoCameraWifiP2pManager.getInstance().disconnect();
        }

        // 取消 WIFI 连接超时检测
        mWifiAPConnectTimeOutHandler.removeMessages(MSG_WIFI_AP_CONNECT_TIME_OUT);

        mStatus = Status.IDLE;
    }

    @Override
    public void onStart() {
        // Drops any BLE link left over from before, so each visit to the screen starts without a
        // BLE connection.
        if (EvoCameraBle.getInstance().getCameraBleStatus() != EvoCameraBle.CameraBleStatus.DISCONNECTED) {
            EvoCameraBle.getInstance().disconnectDevice();
        }

        mView.dismissDialog();
    }

    @Override
    public void onNoSystemPermission() {
        mView.showToast(new InstaToast().setType(InstaToast.Type.Info).setInfoText(R.string.connect_camera_no_permission));
    }

    /* ---------------------------------------- scan ble ---------------------------------------- */

    @Override
    public void startScan() {
        // Scanning can only start from IDLE. A call made while connecting or after success returns
        // without doing anything.
        if (mStatus != Status.IDLE) {
            return;
        }
        mStatus = Status.SCAN_BLE;

        // If the BLE layer is still scanning, the state moves to SCAN_BLE but the list is kept and
        // no new scan is requested. The results of the running scan keep arriving through
        // onScanning.
        if (EvoCameraBle.getInstance().getScanBleStatus() == EvoCameraBle.ScanBleStatus.IDLE) {
            mScanResultList.clear();
            mView.updateDataList(mScanResultList);
            EvoCameraBle.getInstance().startScan();
        }
    }

    @Override
    public void stopScan() {
        // The BLE scan is always stopped, but the state only drops to IDLE from SCAN_BLE, so a
        // stop during a connect leaves the connect state unchanged.
        EvoCameraBle.getInstance().stopScan();
        if (mStatus == Status.SCAN_BLE) {
            mStatus = Status.IDLE;
        }
    }

    /* ---------------------------------------- connect ble ---------------------------------------- */

    @Override
    public void connectCamera(ScanResult scanResult) {
        // Only a tap made during scanning is accepted. For example, a second tap after the state
        // has become CONNECT_BLE returns here.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }

        EvoCameraUmengAnalytics.Connection_ClickConnectWifiBtn("ConnectCameraActivity");

        {
            // On this early return the state is still SCAN_BLE, so the user can tap the device
            // again after turning Wi-Fi on.
            WifiManager wifiManager = (WifiManager) mView.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (!wifiManager.isWifiEnabled()) {
                // 没有开启 WIFI，提示并且返回
                mView.showToast(new InstaToast()
                        .setType(InstaToast.Type.Warn)
                        .setErrorCode(EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_DISABLE)
                        .setInfoText(R.string.connect_camera_wifi_disable));
                return;
            }
        }

        // The state is set before any work that can trigger callbacks, because the BLE callbacks
        // ignore everything that arrives outside CONNECT_BLE.
        mStatus = Status.CONNECT_BLE;
        mView.showLoading();

        // Any open camera session is closed before the new BLE connect. In P2P mode the P2P link
        // is also dropped; in AP mode the phone's Wi-Fi is left alone and only the camera is
        // closed.
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.ABSENT) {
            // 关闭 WIFI 连接
            if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
                // AP 模式，关闭 camera，而不是断开 WIFI
                EvoCamera.getInstance().closeCamera();
            } else if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_P2P) {
                // P2P 模式，断开 WIFI
                EvoCamera.getInstance().closeCamera();
                EvoCameraWifiP2pManager.getInstance().disconnect();
            }
        }

        // The device is stored before connecting because onCheckAuthorizationResult reads its name
        // and may arrive at any time after the connect call.
        mConnectDevice = scanResult;
        EvoCameraBle.getInstance().connectDevice(scanResult);
    }

    @Override
    public void disconnectCamera() {
        // The state is set to IDLE first, so callbacks from the old connection are ignored and the
        // startScan at the end is allowed to run.
        mStatus = Status.IDLE;
        EvoCameraBle.getInstance().disconnectDevice();
        // 关闭 WIFI 连接
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.ABSENT) {
            if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
                // AP 模式，关闭 camera，而不是断开 WIFI
                EvoCamera.getInstance().closeCamera();
            } else if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_P2P) {
                // P2P 模式，断开 WIFI
                EvoCamera.getInstance().closeCamera();
                EvoCameraWifiP2pManager.getInstance().disconnect();
            }
        }

        mConnectDevice = null;
        // A scan that is still running is not restarted directly. It is stopped here, and
        // onScanComplete restarts it through mNeedRestartScan.
        if (EvoCameraBle.getInstance().getScanBleStatus() == EvoCameraBle.ScanBleStatus.SCANNING) {
            stopScan();
            mNeedRestartScan = true;
        } else {
            startScan();
        }
    }

    @Override
    public void onCheckAuthorizationDialogCancel() {
        // The authorization dialog only exists during the BLE connect step, so a cancel in any
        // other state does nothing.
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mStatus = Status.IDLE;
        // Authorization is cancelled on the camera while the BLE link is still up, and only then
        // is the link dropped.
        cancelAuthorization();
        EvoCameraBle.getInstance().disconnectDevice();

        startScan();
    }

    @Override
    public void onConnectingDialogCancel() {
        // The connecting dialog covers both the BLE and the Wi-Fi step. Both transports are
        // disconnected whichever one was active.
        if (mStatus != Status.CONNECT_BLE && mStatus != Status.CONNECT_WIFI) {
            return;
        }

        mStatus = Status.IDLE;
        EvoCameraBle.getInstance().disconnectDevice();
        EvoCameraWifiP2pManager.getInstance().disconnect();
        startScan();
    }

    @Override
    public void cancelAuthorization() {
        EvoCameraBle.getInstance().cancelAuthorization();
    }

    /* ---------------------------------------- ble connect callback ---------------------------------------- */

    @Override
    public void onScanning(ScanResult scanResult) {
        sLogger.d("scanning, device name: " + scanResult.getDevice().getName() + ", address: " + scanResult.getDevice().getAddress());
        // Entries are matched by device name, not by address. When two results share a name, only
        // the first one seen is shown. TextUtils.equals treats two null names as equal.
        for (ConnectCameraAdapter.ConnectCameraData data : mScanResultList) {
            if (TextUtils.equals(data.mScanResult.getDevice().getName(), scanResult.getDevice().getName())) {
                // 已经有相同设备名字的了，不显示
                return;
            }
        }

        ConnectCameraAdapter.ConnectCameraData data = new ConnectCameraAdapter.ConnectCameraData();
        data.mScanResult = scanResult;
        // Example: if the list is [B, C] and a result A matches the connected camera, the list
        // becomes [A, B, C].
        if (isConnectCurrentDevice(scanResult)) {
            data.mIsConnect = true;
            mScanResultList.add(0, data); // 相连，排到第一个
        } else {
            data.mIsConnect = false;
            mScanResultList.add(data);
        }

        // The view receives the same list instance every time, not a copy made here.
        mView.updateDataList(mScanResultList);
    }

    @Override
    public void onScanComplete() {
        sLogger.d("scan complete");
        // The flag is used once, so each disconnectCamera causes at most one automatic restart.
        if (mNeedRestartScan) {
            mNeedRestartScan = false;
            startScan();
        }
    }

    @Override
    public void onScanFail(int errorCode) {
        sLogger.d("scan fail, errorCode: " + errorCode + ", status: " + mStatus);

        // A scan failure that arrives outside scanning, for example during a connect, is only
        // logged.
        if (mStatus != Status.SCAN_BLE) {
            return;
        }
        mStatus = Status.IDLE;

        mView.showToast(new InstaToast()
                .setType(InstaToast.Type.Error)
                .setErrorCode(errorCode)
                .setInfoText(R.string.connect_camera_scan_ble_fail));
    }

    @Override
    public void onStartCheckingAuthorization() {
        sLogger.d("onStartCheckingAuthorization, status: " + mStatus);
    }

    @Override
    public void onCheckAuthorizationResult(int errorCode, int authStatus) {
        sLogger.d("onCheckAuthorizationResult, errorCode: " + errorCode + ", state: " + authStatus + ", status: " + mStatus);

        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mView.hideLoading();
        // The authorization dialog appears only when errorCode is 0 and authStatus is 1, and it
        // shows the chosen device's name. Every other combination just hides the loading
        // indicator.
        if (errorCode == 0) {
            switch (authStatus) {
                case 1:
                    mView.showAuthorizationDialog(mConnectDevice.getDevice().getName());
                    break;
            }
        }
    }

    @Override
    public void onNotifyAuthorizationResult(int errorCode, int state) {
        sLogger.d("onNotifyAuthorizationResult, errorCode: " + errorCode + ", state: " + state + ", status: " + mStatus);

        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        if (errorCode == 0) {
            switch (state) {
                case 1:
                    break;
            }
        }
    }

    @Override
    public void onConnectComplete() {
        sLogger.d("connect complete, status: " + mStatus);

        // A completed BLE connect finishes this screen's part: the state returns to IDLE and the
        // country-code screen is launched with the view's context.
        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        mView.hideLoading();
        mView.dismissDialog();

        mStatus = Status.IDLE;
        SelectCountryCodeActivity.launch(mView.getContext());
    }

    @Override
    public void onConnectFail(int errorCode) {
        sLogger.d("connect fail, errorCode: " + errorCode + ", status: " + mStatus);

        if (mStatus != Status.CONNECT_BLE) {
            return;
        }

        // Failures are reported to analytics under the WIFI_AP connect method for every error
        // code.
        EvoCameraUmengAnalytics.Connection_Failed(EvoCamera.ConnectMethod.WIFI_AP, errorCode);

        switch (errorCode) {
            // A refused authorization and a busy camera each show a warning, clear the chosen
            // device and scan again. The default case keeps mConnectDevice and shows the failure
            // dialog instead of a toast.
            case EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_UNAUTHORIZED:
                mView.hideLoading();
                mStatus = Status.IDLE;
                mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_no_authorization));
                mView.dismissDialog();
                mConnectDevice = null;
                startScan();
                break;
            case EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY:
                mView.hideLoading();
                mStatus = Status.IDLE;
                mView.showToast(new InstaToast().setType(InstaToast.Type.Warn).setInfoText(R.string.connect_camera_camera_busy));
                mView.dismissDialog();
                mConnectDevice = null;
                startScan();
                break;
            default:
                mView.hideLoading();
                mStatus = Status.IDLE;
                mView.showBleConnectFailDialog();
                startScan();
                break;
        }
    }

    /* ---------------------------------------- wifi p2p connect callback ---------------------------------------- */

    @Override
    public void onWifiP2pConnectSuccess() {
        sLogger.d("onWifiP2pConnectSuccess, status: " + mStatus);

        // The only work done on P2P success is saving the device name under the same key that
        // isConnectCurrentDevice reads in P2P mode.
        if (mStatus != Status.CONNECT_WIFI) {
            return;
        }

        if (mConnectDevice != null) {
            SharedPreferenceUtils.setString("camera_last_connect_device_name", mConnectDevice.getDevice().getName());
        }
    }

    @Override
    public void onWifiP2pConnectFailure(int reason) {
        sLogger.d("onWifiP2pConnectFailure, errorCode: " + reason + ", status: " + mStatus);

        if (mStatus != Status.CONNECT_WIFI) {
            return;
        }

        // 连接失败，复位状态
        if (EvoCameraWifiP2pManager.getInstance().getConnectStatus() != EvoCameraWifiP2pManager.ConnectStatus.DISCONNECTED) {
            EvoCameraWifiP2pManager.getInstance().disconnect();
        }
        // The state must be IDLE before onConnectError runs, because its final startScan only
        // proceeds from IDLE.
        mStatus = Status.IDLE;

        // toast 提示连接失败
        onConnectError(reason, R.string.connect_camera_connect_wifi_fail);
    }

    /* ---------------------------------------- 方法 ---------------------------------------- */

    private boolean isConnectCurrentDevice(ScanResult scanResult) {
        // Only a camera in READY can be marked as connected in the list.
        if (EvoCamera.getInstance().getCameraStatus() != EvoCamera.CameraStatus.READY) {
            return false;
        }

        if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
            // In AP mode the phone's current SSID is compared with the BLE name in four forms:
            // with or without quotes, and with or without a ".OSC" suffix. For example, a BLE name
            // N matches the SSIDs "N", N, "N.OSC" and N.OSC.
            WifiInfo connectedWifiInfo = ((WifiManager) EvoApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
            // 手机和相机都可能返回去掉双引号和加上双引号两种格式
            return connectedWifiInfo.getSSID().equals("\"" + scanResult.getDevice().getName() + "\"")
                    || connectedWifiInfo.getSSID().equals(scanResult.getDevice().getName())
                    || connectedWifiInfo.getSSID().equals("\"" + scanResult.getDevice().getName() + ".OSC\"")
                    || connectedWifiInfo.getSSID().equals(scanResult.getDevice().getName() + ".OSC");
        } else if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_P2P) {
            // In P2P mode the name saved in preferences is compared. If nothing has been saved,
            // equals(null) is false and the device is not marked.
            String lastConnectDeviceName = SharedPreferenceUtils.getString("camera_last_connect_device_name", null);
            if (scanResult.getDevice().getName().equals(lastConnectDeviceName)) {
                return true;
            }
            return false;
        }

        return false;
    }

    // 向 camera 获取 WiFi 热点，开启 camera 的 WiFi AP
    private void connectWifi(ScanResult scanResult) {
        if (scanResult == null) {
            return;
        }

        sLogger.d("connectWifi, scanResult: " + scanResult.getDevice().getName());

        // Asks the camera over BLE to switch to Wi-Fi mode 0 using the SSID, password and channel
        // the BLE layer already holds. When the reply comes, the Wi-Fi info is read again before
        // the phone tries to join.
        com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = EvoCameraBle.getInstance().getWifiInfo();
        EvoCameraBle.getInstance().switchWifiModeAndOpen(0, wifiInfo.getSsid(), wifiInfo.getPwd(), wifiInfo.getChannel(), new EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback() {
            @Override
            public void onEvoCameraBleOpenCameraWifiComplete(int errorCode) {
                sLogger.d("onOpenWifiResult, errorCode: " + errorCode + ", status: " + String.valueOf(mStatus));

                // The reply can come after the user has cancelled or the attempt has failed, so
                // only a reply received during CONNECT_WIFI is acted on.
                if (mStatus != Status.CONNECT_WIFI) {
                    return;
                }

                if (errorCode == 0) {
                    com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = EvoCameraBle.getInstance().getWifiInfo();
                    if (wifiInfo != null && wifiInfo.getPwd() != null && wifiInfo.getSsid() != null) {
                        // 连接 WIFI
                        connectAPWifi(wifiInfo);
                    } else {
                        // toast 提示连接失败
                        onConnectError(errorCode, R.string.connect_camera_connect_wifi_fail);
                    }
                } else {
                    // 连接失败，复位状态
                    mStatus = Status.IDLE;

                    // toast 提示连接失败
                    onConnectError(errorCode, R.string.connect_camera_connect_wifi_fail);
                }
            }
        });
    }

    // 连接 WIFI
    private void connectAPWifi(com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo) {
        WifiManager wifiManager = (WifiManager) EvoApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // If the phone is already on the camera's SSID, the network setup is skipped and the
        // camera is opened directly in AP mode. No timeout is posted on this path.
        if (mConnectDevice != null) {
            // 检查当前相连的是否用户选择的，如果相同直接打开相机
            WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
            if (connectedWifiInfo.getSSID().equals(wifiInfo.getSsid()) || connectedWifiInfo.getSSID().equals("\"" + wifiInfo.getSsid() + "\"")) {
                // 手机和相机都可能返回去掉双引号和加上双引号两种格式
                EvoCamera.getInstance().init(EvoCamera.ConnectMethod.WIFI_AP);
                EvoCamera.getInstance().openCamera();
                return;
            }
        }

        // 查找已经连过的 SSID
        WifiConfiguration config = null;
        // Among the saved networks with the same SSID, quoted or not, the last one whose
        // allowedProtocols bit 0 is set is used. That bit is WifiConfiguration.Protocol.WPA.
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
            // 有的手机返回加引号的，有的手机返回不加引号的，都处理一下
            if (wifiConfiguration.SSID.equals("\"" + wifiInfo.getSsid() + "\"") || wifiConfiguration.SSID.equals(wifiInfo.getSsid())) {
                if (wifiConfiguration.allowedProtocols.get(0)) {
                    config = wifiConfiguration;
                }
            }
        }

        // 要连接的 WIFI 没有连过
        int networkId;
        // A new network entry gets a quoted SSID and key, WPA and RSN protocols, TKIP and CCMP
        // ciphers, and PSK or EAP key management.
        if (config == null) {
            config = new WifiConfiguration();
            config.SSID = "\"" + wifiInfo.getSsid() + "\"";
            config.preSharedKey = "\"" + wifiInfo.getPwd() + "\"";
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
            config.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            config.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            config.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            // Integer.MAX_VALUE puts this network above every other saved network.
            config.priority = Integer.MAX_VALUE;

            networkId = wifiManager.addNetwork(config);
        } else {
            // An existing entry keeps its networkId. Its key is rewritten from the current BLE
            // info and its priority is raised before it is updated.
            networkId = config.networkId;
            config.preSharedKey = "\"" + wifiInfo.getPwd() + "\"";
            config.priority = Integer.MAX_VALUE;
            wifiManager.updateNetwork(config);
        }

        // 断开已经连接了的 WIFI，然后连接 config 中指定的 WIFI
        wifiManager.disconnect();
        // A true result only means the request was accepted, not that the phone has joined the
        // network. That is why the timeout is started instead of treating this as success.
        boolean connected = wifiManager.enableNetwork(networkId, true);
        if (connected) {
            // 延时一段时间，若仍然没有连接上 WIFI，报错（这里用的 toast）
            mWifiAPConnectTimeOutHandler.sendEmptyMessageDelayed(MSG_WIFI_AP_CONNECT_TIME_OUT, WIFI_AP_CONNECT_TIME_OUT_TIME);
        } else {
            mStatus = Status.IDLE;
            onConnectError(EvoAppConstants.ErrorCode.CAMERA_WIFI_AP_CONNECT_FAIL, R.string.connect_camera_connect_wifi_fail);
        }
    }

    /**
     * Holds the presenter only through a SoftReference, so a pending delayed message does not keep
     * it strongly reachable. If the reference has been cleared, the timeout does nothing.
     */
    private static class WifiAPConnectTimeOutHandler extends Handler {

        private SoftReference<ConnectCameraPresenter> mConnectCameraPresenter;

        private WifiAPConnectTimeOutHandler(ConnectCameraPresenter connectCameraPresenter) {
            super();
            mConnectCameraPresenter = new SoftReference<>(connectCameraPresenter);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_WIFI_AP_CONNECT_TIME_OUT:
                    ConnectCameraPresenter presenter = mConnectCameraPresenter.get();
                    if (presenter == null) {
                        return;
                    }

                    // The timeout only counts while the Wi-Fi step is still running. If the state
                    // has already moved on, for example to CONNECT_SUCCESS, it is ignored.
                    if (presenter.mStatus != Status.CONNECT_WIFI) {
                        return;
                    }
                    presenter.mStatus = Status.IDLE;

                    presenter.onConnectError(EvoAppConstants.ErrorCode.CAMERA_WIFI_AP_CONNECT_FAIL, R.string.connect_camera_connect_wifi_fail);
                    break;
            }
        }
    }

    /**
     * All connection failures end here. Callers must set the state to IDLE first, because both
     * branches end with startScan. errorCode is a boxed Integer so that callers can pass null,
     * which skips the error code on the toast and the analytics report.
     */
    private void onConnectError(Integer errorCode, int errorStringResId) {
        sLogger.d("onConnectError, errorCode: " + errorCode);

        // The null check comes first because each != comparison with an int constant unboxes
        // errorCode. Three error codes are left out of the analytics report.
        if (errorCode != null
                && errorCode != EvoAppConstants.ErrorCode.CAMERA_CONNECT_CREATE_SOCKET_FAIL
                && errorCode != EvoAppConstants.ErrorCode.CAMERA_CONNECT_SYNC_CAMERA_INFO_FAIL
                && errorCode != EvoAppConstants.ErrorCode.CAMERA_CONNECT_WIFI_AUTHORIZATION_FAIL) {
            EvoCameraUmengAnalytics.Connection_Failed(EvoCamera.ConnectMethod.WIFI_AP, errorCode);
        }

        // If BLE is still connected and holds Wi-Fi info, the camera is first asked again to open
        // its Wi-Fi. The UI cleanup waits for that reply, whatever its resultCode.
        if (EvoCameraBle.getInstance().getCameraBleStatus() == EvoCameraBle.CameraBleStatus.CONNECTED) {
            final com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = EvoCameraBle.getInstance().getWifiInfo();
            if (wifiInfo != null) {
                // 连接 ble 成功，才用 ble 打开 wifi，否则失败
                EvoCameraBle.getInstance().switchWifiModeAndOpen(0, wifiInfo.getSsid(), wifiInfo.getPwd(), wifiInfo.getChannel(), new EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback() {
                    @Override
                    public void onEvoCameraBleOpenCameraWifiComplete(int resultCode) {
                        mView.hideLoading();
                        mView.dismissDialog();
                        if (errorCode != null) {
                            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setErrorCode(errorCode).setInfoText(errorStringResId));
                        } else {
                            mView.showToast(new InstaToast().setType(InstaToast.Type.Error).setInfoText(errorStringResId));
                        }
                        // The tutorial receives the Wi-Fi info read before the request was sent,
                        // together with the error code and the message text.
                        mView.showTutorial(wifiInfo, errorCode, FrameworksStringUtils.getInstance().getString(errorStringResId));
                        EvoCameraBle.getInstance().disconnectDevice();
                        mConnectDevice = null;
                        startScan();
                    }
                });

                return;
            }
        }

        // 连接 ble 失败，直接报错
        mView.hideLoading();
        mView.dismissDialog();
        if (errorCode != null) {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error)
                    .setErrorCode(errorCode)
                    .setInfoText(errorStringResId));
        } else {
            mView.showToast(new InstaToast().setType(InstaToast.Type.Error)
                    .setInfoText(errorStringResId));
        }
        // On this branch the BLE layer may have no Wi-Fi info, so the tutorial can receive null.
        mView.showTutorial(EvoCameraBle.getInstance().getWifiInfo(), errorCode, FrameworksStringUtils.getInstance().getString(errorStringResId));
        EvoCameraBle.getInstance().disconnectDevice();
        mConnectDevice = null;
        startScan();
    }

    /* ---------------------------------------- event ---------------------------------------- */

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent cameraStatusChangeEvent) {
        // The EventBus delivers this on the main thread. The view is refreshed on every camera
        // status change, whatever the value of mStatus.
        mView.updateUI();

        switch (EvoCamera.getInstance().getCameraStatus()) {
            case READY:
                // CONNECT_SUCCESS blocks startScan and connectCamera until disconnectCamera, start
                // or destroy sets the state back to IDLE.
                mStatus = Status.CONNECT_SUCCESS;

                // 如果不是 wifi p2p 模式，就要断开 p2p 连接
                if (EvoCamera.getInstance().getConnectMethod() != EvoCamera.ConnectMethod.WIFI_P2P) {
                    EvoCameraWifiP2pManager.getInstance().disconnect();
                }

                if (EvoCamera.getInstance().getConnectMethod() == EvoCamera.ConnectMethod.WIFI_AP) {
                    WifiManager wifiManager = (WifiManager) mView.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                    com.melsatra.onecamera.camerarequest.WifiInfo wifiInfoFromBle = EvoCameraBle.getInstance().getWifiInfo();
                    // The device name is saved only if the phone is on the SSID the BLE layer
                    // reported, with or without quotes, and a device was chosen on this screen.
                    if (wifiInfoFromBle != null && mConnectDevice != null) {
                        if (wifiInfo.getSSID().equals("\"" + wifiInfoFromBle.getSsid() + "\"") || wifiInfo.getSSID().equals(wifiInfoFromBle.getSsid())) {
                            // 手机和相机都可能返回去掉双引号和加上双引号两种格式
                            SharedPreferenceUtils.setString("camera_last_connect_device_name", mConnectDevice.getDevice().getName());
                        }
                    }
                }

                mView.hideLoading();
                mView.dismissDialog();
                mView.onConnectSuccess();
                // The camera reached READY, so the pending 15-second timeout must not fire.
                mWifiAPConnectTimeOutHandler.removeMessages(MSG_WIFI_AP_CONNECT_TIME_OUT);
                break;
            case ERROR:
                mView.hideLoading();
                if (EvoCameraWifiP2pManager.getInstance().getConnectStatus() == EvoCameraWifiP2pManager.ConnectStatus.CONNECTED) {
                    EvoCameraWifiP2pManager.getInstance().disconnect();
                }

                // Detailed diagnostics are shown only when the error happens during the Wi-Fi step
                // and the camera was OPENING, SYNCING or in AUTHORIZATION just before. Every other
                // move into ERROR only hides the loading indicator.
                if (mStatus == Status.CONNECT_WIFI) {
                    // 当前状态是正在连接 WIFI，connect 的时候出错了，提供相关诊断错误信息
                    switch (cameraStatusChangeEvent.getOldCameraStatus()) {
                        case OPENING:
                        case SYNCING:
                        case AUTHORIZATION:
                            mStatus = Status.IDLE;
                            onConnectError(cameraStatusChangeEvent.getErrorCode(), R.string.connect_camera_connect_error);
                            break;
                    }
                }
                break;
        }
    }

    /**
     * Normal flow: startScan moves IDLE to SCAN_BLE, connectCamera moves it to CONNECT_BLE, and a
     * READY camera sets CONNECT_SUCCESS. The cancel and failure paths return to IDLE.
     */
    private enum Status {
        IDLE, // 闲置状态
        SCAN_BLE, // 正在 scan ble
        CONNECT_BLE, // 正在连接 ble
        CONNECT_WIFI, // 正在连接 wifi
        CONNECT_SUCCESS, // 连接成功
    }
}
