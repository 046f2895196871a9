/*
 * A single shared instance runs at most one attempt at a time, and mCurAutoStep is the state that
 * everything else keys on. changeStep moves the attempt forward, arms that step's timeout on a
 * main-looper Handler and reports the step and its progress. The BLE callbacks, the Wi-Fi mode
 * result and the EventBus camera-status subscriber each act only when the current step is the one
 * they belong to, so an event arriving after the attempt has moved on or ended is dropped. Every
 * ending goes through finish, which resets the step to IDLE and tears down; fail then also reports
 * the reason.
 */
package com.melsatra.insta360evo.camera.connect;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.SharedPreferenceUtils;
import com.melsatra.insta360evo.camera.EvoCamera;
import com.melsatra.insta360evo.camera.EvoCameraBle;
import com.melsatra.insta360evo.event.CameraStatusChangeEvent;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.clj.fastble.data.ScanResult;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Connects, without the connect screen, to the camera the phone was last connected to over Wi-Fi
 * (its BLE name is stored under "camera_last_connect_device_name"). The steps run in AutoStep
 * order: find it in a BLE scan, connect over BLE, switch its Wi-Fi mode and open its Wi-Fi, read
 * its Wi-Fi info, then join its Wi-Fi and wait for the camera to become READY.
 * <p>
 * Each step has its own timeout and the whole attempt a total one. Every listener call comes on
 * the main thread: the step and progress as they change, then exactly one of success or failure
 * (an EvoAppConstants.ErrorCode, or the code the BLE link or the camera reported).
 * cancelAutoConnect stops an attempt silently. The BLE link is dropped when an attempt ends.
 */
public class AutoConnectWifiManager {

    private static final Logger sLogger = Logger.getLogger(AutoConnectWifiManager.class);

    /**
     * This bounds the attempt as a whole. The step timeouts add up to 12 + 20 + 10 + 5 + 25 = 72
     * s, so the 60 s total can fire before a late step reaches its own limit.
     */
    private static final int TOTAL_TIME_OUT_TIME = 60 * 1000;
    private static final int STEP_TIME_OUT_FIND_BLE = 12 * 1000;
    /**
     * EvoCameraBle gives up by itself after 10 s plus 5 s per step.
     */
    private static final int STEP_TIME_OUT_CONNECT_BLE = 20 * 1000;
    /**
     * Switching the mode and reading the Wi-Fi info are short BLE exchanges, so they get the
     * smallest limits.
     */
    private static final int STEP_TIME_OUT_SWITCH_WIFI_MODE = 10 * 1000;
    private static final int STEP_TIME_OUT_GET_WIFI_INFO = 5 * 1000;
    /**
     * Joining the access point (15 s, as on the connect screen) plus opening the camera (10 s).
     */
    private static final int STEP_TIME_OUT_CONNECT_WIFI = 25 * 1000;

    /**
     * A step-timeout message carries the step that armed it in msg.obj, so it fails only an
     * attempt still on that step.
     */
    private static final int MSG_STEP_TIME_OUT = 1;
    private static final int MSG_TOTAL_TIME_OUT = 2;

    /**
     * Only creation is synchronized. The state fields are not guarded; the handler and the
     * EventBus subscriber both run on the main thread.
     */
    private static AutoConnectWifiManager sInstance;

    public static synchronized AutoConnectWifiManager getInstance() {
        if (sInstance == null) {
            sInstance = new AutoConnectWifiManager();
        }
        return sInstance;
    }

    /**
     * IDLE when no attempt runs. The order matters: callers compare ordinals against CONNECT_BLE.
     */
    public enum AutoStep {
        IDLE, // 没有在自动连接
        FIND_BLE, // 扫描 ble，找上次连接的相机
        CONNECT_BLE, // 连接 ble
        SWITCH_WIFI_MODE, // 切换相机 wifi 模式并打开 wifi
        GET_WIFI_INFO, // 获取相机 wifi 信息
        CONNECT_WIFI, // 连接相机 wifi，等相机 READY
    }

    public interface IAutoConnectListener {
        void onAutoConnectSuccess();

        void onAutoConnectFailure(int reason);

        /**
         * @param progress 0 to 100
         */
        void onAutoConnectProgress(int progress);

        void onAutoConnectStepChange(AutoStep step);
    }

    /**
     * Every notify loop walks a copy of this list, so a listener that registers another listener
     * during a callback does not disturb the loop.
     */
    private final List<IAutoConnectListener> mAutoConnectListeners = new ArrayList<>();
    private final Handler mTimeOutHandler;
    /**
     * Moves IDLE → FIND_BLE → … → CONNECT_WIFI through changeStep, and goes back to IDLE only in
     * finish.
     */
    private AutoStep mCurAutoStep = AutoStep.IDLE;
    /**
     * Saved at the start because it is not used until switchWifiMode, after the scan and the BLE
     * connect.
     */
    private int mWifiMode;
    /**
     * Read with a null default, so a phone that has never stored a name can be told apart and
     * failed at once.
     */
    private String mDeviceName;
    /**
     * The scan hit being connected to; success stores its BLE name, and finish clears it.
     */
    private ScanResult mConnectDevice;
    /**
     * False when the attempt found a scan already running (the connect screen's). If that scan
     * ends first, one scan of its own is started before giving up.
     */
    private boolean mScanStartedBySelf;

    private AutoConnectWifiManager() {
        // Bound to the main looper, so the timeout checks run on the same thread as the callbacks
        // that change mCurAutoStep.
        mTimeOutHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_STEP_TIME_OUT:
                        // Needs both tests: the step must not be IDLE and must still be the one
                        // that armed this message, so a message from an earlier step cannot fail a
                        // later one.
                        if (mCurAutoStep != AutoStep.IDLE && msg.obj == mCurAutoStep) {
                            sLogger.d("step time out: " + mCurAutoStep);
                            fail(getStepTimeOutErrorCode(mCurAutoStep));
                        }
                        break;
                    case MSG_TOTAL_TIME_OUT:
                        if (mCurAutoStep != AutoStep.IDLE) {
                            sLogger.d("total time out, step: " + mCurAutoStep);
                            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_TOTAL_TIME_OUT);
                        }
                        break;
                }
            }
        };
    }

    public void registerAutoConnectListener(IAutoConnectListener listener) {
        // Null and duplicate registrations are ignored, so each listener hears every event once.
        if (listener != null && !mAutoConnectListeners.contains(listener)) {
            mAutoConnectListeners.add(listener);
        }
    }

    public AutoStep getCurAutoStep() {
        return mCurAutoStep;
    }

    public boolean isConnecting() {
        return mCurAutoStep != AutoStep.IDLE;
    }

    /**
     * Starts an attempt unless one is running. Call it on the main thread.
     *
     * @param wifiMode the Wi-Fi mode the camera is switched to before the phone joins it, as in
     *                 EvoCameraBle.switchWifiModeAndOpen (0 is its access point)
     */
    public void autoConnectCamera(int wifiMode) {
        // A second call during an attempt is dropped without any listener call, and its wifiMode
        // is not used.
        if (isConnecting()) {
            sLogger.d("autoConnectCamera ignored, step: " + mCurAutoStep);
            return;
        }
        mWifiMode = wifiMode;
        mDeviceName = SharedPreferenceUtils.getString(EvoAppConstants.SharePreferenceKey.CAMERA_LAST_CONNECT_DEVICE_NAME, null);
        sLogger.d("autoConnectCamera, wifiMode: " + wifiMode + ", device: " + mDeviceName);

        // These early failures happen before any subscription or timer is set up. The step stays
        // IDLE, so they notify directly instead of going through fail and finish.
        if (mDeviceName == null) {
            notifyFailure(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_NOT_CONNECT_CAMERA_BEFORE);
            return;
        }
        // A READY camera already has a link, so an automatic connect would compete with it.
        if (EvoCamera.getInstance().getCameraStatus() == EvoCamera.CameraStatus.READY) {
            notifyFailure(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_ALREADY_CONNECT_OTHER_CAMERA);
            return;
        }

        // Registers before the first step, so a READY event at any later point is seen, including
        // one that comes from another connection path.
        EventBus.getDefault().register(this);
        // Takes over the single BLE callback slot. finish sets it back to null.
        EvoCameraBle.getInstance().setBleConnectCallback(mBleConnectCallback);
        // Armed once per attempt. Later step changes never re-arm it.
        mTimeOutHandler.sendEmptyMessageDelayed(MSG_TOTAL_TIME_OUT, TOTAL_TIME_OUT_TIME);

        // The step is set before the scan starts, so scan results that arrive afterwards pass the
        // FIND_BLE check in onScanning.
        changeStep(AutoStep.FIND_BLE);
        // A scan already running (the connect screen's) now feeds this attempt.
        mScanStartedBySelf = EvoCameraBle.getInstance().getScanBleStatus() == EvoCameraBle.ScanBleStatus.IDLE;
        if (mScanStartedBySelf) {
            EvoCameraBle.getInstance().startScan();
        }
    }

    /**
     * Stops a running attempt without telling the listeners.
     */
    public void cancelAutoConnect() {
        if (!isConnecting()) {
            return;
        }
        sLogger.d("cancelAutoConnect, step: " + mCurAutoStep);
        // Cleans up as fail does but sends no failure, so listeners hear nothing more about this
        // attempt.
        finish();
    }

    /* ---------------------------------------- steps ---------------------------------------- */

    private void connectBle(ScanResult scanResult) {
        // Changing the step first makes any further onScanning hits from the same scan be ignored,
        // so connectDevice is called only once.
        changeStep(AutoStep.CONNECT_BLE);
        mConnectDevice = scanResult;
        // The scan is stopped before connecting, because the device has been found.
        EvoCameraBle.getInstance().stopScan();
        EvoCameraBle.getInstance().connectDevice(scanResult);
    }

    private void switchWifiMode() {
        changeStep(AutoStep.SWITCH_WIFI_MODE);
        // The camera's current SSID, password and channel are read first and passed to the mode
        // switch. A null result fails with GET_WIFI_INFO_FAIL even though the step is
        // SWITCH_WIFI_MODE.
        com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = EvoCameraBle.getInstance().getWifiInfo();
        if (wifiInfo == null) {
            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_GET_WIFI_INFO_FAIL);
            return;
        }
        EvoCameraBle.getInstance().switchWifiModeAndOpen(mWifiMode, wifiInfo.getSsid(), wifiInfo.getPwd(), wifiInfo.getChannel(), errorCode -> {
            sLogger.d("switch wifi mode result, errorCode: " + errorCode + ", step: " + mCurAutoStep);
            // A result that arrives after a timeout, a cancel or any other step change is ignored,
            // so it cannot restart a finished attempt.
            if (mCurAutoStep != AutoStep.SWITCH_WIFI_MODE) {
                return;
            }
            if (errorCode == 0) {
                getWifiInfo();
            } else {
                fail(errorCode);
            }
        });
    }

    private void getWifiInfo() {
        // The info is read again after the switch, so the values used to join are those reported
        // once the mode has changed.
        changeStep(AutoStep.GET_WIFI_INFO);
        com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo = EvoCameraBle.getInstance().getWifiInfo();
        if (wifiInfo == null) {
            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_GET_WIFI_INFO_FAIL);
            return;
        }
        // An empty SSID fails, and so does a null password. An empty password string is accepted.
        if (TextUtils.isEmpty(wifiInfo.getSsid()) || wifiInfo.getPwd() == null) {
            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_WIFI_INFO_ERROR);
            return;
        }
        connectWifi(wifiInfo);
    }

    /**
     * Joins the camera's Wi-Fi as the connect screen does. Success is the camera becoming READY,
     * which onCameraStatusChangeEvent sees.
     */
    private void connectWifi(com.melsatra.onecamera.camerarequest.WifiInfo wifiInfo) {
        changeStep(AutoStep.CONNECT_WIFI);
        // The system Wi-Fi service is taken from the application context. A null service fails
        // this step as an access-point failure.
        WifiManager wifiManager = (WifiManager) FrameworksApplication.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_AP_CONNECT_FAIL);
            return;
        }

        // 已经连着相机的 WIFI，直接打开相机（手机可能返回带双引号或不带双引号的 SSID）
        WifiInfo connectedWifiInfo = wifiManager.getConnectionInfo();
        // Example: the camera SSID is X and the phone reports "\"X\"". The second test matches, so
        // joining is skipped and the camera is opened straight away; success still waits for the
        // READY event.
        if (connectedWifiInfo != null && connectedWifiInfo.getSSID() != null
                && (connectedWifiInfo.getSSID().equals(wifiInfo.getSsid()) || connectedWifiInfo.getSSID().equals("\"" + wifiInfo.getSsid() + "\""))) {
            sLogger.d("already on camera wifi, open camera");
            // WIFI_AP is set here so that the connect-method test in onCameraStatusChangeEvent can
            // pass when READY arrives.
            EvoCamera.getInstance().init(EvoCamera.ConnectMethod.WIFI_AP);
            EvoCamera.getInstance().openCamera();
            return;
        }

        // 查找已经连过的 SSID
        WifiConfiguration config = null;
        // This can be null. The loop keeps the last saved network whose SSID matches in either
        // quoted or bare form and which allows the WPA protocol.
        List<WifiConfiguration> wifiConfigurations = wifiManager.getConfiguredNetworks();
        if (wifiConfigurations != null) {
            for (WifiConfiguration wifiConfiguration : wifiConfigurations) {
                if (wifiConfiguration.SSID != null
                        && (wifiConfiguration.SSID.equals("\"" + wifiInfo.getSsid() + "\"") || wifiConfiguration.SSID.equals(wifiInfo.getSsid()))
                        && wifiConfiguration.allowedProtocols.get(WifiConfiguration.Protocol.WPA)) {
                    config = wifiConfiguration;
                }
            }
        }

        int networkId;
        // WifiConfiguration takes text SSIDs and passphrases wrapped in double quotes, so both are
        // quoted here.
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
            // The highest priority makes this network preferred over other saved ones.
            config.priority = Integer.MAX_VALUE;
            // addNetwork returns -1 when it fails. The check after disconnect catches that.
            networkId = wifiManager.addNetwork(config);
        } else {
            // The camera's password may have changed since the network was saved.
            networkId = config.networkId;
            // The saved network keeps its id, and its passphrase is refreshed from the camera's
            // current one.
            config.preSharedKey = "\"" + wifiInfo.getPwd() + "\"";
            config.priority = Integer.MAX_VALUE;
            wifiManager.updateNetwork(config);
        }

        // 断开已经连接了的 WIFI，然后连接相机的 WIFI
        wifiManager.disconnect();
        // The short-circuit avoids enabling -1. enableNetwork with true also disables the other
        // networks. Once the call is accepted, the step ends either on a READY event or after its
        // 25 s timeout.
        boolean accepted = networkId != -1 && wifiManager.enableNetwork(networkId, true);
        sLogger.d("enableNetwork, networkId: " + networkId + ", accepted: " + accepted);
        if (!accepted) {
            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_AP_CONNECT_FAIL);
        }
    }

    /* ---------------------------------------- callbacks ---------------------------------------- */

    private final EvoCameraBle.IBleConnectCallback mBleConnectCallback = new EvoCameraBle.IBleConnectCallback() {
        @Override
        public void onScanning(ScanResult scanResult) {
            // Results that arrive after connectBle has moved the step on are ignored.
            if (mCurAutoStep != AutoStep.FIND_BLE) {
                return;
            }
            // The name must match exactly. TextUtils.equals treats two nulls as equal, but
            // mDeviceName is never null here.
            if (scanResult != null && scanResult.getDevice() != null && TextUtils.equals(scanResult.getDevice().getName(), mDeviceName)) {
                sLogger.d("found " + mDeviceName);
                connectBle(scanResult);
            }
        }

        @Override
        public void onScanComplete() {
            if (mCurAutoStep != AutoStep.FIND_BLE) {
                return;
            }
            // Example: the attempt joined the connect screen's scan, so the flag is false. When
            // that scan ends, one scan of its own starts and the flag is set; when that scan ends
            // too, the attempt fails with CAMERA_NOT_FIND. Starting the new scan does not re-arm
            // the 12 s FIND_BLE timeout.
            if (!mScanStartedBySelf) {
                mScanStartedBySelf = true;
                EvoCameraBle.getInstance().startScan();
                return;
            }
            fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_CAMERA_NOT_FIND);
        }

        @Override
        public void onScanFail(int errorCode) {
            // The scanner's own error code is passed on as the failure reason.
            if (mCurAutoStep == AutoStep.FIND_BLE) {
                fail(errorCode);
            }
        }

        @Override
        public void onConnectFail(int errorCode) {
            sLogger.d("ble connect fail, errorCode: " + errorCode + ", step: " + mCurAutoStep);
            // BLE link failures count only while connecting. Later drops are left to the step and
            // total timeouts.
            if (mCurAutoStep == AutoStep.CONNECT_BLE) {
                fail(errorCode);
            }
        }

        @Override
        public void onConnectComplete() {
            // A completed link in CONNECT_BLE moves the attempt on to the Wi-Fi mode switch.
            if (mCurAutoStep == AutoStep.CONNECT_BLE) {
                switchWifiMode();
            }
        }

        @Override
        public void onStartCheckingAuthorization() {
        }

        @Override
        public void onCheckAuthorizationResult(int errorCode, int state) {
            // State 1 waits for a person to confirm on the camera, which an automatic connect does
            // not ask for.
            if (mCurAutoStep == AutoStep.CONNECT_BLE && errorCode == 0 && state == 1) {
                fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_NO_AUTHORIZATION);
            }
        }

        @Override
        public void onNotifyAuthorizationResult(int errorCode, int state) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCameraStatusChangeEvent(CameraStatusChangeEvent event) {
        // Only status-change events that arrive during an attempt are handled.
        if (event.getEventId() != EvoAppConstants.Constants.EVENT_ID_CAMERA_STATUS_CHANGE || !isConnecting()) {
            return;
        }
        EvoCamera.CameraStatus status = EvoCamera.getInstance().getCameraStatus();
        EvoCamera.ConnectMethod connectMethod = EvoCamera.getInstance().getConnectMethod();

        if (status == EvoCamera.CameraStatus.READY) {
            // READY counts as success only in CONNECT_WIFI with the WIFI_AP method. READY during
            // an earlier step means the camera connected some other way.
            if (mCurAutoStep == AutoStep.CONNECT_WIFI && connectMethod == EvoCamera.ConnectMethod.WIFI_AP) {
                notifyProgress(100);
                // The name comes from the scan hit when there is one. It is read and saved before
                // finish, because finish clears mConnectDevice.
                String deviceName = mConnectDevice != null ? mConnectDevice.getDevice().getName() : mDeviceName;
                SharedPreferenceUtils.setString(EvoAppConstants.SharePreferenceKey.CAMERA_LAST_CONNECT_DEVICE_NAME, deviceName);
                finish();
                for (IAutoConnectListener listener : new ArrayList<>(mAutoConnectListeners)) {
                    listener.onAutoConnectSuccess();
                }
            } else {
                // A camera became ready another way (the USB adapter, the connect screen).
                fail(EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_ALREADY_CONNECT_OTHER_CAMERA);
            }
            return;
        }

        // Progress and open errors are tracked only while the phone is joining the camera's Wi-Fi.
        if (mCurAutoStep != AutoStep.CONNECT_WIFI) {
            return;
        }
        switch (status) {
            case OPENING:
                // After the 60 set on entering CONNECT_WIFI, opening reports 80, the
                // authorization, sync and check stages report 90, and READY reports 100.
                notifyProgress(80);
                break;
            case AUTHORIZATION:
            case SYNCING:
            case CHECKING:
                notifyProgress(90);
                break;
            case ERROR:
                // Only a failure while opening counts, as on the connect screen.
                EvoCamera.CameraStatus oldStatus = event.getOldCameraStatus();
                // An ERROR coming from any other status is ignored here, and the step timeout ends
                // the attempt instead.
                if (oldStatus == EvoCamera.CameraStatus.OPENING
                        || oldStatus == EvoCamera.CameraStatus.SYNCING
                        || oldStatus == EvoCamera.CameraStatus.AUTHORIZATION) {
                    // An event error code of 0 is replaced by the general open error, so a failure
                    // is never reported as reason 0.
                    fail(event.getErrorCode() != 0 ? event.getErrorCode() : EvoAppConstants.ErrorCode.CAMERA_CONNECT_CAMERA_OPEN_ERROR);
                }
                break;
            default:
                break;
        }
    }

    /* ---------------------------------------- 方法 ---------------------------------------- */

    private void changeStep(AutoStep step) {
        sLogger.d("auto step is set to " + step + " from " + mCurAutoStep);
        mCurAutoStep = step;
        // Clears the previous step's timeout before arming the new one, so only one step timeout
        // is ever pending. Example: CONNECT_BLE arms 20 s and reports 10.
        mTimeOutHandler.removeMessages(MSG_STEP_TIME_OUT);
        mTimeOutHandler.sendMessageDelayed(mTimeOutHandler.obtainMessage(MSG_STEP_TIME_OUT, step), getStepTimeOut(step));
        for (IAutoConnectListener listener : new ArrayList<>(mAutoConnectListeners)) {
            listener.onAutoConnectStepChange(step);
        }
        // Progress is sent after the step-change notice, so listeners see the new step before its
        // percentage.
        notifyProgress(getStepProgress(step));
    }

    private void fail(int reason) {
        sLogger.d("auto connect fail, reason: " + reason + ", step: " + mCurAutoStep);
        // finish runs first, so the step is already IDLE when a listener hears the failure.
        finish();
        notifyFailure(reason);
    }

    /**
     * Ends the attempt: timeouts, scan, BLE link and subscriptions. The step is IDLE before any
     * listener hears of the end, so a listener may start a new attempt.
     */
    private void finish() {
        // The step is saved before the reset because it decides which parts of the BLE side still
        // need to be stopped.
        AutoStep step = mCurAutoStep;
        mCurAutoStep = AutoStep.IDLE;
        mTimeOutHandler.removeMessages(MSG_STEP_TIME_OUT);
        mTimeOutHandler.removeMessages(MSG_TOTAL_TIME_OUT);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        EvoCameraBle.getInstance().setBleConnectCallback(null);
        // A scan is still running only in FIND_BLE, since connectBle stops it. This also stops a
        // connect-screen scan that the attempt had joined.
        if (step == AutoStep.FIND_BLE) {
            EvoCameraBle.getInstance().stopScan();
        }
        // Covers CONNECT_BLE, SWITCH_WIFI_MODE, GET_WIFI_INFO and CONNECT_WIFI, the steps where a
        // BLE link may exist. This happens on success as well.
        if (step.ordinal() >= AutoStep.CONNECT_BLE.ordinal()) {
            EvoCameraBle.getInstance().disconnectDevice();
        }
        mConnectDevice = null;
    }

    private void notifyFailure(int reason) {
        for (IAutoConnectListener listener : new ArrayList<>(mAutoConnectListeners)) {
            listener.onAutoConnectFailure(reason);
        }
    }

    private void notifyProgress(int progress) {
        for (IAutoConnectListener listener : new ArrayList<>(mAutoConnectListeners)) {
            listener.onAutoConnectProgress(progress);
        }
    }

    /**
     * Gives 0 for FIND_BLE, then 10, 30, 50 and 60 for the later steps. onCameraStatusChangeEvent
     * adds 80, 90 and 100.
     */
    private static int getStepProgress(AutoStep step) {
        switch (step) {
            case CONNECT_BLE:
                return 10;
            case SWITCH_WIFI_MODE:
                return 30;
            case GET_WIFI_INFO:
                return 50;
            case CONNECT_WIFI:
                return 60;
            default:
                return 0;
        }
    }

    /**
     * The default branch serves CONNECT_WIFI. changeStep is never called with IDLE.
     */
    private static long getStepTimeOut(AutoStep step) {
        switch (step) {
            case FIND_BLE:
                return STEP_TIME_OUT_FIND_BLE;
            case CONNECT_BLE:
                return STEP_TIME_OUT_CONNECT_BLE;
            case SWITCH_WIFI_MODE:
                return STEP_TIME_OUT_SWITCH_WIFI_MODE;
            case GET_WIFI_INFO:
                return STEP_TIME_OUT_GET_WIFI_INFO;
            default:
                return STEP_TIME_OUT_CONNECT_WIFI;
        }
    }

    /**
     * The default branch gives the CONNECT_WIFI code. The handler never asks for IDLE, because it
     * checks the step first.
     */
    private static int getStepTimeOutErrorCode(AutoStep step) {
        switch (step) {
            case FIND_BLE:
                return EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_FIND_BLE;
            case CONNECT_BLE:
                return EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_BLE;
            case SWITCH_WIFI_MODE:
                return EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_SWITCH_WIFI_MODE;
            case GET_WIFI_INFO:
                return EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_GET_WIFI_INFO;
            default:
                return EvoAppConstants.ErrorCode.CAMERA_CONNECT_AUTO_STEP_TIMEOUT_CONNECT_WIFI;
        }
    }
}
