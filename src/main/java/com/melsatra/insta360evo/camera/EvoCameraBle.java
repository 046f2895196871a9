/*
 * Drives one Bluetooth LE link to an EVO camera through OneBle: scanning, connecting, authorizing,
 * reading the wifi options, and then sending wifi and option requests. A connection moves through
 * CONNECTING, AUTHORIZATION and CONNECTED as OneBleCallbacks events and camera responses arrive.
 * Each stage is guarded by a delayed timeout message that tears the link down if the next reply is
 * late. Each asynchronous request returns a request ID, and the caller's callback is parked in a
 * per-kind map under that ID until the info listener built in the constructor removes and fires
 * it. disconnectDevice is the single teardown path; status changes go to the default EventBus and
 * progress goes to one IBleConnectCallback.
 */
package com.melsatra.insta360evo.camera;

import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.melsatra.ble.BleInfoUpdateListener;
import com.melsatra.ble.OneBle;
import com.melsatra.ble.OneBleCallbacks;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360.frameworks.util.FrameworksSystemUtils;
import com.melsatra.insta360evo.event.CameraBleStatusChangeEvent;
import com.melsatra.insta360evo.utils.EvoAppConstants;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.cameranotification.NotifyAuthenticateState;
import com.melsatra.onecamera.camerarequest.CheckAuthorization;
import com.melsatra.onecamera.camerarequest.WifiInfo;
import com.melsatra.onecamera.cameraresponse.CheckAuthorizationResp;
import com.melsatra.onecamera.cameraresponse.CloseCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.GetOptionsResp;
import com.melsatra.onecamera.cameraresponse.OpenCameraWifiResp;
import com.melsatra.onecamera.cameraresponse.SetOptionsResp;
import com.melsatra.onecamera.cameraresponse.TakePictureResponse;
import com.melsatra.onecamera.cameraresponse.VideoResult;
import com.clj.fastble.conn.BleConnectInfo;
import com.clj.fastble.data.ScanResult;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Used as a process-wide singleton. None of the state below is guarded by locks, and the info
 * listener is registered with the Handler chosen in the constructor.
 */
public class EvoCameraBle implements OneBleCallbacks {

    /**
     * Number of automatic reconnect attempts onDisConnected makes after a drop while CONNECTING;
     * mRetryConnectCount is compared against it.
     */
    private static final int MAX_RETRY_CONNECT_COUNT = 1;
    private static final Logger sLogger = Logger.getLogger(EvoCameraBle.class);
    private static final String INSTA360_ONE_BLE_NAME_FILTER = "EVO";
    /**
     * Deadline in milliseconds for the first stage, which runs from connectDevice until the
     * check-authorization reply arrives.
     */
    private static final int BLE_CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Deadline in milliseconds for each later stage: waiting for the capture-status reply after
     * authorization passes, and waiting for the wifi options after capture status succeeds.
     */
    private static final int BLE_CONNECT_STEP_TIMEOUT = 5 * 1000;
    private OneBle mOneBle;
    private EvoCameraBle.ScanBleStatus mScanBleStatus;
    private CameraBleStatus mCameraBleStatus;
    private EvoCameraBle.IBleConnectCallback mBleConnectCallback;
    /**
     * Values this class has changed on the camera since connecting, under keys such as WIFI_MODE,
     * WIFI_CHANNEL and ADOPTION_SYSTEM. Readers prefer these entries over mOptionsCache, and
     * disconnectDevice clears the map.
     */
    private Map<String, Object> mUpdateCache;
    /**
     * Each map holds pending callbacks keyed by the request ID OneBle returned when the request
     * was sent. An entry is removed when its response arrives or when disconnectDevice fails it,
     * so each callback runs at most once.
     */
    private HashMap<Long, EvoCameraBle.IEvoCameraBleGetOptionsCompleteCallback> mEvoCameraBleGetOptionsCompleteCallbackMap;
    private HashMap<Long, EvoCameraBle.IEvoCameraBleSetOptionsCompleteCallback> mEvoCameraBleSetOptionsCompleteCallbackMap;
    private HashMap<Long, EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback> mEvoCameraBleOpenCameraWifiCompleteCallbackMap;
    private HashMap<Long, EvoCameraBle.IEvoCameraBleCheckAuthorizationCompleteCallback> mEvoCameraBleCheckAuthorizationCompleteCallbackMap;
    private HashMap<Long, EvoCameraBle.IEvoCameraBleCloseCameraWifiCompleteCallback> mEvoCameraBleCloseCameraWifiCompleteCallbackMap;
    private ConnectTimeOutHandler mConnectTimeOutHandler;
    private static EvoCameraBle sInstance;
    /**
     * Wifi options read from the camera at the end of the connect sequence. It is null until then
     * and is reset to null on disconnect.
     */
    private Options mOptionsCache;

    /**
     * Lazily creates the shared instance on the first call. The constructor builds a
     * ConnectTimeOutHandler through Handler's no-argument constructor, which binds to the calling
     * thread's Looper, so the first call must come from a thread that has one.
     */
    public static EvoCameraBle getInstance() {
        if (sInstance == null) {
            sInstance = new EvoCameraBle();
        }

        return sInstance;
    }

    private EvoCameraBle() {
        // Uses the caller's Looper when there is one and the main Looper otherwise. The handler
        // built here is given both to OneBle and to the info listener.
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        Handler mainHandler = new Handler(looper);
        this.mOneBle = new OneBle(FrameworksApplication.getInstance(), this, mainHandler);
        this.mOneBle.setInfoUpdateListener(mainHandler, new BleInfoUpdateListener() {
            // Routes each camera response by its type code, which each log line names. Most
            // responses go to the parked callback for their request ID; capture-status replies and
            // authorization notifications instead advance the connect sequence.
            public void onCameraInfoNotify(int type, int error, Object response) {
                switch (type) {
                    case 69:
                        sLogger.d("Response: OPEN_CAMERA_WIFI, type: " + type + ", error: " + error);
                        OpenCameraWifiResp openWifiResp = (OpenCameraWifiResp) response;
                        EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback openWifiCallback = (EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback) mEvoCameraBleOpenCameraWifiCompleteCallbackMap.get(openWifiResp.getRequestID());
                        // The callback is removed right after lookup, so a second response with
                        // the same ID finds nothing. A response with no parked callback is only
                        // logged.
                        mEvoCameraBleOpenCameraWifiCompleteCallbackMap.remove(openWifiResp.getRequestID());
                        if (openWifiCallback != null) {
                            openWifiCallback.onEvoCameraBleOpenCameraWifiComplete(openWifiResp.getErrorCode());
                        }
                        break;
                    case 70:
                        sLogger.d("Response: CLOSE_CAMERA_WIFI, type: " + type + ", error: " + error);
                        CloseCameraWifiResp closeResp = (CloseCameraWifiResp) response;
                        EvoCameraBle.IEvoCameraBleCloseCameraWifiCompleteCallback closeWifiCallback = (EvoCameraBle.IEvoCameraBleCloseCameraWifiCompleteCallback) mEvoCameraBleCloseCameraWifiCompleteCallbackMap.get(closeResp.getRequestID());
                        mEvoCameraBleCloseCameraWifiCompleteCallbackMap.remove(closeResp.getRequestID());
                        if (closeWifiCallback != null) {
                            closeWifiCallback.onEvoCameraBleCloseCameraWifiComplete(closeResp.getErrorCode());
                        }
                        break;
                    case 54:
                        sLogger.d("Response: GET_OPTIONS, type: " + type + ", error: " + error);
                        GetOptionsResp getOptionsResp = (GetOptionsResp) response;
                        EvoCameraBle.IEvoCameraBleGetOptionsCompleteCallback getOptionsCallback = (EvoCameraBle.IEvoCameraBleGetOptionsCompleteCallback) mEvoCameraBleGetOptionsCompleteCallbackMap.get(getOptionsResp.requestID);
                        mEvoCameraBleGetOptionsCompleteCallbackMap.remove(getOptionsResp.requestID);
                        if (getOptionsCallback != null) {
                            // Passes the response's own errorCode and result. When the request
                            // came from the connect sequence, that result becomes mOptionsCache.
                            getOptionsCallback.onEvoCameraBleGetOptionsComplete(getOptionsResp.errorCode, getOptionsResp.result);
                        }
                        break;
                    case 53:
                        sLogger.d("Response: SET_OPTIONS, type: " + type + ", error: " + error);
                        SetOptionsResp setOptionsResp = (SetOptionsResp) response;
                        EvoCameraBle.IEvoCameraBleSetOptionsCompleteCallback setOptionsCallback = (EvoCameraBle.IEvoCameraBleSetOptionsCompleteCallback) mEvoCameraBleSetOptionsCompleteCallbackMap.get(setOptionsResp.requestID);
                        mEvoCameraBleSetOptionsCompleteCallbackMap.remove(setOptionsResp.requestID);
                        if (setOptionsCallback != null) {
                            // Unlike the other branches, this reports the listener's error
                            // argument rather than a field of the response.
                            setOptionsCallback.onEvoCameraBleSetOptionsComplete(error);
                        }
                        break;
                    case 72:
                        sLogger.d("Response: GET_CURRENT_CAPTURE_STATUS, type: " + type + ", error: " + error);
                        // The capture-status reply completes its stage, so that stage's deadline
                        // is cancelled before anything else happens.
                        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                        if (error == 0) {
                            // Arms a fresh step deadline for the options read. For example, a
                            // reply at 3 s sets the next deadline at 8 s.
                            mConnectTimeOutHandler.sendEmptyMessageDelayed(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT, BLE_CONNECT_STEP_TIMEOUT);
                            // Reads only the wifi keys; getWifiInfo and switchWifiModeAndOpen
                            // later read them from the cached result.
                            ArrayList<String> optionsList = new ArrayList<>();
                            optionsList.add("wifi_mode");
                            optionsList.add("wifi_channel");
                            optionsList.add("wifi_password");
                            optionsList.add("wifi_ssid");
                            optionsList.add("wifi_channel_country");
                            final long requestID = mOneBle.getOptionsAsync(optionsList);
                            mEvoCameraBleGetOptionsCompleteCallbackMap.put(requestID, new EvoCameraBle.IEvoCameraBleGetOptionsCompleteCallback() {
                                @Override
                                public void onEvoCameraBleGetOptionsComplete(int errorCode, Options options) {
                                    mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                                    if (errorCode == 0) {
                                        sLogger.d("sync options finish");
                                        // The cache is filled before the status changes to
                                        // CONNECTED, so getWifiInfo and switchWifiModeAndOpen see
                                        // options as soon as isReady returns true.
                                        mOptionsCache = options;
                                        sLogger.d("camera ble status is set to CONNECTED");
                                        changeCameraBleStatus(CameraBleStatus.CONNECTED);
                                        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                                        if (mBleConnectCallback != null) {
                                            mBleConnectCallback.onConnectComplete();
                                        }
                                    } else {
                                        disconnectDevice();
                                        if (mBleConnectCallback != null) {
                                            mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_GET_OPTION_FAIL);
                                        }
                                    }
                                }
                            });
                        } else {
                            // A non-zero capture-status error ends the attempt and passes the
                            // camera's code straight to onConnectFail.
                            disconnectDevice();
                            if (mBleConnectCallback != null) {
                                mBleConnectCallback.onConnectFail(error);
                            }
                        }
                        break;
                    case 78:
                        sLogger.d("Response: CHECK_AUTHORIZATION, type: " + type + ", error: " + error);
                        CheckAuthorizationResp checkAuthorizationResp = (CheckAuthorizationResp) response;
                        EvoCameraBle.IEvoCameraBleCheckAuthorizationCompleteCallback checkAuthorizationCallback = (EvoCameraBle.IEvoCameraBleCheckAuthorizationCompleteCallback) mEvoCameraBleCheckAuthorizationCompleteCallbackMap.get(checkAuthorizationResp.getRequestID());
                        mEvoCameraBleCheckAuthorizationCompleteCallbackMap.remove(checkAuthorizationResp.getRequestID());
                        if (checkAuthorizationCallback != null) {
                            // Delivers the reply to the callback that onServicesDiscovered parked
                            // for this request.
                            checkAuthorizationCallback.onEvoCameraBleCheckAuthorizationComplete(checkAuthorizationResp.getErrorCode(), checkAuthorizationResp.getState());
                        }
                        break;
                    case 79:
                        sLogger.d("Response: CANCEL_AUTHORIZATION, type: " + type + ", error: " + error);
                        // The cancel reply carries nothing this class acts on.
                        break;
                    case 80:
                        sLogger.d("Response: NOTIFY_AUTHORIZATION, type: " + type + ", error: " + error);
                        NotifyAuthenticateState notifyAuthenticateState = (NotifyAuthenticateState) response;
                        // State 0 continues the connect sequence with the capture-status sync.
                        // States 1 and 2 tear the link down with the unauthorized and busy error
                        // codes respectively, and other states do nothing here.
                        switch (notifyAuthenticateState.getState()) {
                            case 0:
                                // Resumes the sequence at the same step the check-authorization
                                // callback takes for state 0; case 72 then handles the reply.
                                mOneBle.syncCaptureStatus();
                                break;
                            case 1:
                                disconnectDevice();
                                if (mBleConnectCallback != null) {
                                    mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_UNAUTHORIZED);
                                }
                                break;
                            case 2:
                                disconnectDevice();
                                if (mBleConnectCallback != null) {
                                    mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY);
                                }
                        }

                        // This runs after the state switch. So for state 1 or 2 with error 0, the
                        // listener first gets onConnectFail and then onNotifyAuthorizationResult.
                        if (error == 0) {
                            if (mBleConnectCallback != null) {
                                mBleConnectCallback.onNotifyAuthorizationResult(error, notifyAuthenticateState.getState());
                            }
                        } else {
                            // A failed notification ends the attempt with the camera's own error
                            // code.
                            disconnectDevice();
                            if (mBleConnectCallback != null) {
                                mBleConnectCallback.onConnectFail(error);
                            }
                        }
                }

            }
        });
        // Every map and cache starts empty, the options cache starts null and the link starts
        // DISCONNECTED; disconnectDevice returns these fields to the same state.
        this.mScanBleStatus = ScanBleStatus.IDLE;
        this.mBleConnectCallback = null;
        this.mUpdateCache = new HashMap();
        this.mEvoCameraBleGetOptionsCompleteCallbackMap = new HashMap();
        this.mEvoCameraBleSetOptionsCompleteCallbackMap = new HashMap();
        this.mEvoCameraBleOpenCameraWifiCompleteCallbackMap = new HashMap();
        this.mEvoCameraBleCheckAuthorizationCompleteCallbackMap = new HashMap();
        this.mEvoCameraBleCloseCameraWifiCompleteCallbackMap = new HashMap();
        this.mConnectTimeOutHandler = new ConnectTimeOutHandler(this);
        this.mOptionsCache = null;
        this.mCameraBleStatus = CameraBleStatus.DISCONNECTED;
    }

    /**
     * A scan starts only from IDLE, so repeated calls during a scan are ignored. onScanComplete or
     * onScanFail returns the status to IDLE.
     */
    public void startScan() {
        if (this.mScanBleStatus == EvoCameraBle.ScanBleStatus.IDLE) {
            this.mOneBle.scanDevice();
            sLogger.d("scan ble status is set to SCANNING");
            this.mScanBleStatus = EvoCameraBle.ScanBleStatus.SCANNING;
        }
    }

    /**
     * Asks OneBle to stop but leaves the status at SCANNING. It returns to IDLE only when
     * onScanComplete or onScanFail is called.
     */
    public void stopScan() {
        if (this.mScanBleStatus == EvoCameraBle.ScanBleStatus.SCANNING) {
            this.mOneBle.cancelScan();
        }
    }

    /**
     * Device of the current attempt, kept so onDisConnected can retry it; disconnectDevice sets it
     * to null.
     */
    private ScanResult mConnectDevice;
    /**
     * Retries made for the current connectDevice call. connectDevice resets it but
     * retryConnectDevice does not, so at most MAX_RETRY_CONNECT_COUNT retries happen per request.
     */
    private int mRetryConnectCount;

    /**
     * Starts a new connect attempt: tears down any current link, arms the overall deadline,
     * connects with options chosen by API level, then moves to CONNECTING. The attempt continues
     * in onServicesDiscovered, and later failures reach the registered IBleConnectCallback through
     * onConnectFail.
     */
    public void connectDevice(final ScanResult device) {
        // 避免重复连接相同或者不同的蓝牙
        disconnectDevice();
        sLogger.d("connectDevice " + device.getDevice().getName());
        Message message = new Message();
        message.what = ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT;
        // The overall deadline runs until the check-authorization reply cancels it. If it fires
        // first, the timeout handler disconnects and reports CAMERA_BLE_CONNECT_TIMEOUT.
        mConnectTimeOutHandler.sendMessageDelayed(message, BLE_CONNECT_TIMEOUT);
        // From API 23 the connect uses a BleConnectInfo with autoConnect off. The transport is set
        // for any device that is not classic-only, and the PHY is set only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BleConnectInfo info = new BleConnectInfo();
            info.setAutoConnect(false);
            if (device.getDevice() != null && device.getDevice().getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                info.setTransport(2);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info.setPhy(1);
            }
            mOneBle.connectDevice(device, info);
        } else {
            this.mOneBle.connectDevice(device, false);
        }

        // Recorded after connecting because the disconnectDevice call above clears it.
        mConnectDevice = device;
        mRetryConnectCount = 0;

        sLogger.d("camera ble status is set to CONNECTING");
        // onServicesDiscovered, onServicesDiscoveredFail, onConnectFail and the retry branch of
        // onDisConnected act only while the status is CONNECTING.
        changeCameraBleStatus(CameraBleStatus.CONNECTING);
    }

    /**
     * Repeats connectDevice's steps, but without the leading disconnect and without resetting
     * mRetryConnectCount. onDisConnected has already torn the link down silently before calling
     * it.
     */
    private void retryConnectDevice(final ScanResult device) {
        sLogger.d("connectDevice " + device.getDevice().getName());
        Message message = new Message();
        message.what = ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT;
        mConnectTimeOutHandler.sendMessageDelayed(message, BLE_CONNECT_TIMEOUT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            BleConnectInfo info = new BleConnectInfo();
            info.setAutoConnect(false);
            if (device.getDevice() != null && device.getDevice().getType() != BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                info.setTransport(2);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                info.setPhy(1);
            }
            mOneBle.connectDevice(device, info);
        } else {
            this.mOneBle.connectDevice(device, false);
        }

        mConnectDevice = device;

        sLogger.d("camera ble status is set to CONNECTING");
        changeCameraBleStatus(CameraBleStatus.CONNECTING);
    }

    /**
     * Non-silent teardown, so an authorization in progress is cancelled on the camera before the
     * link closes.
     */
    public void disconnectDevice() {
        disconnectDevice(false);
    }

    /**
     * Closes the link and fails every pending request, but only from CONNECTING, AUTHORIZATION or
     * CONNECTED. From DISCONNECTED or CLOSING it only cancels the deadline, so nested calls made
     * from the callbacks it fires do nothing more. silence is true on paths where the link is
     * already gone, so no cancel request is sent.
     */
    private void disconnectDevice(boolean silence) {
        sLogger.d("disconnectDevice");
        // Cancels the deadline in every case so it cannot fire after the link is closed.
        mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
        if (mCameraBleStatus == CameraBleStatus.CONNECTING || mCameraBleStatus == CameraBleStatus.AUTHORIZATION || mCameraBleStatus == CameraBleStatus.CONNECTED) {
            if (!silence && mCameraBleStatus == CameraBleStatus.AUTHORIZATION) {
                mOneBle.cancelAuthorization();
                try {
                    // Brief pause after sending the cancel and before closing the connection; the
                    // calling thread is blocked for 100 ms.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // CLOSING is set before any callback fires, so a callback that re-enters
            // disconnectDevice or a status-guarded method sees the link as going down.
            changeCameraBleStatus(CameraBleStatus.CLOSING);
            mOneBle.closeConnect();
            mOptionsCache = null;
            mConnectDevice = null;
            sLogger.d("do callback for camera ble disconnect");
            // Each pending get-options callback, including the connect sequence's own, gets
            // CAMERA_BLE_DISCONNECT_DURING_OPERATION with null options.
            for (Map.Entry<Long, EvoCameraBle.IEvoCameraBleGetOptionsCompleteCallback> entry : mEvoCameraBleGetOptionsCompleteCallbackMap.entrySet()) {
                entry.getValue().onEvoCameraBleGetOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION, null);
            }
            mEvoCameraBleGetOptionsCompleteCallbackMap.clear();

            for (Map.Entry<Long, EvoCameraBle.IEvoCameraBleSetOptionsCompleteCallback> entry : mEvoCameraBleSetOptionsCompleteCallbackMap.entrySet()) {
                entry.getValue().onEvoCameraBleSetOptionsComplete(EvoAppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION);
            }
            mEvoCameraBleSetOptionsCompleteCallbackMap.clear();

            for (Map.Entry<Long, EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback> entry : mEvoCameraBleOpenCameraWifiCompleteCallbackMap.entrySet()) {
                entry.getValue().onEvoCameraBleOpenCameraWifiComplete(EvoAppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION);
            }
            mEvoCameraBleOpenCameraWifiCompleteCallbackMap.clear();

            for (Map.Entry<Long, EvoCameraBle.IEvoCameraBleCheckAuthorizationCompleteCallback> entry : mEvoCameraBleCheckAuthorizationCompleteCallbackMap.entrySet()) {
                // Check-authorization callbacks get state -1 along with the disconnect error code.
                entry.getValue().onEvoCameraBleCheckAuthorizationComplete(EvoAppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION, -1);
            }
            mEvoCameraBleCheckAuthorizationCompleteCallbackMap.clear();

            for (Map.Entry<Long, EvoCameraBle.IEvoCameraBleCloseCameraWifiCompleteCallback> entry : mEvoCameraBleCloseCameraWifiCompleteCallbackMap.entrySet()) {
                entry.getValue().onEvoCameraBleCloseCameraWifiComplete(EvoAppConstants.ErrorCode.CAMERA_BLE_DISCONNECT_DURING_OPERATION);
            }
            mEvoCameraBleCloseCameraWifiCompleteCallbackMap.clear();

            mUpdateCache.clear();
            sLogger.d("camera ble status is set to DISCONNECTED");
            // Because changeCameraBleStatus posts on each call, subscribers see two events per
            // teardown: one for CLOSING and one for DISCONNECTED.
            changeCameraBleStatus(CameraBleStatus.DISCONNECTED);
        }

    }

    /**
     * Ignored unless CONNECTED, and then the callback is never called. Otherwise the callback runs
     * when the open-wifi response with the returned request ID arrives, or on disconnect.
     */
    public void openWifi(EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback openWifiCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        long requestID = this.mOneBle.openCameraWifi();
        this.mEvoCameraBleOpenCameraWifiCompleteCallbackMap.put(requestID, openWifiCallback);
    }

    /**
     * Same pattern as openWifi: returns silently unless CONNECTED, otherwise parks the callback
     * under the returned request ID.
     */
    public void closeWifi(EvoCameraBle.IEvoCameraBleCloseCameraWifiCompleteCallback closeWifiCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        long requestID = this.mOneBle.closeCameraWifi();
        this.mEvoCameraBleCloseCameraWifiCompleteCallbackMap.put(requestID, closeWifiCallback);
    }

    /**
     * Makes the camera's wifi use the given mode and channel and then opens it, in four steps:
     * close wifi, set the mode and channel, record them in mUpdateCache, open wifi. Each step
     * starts from the previous step's callback. The first non-zero error code goes to
     * openWifiCallback; if no step fails, it gets the open step's code. Nothing happens and no
     * callback runs unless CONNECTED.
     */
    public void switchWifiModeAndOpen(final int mode, final String ssid, final String pwd, final int channel, final EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback openWifiCallback) {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED) {
            return;
        }
        // Current values come from mUpdateCache when this class has changed them, and otherwise
        // from the options read at connect time.
        int cacheMode = this.mUpdateCache.get("WIFI_MODE") == null ? this.mOptionsCache.getWifiInfo().getMode() : (Integer) this.mUpdateCache.get("WIFI_MODE");
        String cacheSSID = this.mUpdateCache.get("WIFI_NAME") == null ? this.mOptionsCache.getWifiInfo().getSsid() : (String) this.mUpdateCache.get("WIFI_NAME");
        String cachePWD = this.mUpdateCache.get("WIFI_PWD") == null ? this.mOptionsCache.getWifiInfo().getPwd() : (String) this.mUpdateCache.get("WIFI_PWD");
        int cacheChannel = this.mUpdateCache.get("WIFI_CHANNEL") == null ? this.mOptionsCache.getWifiInfo().getChannel() : (Integer) this.mUpdateCache.get("WIFI_CHANNEL");

        // Only mode and channel decide whether work is needed. For example, cached mode 1 and
        // channel 6 with a request for mode 1 and channel 6 reports 0 at once without sending
        // anything, while a request for channel 11 runs the whole chain.
        if (cacheMode == mode && cacheChannel == channel) {
            if (openWifiCallback != null) {
                openWifiCallback.onEvoCameraBleOpenCameraWifiComplete(0);
            }

            return;
        }

        long requestID = this.mOneBle.closeCameraWifi();
        mEvoCameraBleCloseCameraWifiCompleteCallbackMap.put(requestID, new EvoCameraBle.IEvoCameraBleCloseCameraWifiCompleteCallback() {
            @Override
            public void onEvoCameraBleCloseCameraWifiComplete(int errorCode) {
                if (errorCode == 0) {
                    // The Options object carries only a WifiInfo with mode and channel, so only
                    // those values are sent to the camera.
                    Options options = new Options();
                    WifiInfo wifiInfo = new WifiInfo();
                    wifiInfo.setMode(mode);
                    wifiInfo.setChannel(channel);
                    options.setWifiInfo(wifiInfo);
                    mEvoCameraBleSetOptionsCompleteCallbackMap.put(mOneBle.setOptionsAsync(options), new EvoCameraBle.IEvoCameraBleSetOptionsCompleteCallback() {
                        @Override
                        public void onEvoCameraBleSetOptionsComplete(int errorCode) {
                            sLogger.d("set wifi info result, mode: " + mode + ", error: " + errorCode);
                            if (errorCode == 0) {
                                // Recorded only after the camera accepts the values, so the
                                // comparison above later sees what the camera actually holds.
                                mUpdateCache.put("WIFI_MODE", mode);
                                mUpdateCache.put("WIFI_CHANNEL", channel);
                                mEvoCameraBleOpenCameraWifiCompleteCallbackMap.put(mOneBle.openCameraWifi(), new EvoCameraBle.IEvoCameraBleOpenCameraWifiCompleteCallback() {
                                    @Override
                                    public void onEvoCameraBleOpenCameraWifiComplete(int errorCode) {
                                        sLogger.d("open camera wifi result, errorCode: " + errorCode);
                                        if (openWifiCallback != null) {
                                            openWifiCallback.onEvoCameraBleOpenCameraWifiComplete(errorCode);
                                        }
                                    }
                                });
                            } else {
                                if (openWifiCallback != null) {
                                    openWifiCallback.onEvoCameraBleOpenCameraWifiComplete(errorCode);
                                }
                            }
                        }
                    });


                } else {
                    if (openWifiCallback != null) {
                        openWifiCallback.onEvoCameraBleOpenCameraWifiComplete(errorCode);
                    }
                }
            }
        });
    }

    /**
     * Allowed while authorizing as well as when connected. The listener only logs the camera's
     * reply.
     */
    public void cancelAuthorization() {
        if (mCameraBleStatus != CameraBleStatus.CONNECTED && mCameraBleStatus != CameraBleStatus.AUTHORIZATION) {
            return;
        }
        this.mOneBle.cancelAuthorization();
    }

    /**
     * Passes straight to OneBle with no status check, reordering the arguments to OneBle's order.
     */
    public void startBroadcast(String url, int record, byte resolution) {
        mOneBle.startBroadCast(record, resolution, url);
    }

    public void stopBroadcast() {
        this.mOneBle.stopBroadCast();
    }

    /**
     * Writes the new value into mUpdateCache before sending, so readers see it at once. If the
     * camera rejects it, the previous value is restored, and that value may be null. Nothing
     * happens and no callback runs unless CONNECTED.
     */
    public void setAdoptionSystem(int adoptionSystem, EvoCameraBle.IEvoCameraBleSwitchAdoptionSystemCallback switchAdoptionSystemCallback) {
        if (!isReady()) {
            return;
        }
        Integer beforeSwitchAdoptionSystem = (Integer) this.mUpdateCache.get("ADOPTION_SYSTEM");
        this.mUpdateCache.put("ADOPTION_SYSTEM", adoptionSystem);
        Options options = new Options();
        options.setAdoptionSystem(adoptionSystem);
        long requestID = this.mOneBle.setOptionsAsync(options);
        this.mEvoCameraBleSetOptionsCompleteCallbackMap.put(requestID, new EvoCameraBle.IEvoCameraBleSetOptionsCompleteCallback() {
            @Override
            public void onEvoCameraBleSetOptionsComplete(int errorCode) {
                if (errorCode != 0) {
                    EvoCameraBle.sLogger.e("setAdoptionSystem fail");
                    mUpdateCache.put("ADOPTION_SYSTEM", beforeSwitchAdoptionSystem);
                }
                if (switchAdoptionSystemCallback != null) {
                    switchAdoptionSystemCallback.onSwitchAdoptionSystemResult(errorCode);
                }

            }
        });
    }

    /**
     * Sends only the country code, then logs and forwards the result code. Nothing is cached, and
     * nothing happens unless CONNECTED.
     */
    public void setWifiChannelCounty(String countryCode, final IEvoCameraBleSetOptionsCompleteCallback callback) {
        if (!isReady()) {
            return;
        }
        Options options = new Options();
        options.setWifiChannelCounty(countryCode);
        long requestID = this.mOneBle.setOptionsAsync(options);
        this.mEvoCameraBleSetOptionsCompleteCallbackMap.put(requestID, (IEvoCameraBleSetOptionsCompleteCallback) errorCode -> {
            sLogger.d("setWifiChannelCounty, errorCode: " + errorCode);
            if (callback != null) {
                callback.onEvoCameraBleSetOptionsComplete(errorCode);
            }
        });
    }

    /**
     * True only after the whole connect sequence, including the options read, has succeeded.
     */
    public boolean isReady() {
        return this.mCameraBleStatus == CameraBleStatus.CONNECTED;
    }

    public EvoCameraBle.CameraBleStatus getCameraBleStatus() {
        return this.mCameraBleStatus;
    }

    public EvoCameraBle.ScanBleStatus getScanBleStatus() {
        return this.mScanBleStatus;
    }

    public void setBleConnectCallback(EvoCameraBle.IBleConnectCallback bleConnectCallback) {
        this.mBleConnectCallback = bleConnectCallback;
    }

    /**
     * Returns the wifi info as read at connect time. Changes made by switchWifiModeAndOpen are
     * held only in mUpdateCache and are not reflected here.
     */
    public WifiInfo getWifiInfo() {
        if (this.mCameraBleStatus == CameraBleStatus.CONNECTED && null != this.mOptionsCache) {
            return this.mOptionsCache.getWifiInfo();
        }

        return null;
    }

    /**
     * Required by OneBleCallbacks; these wake-up and scan-start events are only logged.
     */
    public void onStartScan() {
        sLogger.d("onStartScan");
    }

    public void onStartWakeUpSuccess() {
        sLogger.d("onStartWakeUpSuccess");
    }

    public void onStartWakeUpFail(int reason) {
        sLogger.d("onStartWakeUpFail, reason: " + reason);
    }

    public void onStopWakeUpSuccess() {
        sLogger.d("onStopWakeUpSuccess");
    }

    public void onStopWakeUpFail(int reason) {
        sLogger.d("onStopWakeUpFail, reason: " + reason);
    }

    /**
     * The media notifications in this class have empty bodies and leave all state unchanged.
     */
    public void onTimelapseNotify(int oldState, VideoResult results) {
    }

    /**
     * Forwards only results whose device name is non-null and starts with EVO in any letter case,
     * so evo-abc passes. Nothing is stored; the caller picks a result and passes it to
     * connectDevice.
     */
    public void onScanning(ScanResult scanResult) {
        if (scanResult != null && scanResult.getDevice() != null && scanResult.getDevice().getName() != null) {
            sLogger.d("onScanning, name: " + scanResult.getDevice().getName() + ", address: " + scanResult.getDevice().getAddress() + ", type: " + scanResult.getDevice().getType());
            if (scanResult.getDevice().getName().toUpperCase().startsWith("EVO")) {
                if (this.mBleConnectCallback != null) {
                    this.mBleConnectCallback.onScanning(scanResult);
                }
            }

        }
    }

    /**
     * Reported only while a scan started here is running, so a repeated completion is ignored.
     */
    public void onScanComplete() {
        sLogger.d("onScanComplete");
        if (this.mScanBleStatus == EvoCameraBle.ScanBleStatus.SCANNING) {
            sLogger.d("scan ble status is set to IDLE");
            this.mScanBleStatus = EvoCameraBle.ScanBleStatus.IDLE;
            if (this.mBleConnectCallback != null) {
                this.mBleConnectCallback.onScanComplete();
            }
        }

    }

    public void onScanFail() {
        sLogger.d("onScanFail");
        if (this.mScanBleStatus == EvoCameraBle.ScanBleStatus.SCANNING) {
            sLogger.d("scan ble status is set to IDLE");
            this.mScanBleStatus = EvoCameraBle.ScanBleStatus.IDLE;
            if (this.mBleConnectCallback != null) {
                this.mBleConnectCallback.onScanFail(EvoAppConstants.ErrorCode.CAMERA_BLE_SCAN_FAIL);
            }
        }

    }

    public void onConnecting() {
        sLogger.d("onConnecting");
    }

    /**
     * Only a failure during CONNECTING is reported; in other states the event is just logged.
     */
    public void onConnectFail() {
        sLogger.d("onConnectFail");
        if (this.mCameraBleStatus == CameraBleStatus.CONNECTING) {
            disconnectDevice();
            if (this.mBleConnectCallback != null) {
                this.mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL);
            }
        }

    }

    public void onMtuChanged(int bitLen, int resultCode) {
    }

    /**
     * The connect step after link-up: moves to AUTHORIZATION and asks the camera to check this
     * phone's customized device ID. The reply continues the sequence in the callback below. The
     * overall deadline from connectDevice keeps running until that reply arrives.
     */
    public void onServicesDiscovered() {
        sLogger.d("onServicesDiscovered");
        if (this.mCameraBleStatus == CameraBleStatus.CONNECTING) {
            changeCameraBleStatus(CameraBleStatus.AUTHORIZATION);
            if (this.mBleConnectCallback != null) {
                this.mBleConnectCallback.onStartCheckingAuthorization();
            }

            CheckAuthorization option = new CheckAuthorization();
            option.uniqueId = FrameworksSystemUtils.getCustomizedDeviceID();
            long requestID = this.mOneBle.checkAuthorization(option);
            this.mEvoCameraBleCheckAuthorizationCompleteCallbackMap.put(requestID, new EvoCameraBle.IEvoCameraBleCheckAuthorizationCompleteCallback() {
                public void onEvoCameraBleCheckAuthorizationComplete(int errorCode, int state) {
                    // The check reply ends the first stage, so the overall deadline is cancelled
                    // whatever the result.
                    mConnectTimeOutHandler.removeMessages(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT);
                    if (errorCode == 0) {
                        if (mBleConnectCallback != null) {
                            mBleConnectCallback.onCheckAuthorizationResult(errorCode, state);
                        }
                        // State 0 syncs capture status under a new step deadline, and state 2
                        // fails as busy. For any other state no deadline is rearmed, and the
                        // sequence waits for the authorization notification the listener handles.
                        if (state == 0) {
                            mConnectTimeOutHandler.sendEmptyMessageDelayed(ConnectTimeOutHandler.MSG_CONNECT_TIME_OUT, BLE_CONNECT_STEP_TIMEOUT);
                            mOneBle.syncCaptureStatus();
                        } else if (state == 2) {
                            disconnectDevice();
                            if (mBleConnectCallback != null) {
                                mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL_FOR_AUTHORIZATION_BUSY);
                            }
                        }
                    } else {
                        disconnectDevice();
                        if (mBleConnectCallback != null) {
                            mBleConnectCallback.onConnectFail(errorCode);
                        }
                    }

                }
            });
        }

    }

    public void onServicesDiscoveredFail() {
        sLogger.d("onServicesDiscoveredFail");
        // Service discovery failing outside CONNECTING, for example after a timeout teardown, is
        // only logged.
        if (this.mCameraBleStatus == CameraBleStatus.CONNECTING) {
            disconnectDevice();
            if (this.mBleConnectCallback != null) {
                this.mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_SERVICE_DISCOVER_FAIL);
            }
        }

    }

    /**
     * A drop while CONNECTING gets one silent retry of the same device. For example, on the first
     * drop the count 0 is below 1, so it becomes 1 and the device is reconnected. On a second drop
     * 1 < 1 fails, so onConnectFail gets CAMERA_BLE_CONNECT_FAIL.
     */
    public void onDisConnected() {
        sLogger.d("onDisConnected");
        if (this.mCameraBleStatus == CameraBleStatus.CONNECTING) {
            // Copied before the silent disconnect, which sets mConnectDevice to null.
            ScanResult device = mConnectDevice;
            disconnectDevice(true);
            if (mRetryConnectCount < MAX_RETRY_CONNECT_COUNT && device != null) {
                mRetryConnectCount++;
                retryConnectDevice(device);
            } else {
                if (mBleConnectCallback != null) {
                    mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_FAIL);
                }
            }
        }

        // After the branch above, the status is DISCONNECTED or CONNECTING again. So this only
        // catches drops during AUTHORIZATION or CONNECTED, which are torn down without any
        // onConnectFail.
        if (this.mCameraBleStatus == CameraBleStatus.CONNECTED || this.mCameraBleStatus == CameraBleStatus.AUTHORIZATION) {
            disconnectDevice(true);
        }

    }

    public void onBleErrorState(int status) {
        sLogger.d("onBleErrorState");
        // Tears down silently whatever the status; only pending requests and EventBus subscribers
        // learn of it.
        disconnectDevice(true);
    }

    public void onReadRssi(int rssi) {
    }

    /**
     * The event records only the old status; subscribers read the new one through
     * getCameraBleStatus. An event is posted on every call, even when the status does not change.
     */
    private void changeCameraBleStatus(CameraBleStatus status) {
        CameraBleStatusChangeEvent event = new CameraBleStatusChangeEvent(EvoAppConstants.Constants.EVENT_ID_CAMERA_BLE_STATUS_CHANGE);
        event.setOldStatus(this.mCameraBleStatus);
        this.mCameraBleStatus = status;
        EventBus.getDefault().post(event);
    }

    public void onRecordVideoStateNotify(int state, VideoResult results) {
    }

    public void onStillImageWithStorageNotify(TakePictureResponse result) {
    }

    /**
     * Fires the connect deadline: disconnects and reports CAMERA_BLE_CONNECT_TIMEOUT. It holds the
     * instance only weakly and does nothing if the instance has been collected. Every message this
     * class sends to it uses MSG_CONNECT_TIME_OUT.
     */
    private static class ConnectTimeOutHandler extends Handler {
        private static final int MSG_CONNECT_TIME_OUT = 1;
        private WeakReference<EvoCameraBle> mWeakEvoCameraBle;

        private ConnectTimeOutHandler(EvoCameraBle mWeakEvoCameraBle) {
            this.mWeakEvoCameraBle = new WeakReference(mWeakEvoCameraBle);
        }

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECT_TIME_OUT:
                    sLogger.d("ConnectTimeoutFail");
                    EvoCameraBle bleConnector = (EvoCameraBle) this.mWeakEvoCameraBle.get();
                    if (bleConnector != null) {
                        bleConnector.disconnectDevice();
                        if (bleConnector.mBleConnectCallback != null) {
                            bleConnector.mBleConnectCallback.onConnectFail(EvoAppConstants.ErrorCode.CAMERA_BLE_CONNECT_TIMEOUT);
                        }
                    }
                default:
            }
        }
    }

    public interface IEvoCameraBleSwitchAdoptionSystemCallback {
        void onSwitchAdoptionSystemResult(int errorCode);
    }

    public interface IEvoCameraBleSetOptionsCompleteCallback {
        void onEvoCameraBleSetOptionsComplete(int errorCode);
    }

    /**
     * Private because only the connect sequence's options read registers one.
     */
    private interface IEvoCameraBleGetOptionsCompleteCallback {
        void onEvoCameraBleGetOptionsComplete(int errorCode, Options options);
    }

    public interface IEvoCameraBleOpenCameraWifiCompleteCallback {
        void onEvoCameraBleOpenCameraWifiComplete(int errorCode);
    }

    public interface IEvoCameraBleCloseCameraWifiCompleteCallback {
        void onEvoCameraBleCloseCameraWifiComplete(int errorCode);
    }

    /**
     * Private because only onServicesDiscovered registers one; disconnectDevice calls it with
     * state -1.
     */
    private interface IEvoCameraBleCheckAuthorizationCompleteCallback {
        void onEvoCameraBleCheckAuthorizationComplete(int errorCode, int state);
    }

    /**
     * Receives scan results, connect progress and failures. One listener is held at a time, set
     * through setBleConnectCallback, and every call site checks it for null first.
     */
    public interface IBleConnectCallback {
        void onScanning(ScanResult scanResult);

        void onScanComplete();

        void onScanFail(int errorCode);

        void onConnectFail(int errorCode);

        void onConnectComplete();

        void onStartCheckingAuthorization();

        void onCheckAuthorizationResult(int errorCode, int state);

        void onNotifyAuthorizationResult(int errorCode, int state);
    }

    /**
     * Link lifecycle: CONNECTING after connectDevice, AUTHORIZATION after services are discovered,
     * CONNECTED after the options read, CLOSING only while disconnectDevice runs, then
     * DISCONNECTED.
     */
    public static enum CameraBleStatus {
        DISCONNECTED,
        CONNECTING,
        AUTHORIZATION,
        CONNECTED,
        CLOSING;

        private CameraBleStatus() {
        }
    }

    /**
     * IDLE lets startScan begin a scan; SCANNING lasts until onScanComplete or onScanFail.
     */
    public static enum ScanBleStatus {
        IDLE,
        SCANNING;

        private ScanBleStatus() {
        }
    }
}
