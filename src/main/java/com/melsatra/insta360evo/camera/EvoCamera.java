package com.melsatra.insta360evo.camera;

import android.os.Handler;
import android.os.Looper;
import com.melsatra.insta360.frameworks.app.FrameworksApplication;
import com.melsatra.insta360.frameworks.log.Logger;
import com.melsatra.insta360evo.camera.check.EvoCameraCheck;
import com.melsatra.insta360evo.camera.settings.CameraStreamResolution;
import com.melsatra.insta360evo.statistic.camera.EvoCameraUmengAnalytics;
import com.melsatra.onecamera.OneCallbacks;
import com.melsatra.onecamera.OneCamera;
import com.melsatra.onecamera.Options;
import com.melsatra.onecamera.PhotoOptions;
import com.melsatra.onecamera.cameranotification.BTPeripheral;
import com.melsatra.onecamera.camerarequest.TimelapseOptionsInfo;
import com.melsatra.onecamera.cameraresponse.CameraCaptureStatus;
import com.melsatra.onecamera.cameraresponse.FileInfo;
import com.melsatra.onecamera.render.RenderMode;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class EvoCamera implements OneCallbacks, EvoCameraCheck.IEvoCameraCheckResult{
    private static final Logger sLogger = Logger.getLogger(EvoCamera.class);

    private static EvoCamera sInstance;

    /**
     * The instance is created lazily on the first call, and its constructor starts the heartbeat
     * thread.
     */
    public static EvoCamera getInstance() {
        if (sInstance == null) {
            sInstance = new EvoCamera();
        }
        return sInstance;
    }

    private static final short CAMERA_SOCKET_PORT = 6666;

    private static final String CAMERA_HOST_WIFI_AP = "http://192.168.42.1:";
    private static final String CAMERA_HOST_ADAPTER = "http://127.0.0.1:";
    private static final String FIRMWARE_UPLOAD_PATH = "/upload_fw";
    private static final int RECORD_AUDIO_SAMPLE_RATE = 49152;
    private static final int RECORD_AUDIO_BITRATE = 131072;
    private static final long OPEN_TIME_OUT_TIME_WIFI = 10000;
    private static final long OPEN_TIME_OUT_TIME_ADAPTER = 5000;
    private static final long HEART_BEAT_INTERVAL = 500;

    private static final int[] SUPPORTED_FUNCTION_MODE = {1, 6, 8, 3, 7, 2, 4, 9};

    public enum PreviewStatus {
        CLOSED,
        OPENING,
        OPENED
    }

    public enum CameraStatus {
        ABSENT, PLUGIN, OPENING, AUTHORIZATION, SYNCING, CHECKING, READY, ERROR, CLOSING
    }

    public enum ConnectMethod {
        NONE, WIFI_AP, WIFI_P2P, ADAPTER
    }

    public enum CameraWorkingType {
        IDLE, CAPTURE, HDR_CAPTURE, INTERVAL_SHOOTING,
        NORMAL_RECORD, TIMELAPSE_RECORD, BULLET_TIME, HDR_RECORD, LIVE
    }

    public enum CameraWorkingStatus {
        IDLE, STARTING, WORKING, STOPPING
    }

    private Runnable mOpenTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            // This acts only if the open is still pending. An adapter timeout sets ERROR (-14045)
            // and leaves the connection open; a Wi-Fi timeout sets ERROR (-14041) and also closes
            // the camera.
            if (mCameraStatus == CameraStatus.OPENING) {
                sLogger.d("open camera time out");
                EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14041);
                if (mConnectMethod == ConnectMethod.ADAPTER) {
                    changeCameraStatus(CameraStatus.ERROR, -14045);
                } else {
                    changeCameraStatus(CameraStatus.ERROR, -14041);
                    closeCamera();
                }
            }
        }
    };

    private static final long TIME_COUNTER_INTERVAL = 250;

    private Runnable mTimeCounterRunnable = new Runnable() {
        @Override
        public void run() {
            long nowMillis = System.currentTimeMillis();

            // The real elapsed time since the last tick is added instead of a fixed 250 ms, so
            // late ticks do not make the counter drift. mLastCountTime must be set just before the
            // first post; with its initial 0 the first tick would add the whole epoch time.
            mTimeCounterInMillis = mTimeCounterInMillis + (nowMillis - mLastCountTime);
            mLastCountTime = nowMillis;

            // The runnable reposts itself every 250 ms and keeps running until it is removed from
            // mHandler.
            mHandler.postDelayed(this, TIME_COUNTER_INTERVAL);
            // The live callback takes precedence; the general status callback is only notified
            // when no live callback is set.
            if (mEvoCameraLiveCallback != null) {
                mEvoCameraLiveCallback.onLiveTimeChanged(mTimeCounterInMillis);
            } else if (mEvoCameraCallback != null){
                mEvoCameraCallback.onEvoCameraStatusChange();
            }
        }
    };


    private Runnable mScanBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEvoCameraBleRemoteControlCallback != null) {
                mEvoCameraBleRemoteControlCallback.onBleScanResult(-14048, null);
            }
            // This is a one-shot timeout; removing it also drops any other pending post of the
            // same runnable.
            mHandler.removeCallbacks(this);
        }
    };

    private Runnable mConnectBleRemoteControlTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (mEvoCameraBleRemoteControlCallback != null) {
                mEvoCameraBleRemoteControlCallback.onRemoteControlConnected(-14049);
            }
            mHandler.removeCallbacks(this);
        }
    };


    private OneCamera mOneCamera = null;

    /**
     * This is volatile because it is read by the handler runnables and the open threads without
     * holding the lock.
     */
    private volatile CameraStatus mCameraStatus = CameraStatus.ABSENT;
    private ConnectMethod mConnectMethod = ConnectMethod.NONE;

    private PreviewStatus mPreviewStatus = PreviewStatus.CLOSED;
    private boolean onPreviewStatusChanged = false;
    private CameraWorkingType mCameraWorkingType = CameraWorkingType.IDLE;
    private CameraWorkingStatus mCameraWorkingStatus = CameraWorkingStatus.IDLE;
    private CameraWorkingType mChangedCameraWorkingType = CameraWorkingType.IDLE;
    private int mCameraWorkingErrorCode = 0;
    private String mCapturePath = null;
    private String[] mHDRCapturePaths = null;
    private String mRecordPath = null;
    private String mLivePath = null;

    private long mStartStreamingId;

    private TimelapseOptionsInfo mTimelapseOptionsInfoPhoto;
    private TimelapseOptionsInfo mTimelapseOptionsInfoVideo;


    private int mCameraCheckIndex;                    // check index
    private List<EvoCameraCheck> mCameraCheckList;   // a list of check items
    /**
     * Both check codes start at -14033 until a check reports a result.
     */
    private int mCameraCheckErrorCode = -14033; // check result
    private int mCameraCheckSubErrorCode = -14033; // check sub result

    private long mTimeCounterInMillis = 0;
    private int mIntervalShootingCount = 0;

    private long mLastCountTime = 0;

    private Options mOptionsCache = null;
    /**
     * -1 means no sync mode has been cached since the last sync.
     */
    private int mSyncModeCache = -1;
    private HashMap<Integer, PhotoOptions> mPhotoOptionsCacheMap = new HashMap<>();

    private boolean mIsTimeSynced = false;
    private boolean mIsSyncedCameraStatus = false;
    private boolean nOnBatteryLevelChanged = false;
    private boolean mCameraHasOpened = false;

    private CameraStreamResolution mCameraStreamResolution = null;

    private RenderMode mRenderMode = null;

    private int mAudioCodec = -1;
    private int mPreviewNum = -1;
    private boolean mOnInnerRecordStopped = false;
    private int mInnerRecordStopErrorCode = -1;

    private boolean mIsTransaction = false;

    private Options mTransactionOptions = null;
    private PhotoOptions mTransactionPhotoOptionsExtraLiveStream = null;
    private HashMap<Integer, PhotoOptions> mTransactionPhotoOptionsMap = new HashMap<>();

    private HashMap<String, Object> mUpdatedCache = new HashMap<>();

    public interface IEvoCameraStatusChangeCallback {
        void onEvoCameraStatusChange();
    }
    private IEvoCameraStatusChangeCallback mEvoCameraCallback = null;

    public interface IEvoCameraLiveCallback {
        void onLiveFinished(int errorCode);
        void onLiveTimeChanged(long liveTimeMillis);
        void onLivePushed();
    }
    private IEvoCameraLiveCallback mEvoCameraLiveCallback = null;

    public interface IEvoCameraCalibrateGyroCallback {
        void onEvoCameraCalibrateGyroResult(int errorCode);
    }
    private IEvoCameraCalibrateGyroCallback mEvoCameraCalibrateGyroCallback = null;

    public interface IEvoCameraFileOperationResultCallback {
        default void onEvoCameraDeleteFiles(int errorCode) {

        }

        default void onEvoCameraGetFileExtra(int errorCode, byte[] fileExtra) {

        }

        default void onEvoCameraGetFiles(int errorCode, List<String> files) {

        }

        default void onEvoCameraSetFileExtra(int errorCode) {

        }

        default void onEvoCameraGetFileInfos(int errorCode, List<FileInfo> fileInfos) {

        }
    }
    private ConcurrentHashMap<Long, IEvoCameraFileOperationResultCallback> mEvoCameraFileOperationResultCallbackMap = new ConcurrentHashMap<>();

    private interface IEvoCameraBaseCallback {

    }
    private HashMap<Long, IEvoCameraBaseCallback> mEvoCameraBaseCallbackMap = new HashMap<>();
    private interface IEvoCameraGetCameraStateCompleteCallback extends IEvoCameraBaseCallback {
        void onEvoCameraGetCameraStateCompleteCallback(int errorCode, CameraCaptureStatus status);
    }

    public interface IEvoCameraFirmwareUpgradeCallback {
        void onEvoCameraFirmwareUpgrade(int errorCode);
    }
    private IEvoCameraFirmwareUpgradeCallback mEvoCameraFirmwareUpgradeCallback = null;

    public interface IEvoCameraBleRemoteControlCallback {
        void onBleScanResult(int errorCode, BTPeripheral[] btPeripherals);
        void onRemoteControlConnected(int errorCode);
        void onRemoteControlDisconnected(BTPeripheral remoteControl);
    }
    private IEvoCameraBleRemoteControlCallback mEvoCameraBleRemoteControlCallback = null;

    public interface IEvoCameraEraseSDCardCallback {
        void onEraseSDCard(int errorCode);
    }
    private IEvoCameraEraseSDCardCallback mEvoCameraEraseSDCardCallback = null;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private HeartBeatHandlerThread mHeartBeatHandlerThread = new HeartBeatHandlerThread("CameraHeartBeat");

    private EvoCamera() {
        mHeartBeatHandlerThread.start();
    }

    public synchronized void init(ConnectMethod connectMethod) {
        // Only a method with a higher ordinal replaces the current one, so ADAPTER outranks
        // WIFI_P2P, which outranks WIFI_AP. An equal or lower method is ignored while another is
        // active. The old OneCamera is destroyed before the new one is built.
        if (connectMethod.ordinal() > mConnectMethod.ordinal()) {
            sLogger.d("connect method switch to [" + connectMethod + "] from [" + mConnectMethod + "]");
            if (mConnectMethod != ConnectMethod.NONE) {
                destroyCamera(mConnectMethod);
            }
            mConnectMethod = connectMethod;
            sLogger.d("init, connectMethod: " + mConnectMethod);
            // OneCamera callbacks arrive on the caller's looper when it has one, otherwise on the
            // main looper.
            Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
            mOneCamera = new OneCamera(FrameworksApplication.getInstance(), this, handler);
            // 150 * 1000 * 1000 = 150,000,000 ns, which is 150 ms.
            mOneCamera.setPreviewDeltaNs(150 * 1000 * 1000L);
            mOneCamera.setInfoUpdateListener(handler, new EvoCameraUpdateInfoListener());
            changeCameraStatus(CameraStatus.PLUGIN);
        } else {
            sLogger.d("is already connected with camera, don't switch to [" + connectMethod + "], curConnectMethod: [" + mConnectMethod + "]");
        }
    }

    public synchronized void openCamera() {
        // ERROR is accepted as well as PLUGIN so that a failed open can be retried.
        if (mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.ERROR) {
            sLogger.d("current status is " + mCameraStatus + ", not open");
            return;
        }
        sLogger.d("open, CurConnectMethod: " + mConnectMethod);
        switch (mConnectMethod) {
            case WIFI_AP:
                // The null check runs inside the thread because destroyCamera may release and null
                // mOneCamera before this thread starts.
                new Thread(() -> {
                    if (mOneCamera != null) {
                        mOneCamera.openWifi(null, 5 * 1000, EvoCameraDetector.getWifiAPIp(), CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            case WIFI_P2P:
                new Thread(() -> {
                    String p2pIp = EvoCameraDetector.getWifiP2pIp();
                    if (p2pIp == null) {
                        sLogger.d("p2pIp is null");
                        // When no P2P address is detected, this fixed address is used instead.
                        p2pIp = "192.168.43.1";
                    }
                    if (mOneCamera != null) {
                        mOneCamera.openWifi(null, 5 * 1000, p2pIp, CAMERA_SOCKET_PORT);
                    }
                }).start();
                break;
            case ADAPTER:
                mOneCamera.open(null);
                break;
            default:
                break;
        }
        // The timeout is 5000 ms for the adapter and 10000 ms for Wi-Fi. It runs on the main
        // looper, and a stale run is ignored once the status has left OPENING.
        if (mConnectMethod == ConnectMethod.ADAPTER) {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_ADAPTER);
        } else {
            mHandler.postDelayed(mOpenTimeOutRunnable, OPEN_TIME_OUT_TIME_WIFI);
        }
        changeCameraStatus(CameraStatus.OPENING);
    }

    public synchronized void closeCamera() {
        // This is a no-op in ABSENT, PLUGIN or CLOSING. The CLOSING guard stops re-entry when
        // closeCamera is reached again from the handlers called below. A full close ends in
        // PLUGIN, not ABSENT.
        if (mCameraStatus != CameraStatus.ABSENT && mCameraStatus != CameraStatus.PLUGIN && mCameraStatus != CameraStatus.CLOSING) {
            if (mCameraStatus == CameraStatus.AUTHORIZATION) {
                cancelAuthorization();
            }
            if (mCameraStatus == CameraStatus.OPENING) {
                mHandler.removeCallbacks(mOpenTimeOutRunnable);
            }
            mHeartBeatHandlerThread.stopHeartBeat();
            changeCameraStatus(CameraStatus.CLOSING);
            closePreviewStream();
            // The flag is cleared before close() so the device is closed at most once per open.
            if (mOneCamera != null && mCameraHasOpened) {
                mCameraHasOpened = false;
                mOneCamera.close(null);
            }
            // Work still in progress is finished locally with code 0 and no path, so every working
            // state is returned to idle even though the camera never confirmed it.
            if (mCameraWorkingType == CameraWorkingType.CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("capturing when detached, treat as capture finish directly");
                handleCaptureComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.HDR_CAPTURE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("hdr shooting in camera when detached, treat as record finish directly");
                handleHDRCaptureComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.INTERVAL_SHOOTING && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("interval shooting in camera when detached, treat as record finish directly");
                handleIntervalShootingComplete2(0);
            }
            if (mCameraWorkingType == CameraWorkingType.NORMAL_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("recording in camera when detached, treat as record finish directly");
                mOneCamera.resetRecord(null);
                handleRecordComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.TIMELAPSE_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("timelapse recording in camera when detached, treat as record finish directly");
                handleTimelapseRecordComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.BULLET_TIME && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("bulletTime recording in camera when detached, treat as record finish directly");
                handleBulletTimeComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.HDR_RECORD && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("hdr recording in camera when detached, treat as record finish directly");
                handleHDRRecordComplete2(0, null);
            }
            if (mCameraWorkingType == CameraWorkingType.LIVE && mCameraWorkingStatus != CameraWorkingStatus.IDLE) {
                sLogger.d("live when camera detached, treat as live finish directly");
                mOneCamera.resetRecord(null);
                handleLiveComplete2(0, null);
            }
            resetIfCloseNeeded();
            changeCameraStatus(CameraStatus.PLUGIN);
        }
    }

    public synchronized void destroyCamera(ConnectMethod connectMethod) {
        sLogger.d("destroyCamera, connectMethod: " + connectMethod);
        // A method that is not the active one is ignored here, so losing a lower link while a
        // higher one is in use does not tear the camera down.
        if (connectMethod != mConnectMethod) {
            sLogger.d("current connect method not match, don't destroy");
            return;
        }
        closeCamera();
        if (mOneCamera != null) {
            mOneCamera.release();
            mOneCamera = null;
        }
        // Status and method are reset before the fallback loop, so the nested init() sees NONE and
        // accepts the lower method without calling destroyCamera again.
        changeCameraStatus(CameraStatus.ABSENT);
        mConnectMethod = ConnectMethod.NONE;
        // fall back to the next lower connect method that is still available
        for (int i = connectMethod.ordinal() - 1; i > 0; i--) {
            // The loop stops before index 0, so NONE is never tried, and it starts below the
            // destroyed method, so ADAPTER is never re-entered. Destroying WIFI_AP (ordinal 1)
            // runs no iterations at all.
            switch (ConnectMethod.values()[i]) {
                case WIFI_AP:
                    if (EvoCameraDetector.isConnectCameraWithWifiAP()) {
                        init(ConnectMethod.WIFI_AP);
                        openCamera();
                        return;
                    }
                    break;
                case WIFI_P2P:
                    if (EvoCameraDetector.isConnectCameraWithWifiP2p()) {
                        init(ConnectMethod.WIFI_P2P);
                        openCamera();
                        return;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private synchronized void sendHeartBeatIfNeed() {
        // A heartbeat is sent only while isUsbAttached() reports true.
        if (isUsbAttached()) {
            mOneCamera.sendHeartBeat();
        }
    }

    private void syncCamera() {
        // Syncing only starts from OPENING or AUTHORIZATION. Every cache is cleared so that
        // options from an earlier connection are not reused.
        if (mCameraStatus == CameraStatus.OPENING || mCameraStatus == CameraStatus.AUTHORIZATION) {
            sLogger.d("syncCamera");
            changeCameraStatus(CameraStatus.SYNCING);
            mUpdatedCache.clear();
            mUpdatedCache.put("PORT", mOneCamera.getTunelPort());
            mPhotoOptionsCacheMap = new HashMap<>();
            mOptionsCache = null;
            mSyncModeCache = -1;
            mTimelapseOptionsInfoPhoto = null;
            mTimelapseOptionsInfoVideo = null;
            mIsSyncedCameraStatus = false;
            syncCameraOptions();
            // The id returned by syncCaptureStatus keys the callback map so that the matching
            // response can find this handler.
            mEvoCameraBaseCallbackMap.put(mOneCamera.syncCaptureStatus(), (IEvoCameraGetCameraStateCompleteCallback) (errorCode, status) -> {
                sLogger.d("syncCamera, get camera capture state result error code: " + errorCode);
                if (errorCode == 0) {
                    sLogger.d("cameraCaptureStatus state: " + status.state + ", captureTime: " + status.capture_time);
                    mIsSyncedCameraStatus = true;
                    syncCameraCaptureStatus(status);
                    // Success needs both the capture status and the options, so readiness is
                    // decided in checkIsGetAllOptions.
                    checkIsGetAllOptions();
                } else {
                    // On failure the camera is closed only if it is still SYNCING; a camera that
                    // has already been closed or moved on is left alone.
                    if (mCameraStatus == CameraStatus.SYNCING) {
                        EvoCameraUmengAnalytics.Connection_Failed(mConnectMethod, -14042);
                        changeCameraStatus(CameraStatus.ERROR, -14042);
                        closeCamera();
                    }
                }
            });
        }
    }

}
